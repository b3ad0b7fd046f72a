/*
 * Reuses the SGLN96Tag accessors and barcode for engines with header 57.
 */
package com.norrelix.tdt;

public class SGLN195Tag extends SGLN96Tag {

	public SGLN195Tag(EPCTagEngine eng)throws Exception {
		super(eng,57);
	}

	public SGLN195Tag() throws Exception {
		super(null,57);		
	}	
}

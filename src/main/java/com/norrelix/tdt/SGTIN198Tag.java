/*
 * Reuses the SGTIN96Tag accessors and barcode for engines with header 54.
 */
package com.norrelix.tdt;

public class SGTIN198Tag extends SGTIN96Tag {
	
	public SGTIN198Tag(EPCTagEngine eng) throws Exception {
		super(eng,54);
	}
	
	public SGTIN198Tag() throws Exception {
		super(null,54);		
	}
	
}

/*
 * Reuses the GDTI96Tag accessors and barcode for engines with header 58.
 */
package com.norrelix.tdt;

public class GDTI113Tag extends GDTI96Tag {

	public GDTI113Tag(EPCTagEngine eng)throws Exception {
		super(eng,58);
	}

	public GDTI113Tag() throws Exception {
		super(null,58);		
	}
}

/*
 * Reuses the GRAI96Tag accessors and barcode for engines with header 55.
 */
package com.norrelix.tdt;

public class GRAI170Tag extends GRAI96Tag {

	public GRAI170Tag(EPCTagEngine eng) throws Exception {
		super(eng,55);
	}

	public GRAI170Tag() throws Exception {
		super(null,55);		
	}


}

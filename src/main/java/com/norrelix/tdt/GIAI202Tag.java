/*
 * Reuses the GIAI96Tag accessors and barcode for engines with header 56.
 */
package com.norrelix.tdt;

public class GIAI202Tag extends GIAI96Tag {

	public GIAI202Tag(EPCTagEngine eng) throws Exception
	{
		super(eng,56);
	}
	
	public GIAI202Tag() throws Exception {
		super(null,56);
	}
}

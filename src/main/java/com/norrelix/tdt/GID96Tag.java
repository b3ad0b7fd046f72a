/*
 * Wraps an engine with three segments: GMN (0), object class (1) and serial (2). It has no filter
 * or partition accessors. Because it does not override buildBarcode, the base concatenation of
 * segments is used. Only the object class and serial have integer setters.
 */
package com.norrelix.tdt;

public class GID96Tag extends GENEPCTag {

	public GID96Tag(EPCTagEngine eng) throws Exception {
		super(eng,53);
	}

	public GID96Tag() throws Exception {
		super(null,53);		
	}
	
	public StringBuilder getGMN() throws Exception {
		return mEng.getSegment(0);
	}
	
	public void setGMN(StringBuilder s) throws Exception {
		mEng.setSegment(0,s);
	}
	
	public StringBuilder getObjectClass() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setObjectClass(StringBuilder s) throws Exception {
		mEng.setSegment(1,s);
	}
	
	public void setObjectClassInt(long s) throws Exception {
		mEng.setSegmentInt(1,s);
	}


	public StringBuilder getSerial() throws Exception {
		return mEng.getSegment(2);
	}
	
	public void setSerial(StringBuilder s) throws Exception {
		mEng.setSegment(2,s);
	}	

	public void setSerialInt(long s) throws Exception {
		mEng.setSegmentInt(2,s);
	}	
	
}

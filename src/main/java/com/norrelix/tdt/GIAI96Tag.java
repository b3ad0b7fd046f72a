/*
 * Wraps an engine with two segments: company prefix (0) and asset reference (1), plus filter and
 * partition. There is no serial segment, so the asset reference carries the individual identity.
 * Subclasses pass their own header value.
 */
package com.norrelix.tdt;

public class GIAI96Tag extends GENEPCTag {
	
	protected GIAI96Tag(EPCTagEngine eng,int fHeader) throws Exception {
		super(eng,fHeader);
	}
	
	public GIAI96Tag(EPCTagEngine eng) throws Exception {
		super(eng,52);
	}

	public GIAI96Tag() throws Exception {
		super(null,52);
	}	

	public byte getFilter() throws Exception {
		return mEng.getFilter();
	}

	public void setFilter(byte val) throws Exception {
		mEng.setFilter(val);
	}

	
	public byte getPartition() throws Exception {
		return mEng.getPartition();
	}

	public void setPartition(byte val) throws Exception {
		mEng.setPartition(val);
	}

	
	public StringBuilder getCompanyPrefix() throws Exception {
		return mEng.getSegment(0);
	}
	
	public void setCompanyPrefix(StringBuilder s) throws Exception {
		mEng.setSegment(0, s);
	}

	public void setCompanyPrefixInt(long val) throws Exception {
		mEng.setSegmentInt(0, val);
	}

	public StringBuilder getAssetRef() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setAssetRef(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}

	public void setAssetRefInt(long val) throws Exception {
		mEng.setSegmentInt(1, val);
	}

	/**
	 * Builds an optional "8004" prefix, then the company prefix and the unescaped asset reference.
	 * No check digit is added, and the includeSn and useChecksum flags are not read.
	 */
	public String buildBarcode(boolean includeSn, boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();

		if(useAIs)
			barc.append("8004");

		barc.append(getCompanyPrefix());
		// The asset reference is stored as escaped 7-bit text, so it is decoded before it goes
		// into the barcode.
		barc.append(EPCUtil.unescapeString7Bit(getAssetRef()));

		
		return barc.toString();
	}

	
}

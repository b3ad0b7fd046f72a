/*
 * Wraps an engine with two segments: company prefix (0) and service reference (1), plus filter and
 * partition. It has no serial segment.
 */
package com.norrelix.tdt;

public class GSRN96Tag extends GENEPCTag {

	public GSRN96Tag(EPCTagEngine eng) throws Exception {
		super(eng,45);
	}

	public GSRN96Tag() throws Exception {
		super(null,45);		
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

	public StringBuilder getServiceRef() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setServiceRef(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}

	public void setServiceRefInt(long val) throws Exception {
		mEng.setSegmentInt(1, val);
	}
	
	/**
	 * Builds an optional "8018" prefix, then prefix plus service reference and an optional check
	 * digit computed over those digits only. For "12345" the result is "8018123457". The includeSn
	 * flag is not read.
	 */
	public String buildBarcode(boolean includeSn, boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();
		StringBuilder tmpBarc = new StringBuilder();
		
		tmpBarc.append(getCompanyPrefix());
		tmpBarc.append(getServiceRef());

		if(useAIs)
			barc.append("8018");

		barc.append(tmpBarc);

		if(useChecksum) {
			barc.append(EPCUtil.calculateGTINChecksum(tmpBarc));
		}	
		
		return barc.toString();
	}
	
}

/*
 * Wraps an engine whose segments are company prefix (0), asset type (1) and serial (2), plus
 * filter and partition. Subclasses pass their own header value.
 */
package com.norrelix.tdt;

public class GRAI96Tag extends GENEPCTag {
	
	protected GRAI96Tag(EPCTagEngine eng,int fHeader) throws Exception {
		super(eng,fHeader);
	}
	
	public GRAI96Tag(EPCTagEngine eng) throws Exception {
		super(eng,51);
	}

	public GRAI96Tag() throws Exception {
		super(null,51);		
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

	public StringBuilder getAssetType() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setAssetType(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}

	public void setAssetTypeInt(long val) throws Exception {
		mEng.setSegmentInt(1, val);
	}

	public StringBuilder getSerial() throws Exception {
		return mEng.getSegment(2);
	}
	
	public void setSerial(StringBuilder s) throws Exception {
		mEng.setSegment(2, s);
	}	

	public void setSerialInt(long val) throws Exception {
		mEng.setSegmentInt(2, val);
	}	

	/**
	 * Builds an optional "8003" prefix, then a zero, prefix plus asset type, an optional check
	 * digit and the unescaped serial. The serial is always appended, whatever includeSn says.
	 */
	public String buildBarcode(boolean includeSn, boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();
		StringBuilder tmpBarc = new StringBuilder();
		
		// An empty serial throws code 12 even when includeSn is false.
		if(getSerial().length() == 0)
			throw new EPCTagEngineException("Serial not present in tag data",12);

		tmpBarc.append(getCompanyPrefix());
		tmpBarc.append(getAssetType());

		if(useAIs)
			barc.append("8003");
		// This zero is left out of tmpBarc, but as the leftmost digit it adds nothing to the
		// weighted sum. The check digit is therefore the same as one computed over the padded
		// string: "12345" gives 7 either way.
		barc.append('0');			// leading zero digit
		barc.append(tmpBarc);

		if(useChecksum) {
			barc.append(EPCUtil.calculateGTINChecksum(tmpBarc));
		}	

		barc.append(EPCUtil.unescapeString7Bit(getSerial()));
		
		return barc.toString();
	}
}

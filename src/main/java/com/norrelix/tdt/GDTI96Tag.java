/*
 * Wraps an engine whose segments are company prefix (0), document type (1) and serial (2), and
 * exposes them alongside filter and partition. Subclasses reuse it by passing their own header
 * value.
 */
package com.norrelix.tdt;

public class GDTI96Tag extends GENEPCTag {
	
	public GDTI96Tag(EPCTagEngine eng) throws Exception {
		super(eng,44);
	}
	
	public GDTI96Tag() throws Exception {
		super(null,44);		
	}
	
	/**
	 * Lets subclasses reuse these accessors with a different header value.
	 */
	protected GDTI96Tag(EPCTagEngine eng, int fHeader) throws Exception {
		super(eng,fHeader);
	}
	
	public byte getFilter() {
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

	public StringBuilder getDocType() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setDocType(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}

	
	public void setDocTypeInt(long val) throws Exception {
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
	 * Builds an optional "253" prefix, then prefix plus document type, an optional check digit and
	 * the raw serial. For prefix "123" and type "45", "12345" sums to 33, giving check digit 7, so
	 * the result is "253123457" plus the serial.
	 */
	public String buildBarcode(boolean includeSn, boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();
		StringBuilder tmpBarc = new StringBuilder();
		
		// A serial is required only when it is to be included; this throws code 12.
		if(includeSn && getSerial().length() == 0)
			throw new EPCTagEngineException("Serial not present in tag data",12);

		tmpBarc.append(getCompanyPrefix());
		tmpBarc.append(getDocType());

		if(useAIs)
			barc.append("253");
		barc.append(tmpBarc);

		if(useChecksum) {
			// The check digit covers only prefix and document type, not the "253" prefix.
			barc.append(EPCUtil.calculateGTINChecksum(tmpBarc));
		}	
		
		if(includeSn) {
			// Unlike the other tags, the serial is appended without unescaping.
			barc.append(getSerial());
		}
		
		return barc.toString();
	}
}

/*
 * Wraps an engine whose segments are company prefix (0), location reference (1) and extension (2),
 * plus filter and partition. Subclasses pass their own header value.
 */
package com.norrelix.tdt;

public class SGLN96Tag extends GENEPCTag {
	
	protected SGLN96Tag(EPCTagEngine eng,int fHeader)throws Exception {
		super(eng,fHeader);
	}

	public SGLN96Tag(EPCTagEngine eng) throws Exception {
		super(eng,50);
	}

	public SGLN96Tag() throws Exception {
		super(null,50);		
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
	
	public StringBuilder getLocationRef() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setLocationRef(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}
	
	public void setLocationRefInt(long val) throws Exception {
		mEng.setSegmentInt(1, val);
	}

	public StringBuilder getExtension() throws Exception {
		return mEng.getSegment(2);
	}
	
	public void setExtension(StringBuilder s) throws Exception {
		mEng.setSegment(2, s);
	}

	public void setExtensionInt(long val) throws Exception {
		mEng.setSegmentInt(2, val);
	}

	/**
	 * Builds an optional "414" prefix, then prefix plus location reference, an optional check
	 * digit over those two, and optionally the extension. For "12345" with AIs and no extension
	 * the result is "414123457".
	 */
	public String buildBarcode(boolean includeSn,boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();
		StringBuilder tmpBarc = new StringBuilder();
		
		tmpBarc.append(getCompanyPrefix());
		tmpBarc.append(getLocationRef());						   	

		if(useAIs)
			barc.append("414");

		barc.append(tmpBarc);

		if(useChecksum) {
			barc.append(EPCUtil.calculateGTINChecksum(tmpBarc));
		}	
		
		// an extension of just "0" is left out
		if(includeSn && getExtension().length() > 0 && 
				((getExtension().length() != 1) || (getExtension().charAt(0) != '0')))
		{
			if(useAIs)
				barc.append("254");
			barc.append(EPCUtil.unescapeString7Bit(getExtension()));
		}
		return barc.toString();
	}

}

/*
 * Wraps an engine whose segments are company prefix (0), item reference (1) and serial (2), plus
 * filter and partition. The first character of the item reference is handled as an indicator digit
 * that the barcode moves in front of the company prefix. Subclasses pass their own header value.
 */
package com.norrelix.tdt;

public class SGTIN96Tag extends GENEPCTag {
	
	protected SGTIN96Tag(EPCTagEngine eng,int fHeader) throws Exception {
		super(eng,fHeader);
	}
	
	public SGTIN96Tag(EPCTagEngine eng) throws Exception {
		super(eng,48);
	}

	public SGTIN96Tag() throws Exception {
		super(null,48);		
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
	
	
	public StringBuilder getItemRef() throws Exception {
		return mEng.getSegment(1);
	}
	
	public void setItemRef(StringBuilder s) throws Exception {
		mEng.setSegment(1, s);
	}

	
	public void setItemRefInt(long val) throws Exception {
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
	 * Reads the first character of the item reference, so an empty item reference throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getIndicatorDigit() throws Exception {
		return Character.toString(getItemRef().charAt(0));
	}
	
	/**
	 * Everything after the indicator digit: "812345" gives "12345".
	 */
	public String getItemRef_NoInd() throws Exception {
		return getItemRef().toString().substring(1);
	}
	
	/**
	 * Keeps the current indicator digit and replaces the rest, so the item reference must already
	 * be set before this call.
	 */
	public void setItemRef_NoInd(StringBuilder val) throws Exception {
		StringBuilder ItemRefNoInd = new StringBuilder();
		
		ItemRefNoInd.append(getIndicatorDigit());
		ItemRefNoInd.append(val);
		
		setItemRef(ItemRefNoInd);
	}

	/**
	 * Places the indicator first: prefix "0614141" with item reference "812345" gives
	 * "8061414112345". Its weighted sum is 102, so the check digit is 8 and the result is
	 * "0180614141123458" with AIs. With includeSn and a non-empty serial, "21" and the unescaped
	 * serial follow.
	 */
	public String buildBarcode(boolean includeSn, boolean useAIs,boolean useChecksum) throws Exception {
		StringBuilder barc = new StringBuilder();
		StringBuilder tmpBarc = new StringBuilder();
		
		tmpBarc.append(getIndicatorDigit());							// Indicator digit
		tmpBarc.append(getCompanyPrefix());
		tmpBarc.append(getItemRef_NoInd());						   	// Item reference without indicator digit

		if(useAIs)
			barc.append("01");

		barc.append(tmpBarc);

		if(useChecksum) {
			barc.append(EPCUtil.calculateGTINChecksum(tmpBarc));
		}	
		
		if(includeSn && getSerial().length() > 0) {
			if(useAIs)
				barc.append("21");
			barc.append(EPCUtil.unescapeString7Bit(getSerial()));
		}
		return barc.toString();
	}

	
}

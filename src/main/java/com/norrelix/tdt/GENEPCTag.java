/*
 * Base for tag wrappers that delegate every operation to an EPCTagEngine. The constructor either
 * adopts a caller's engine after checking its header or creates a new engine for that header.
 * Subclasses pass a fixed header value and map named accessors onto engine segments.
 */
package com.norrelix.tdt;

public class GENEPCTag {
	protected EPCTagEngine mEng = null;
	/**
	 * True only when this object created its own engine.
	 */
	protected boolean allocated;
	
	/**
	 * A supplied engine whose header differs from fHeader is rejected with code 13. A null engine
	 * causes a new one to be built for fHeader.
	 */
	public GENEPCTag(EPCTagEngine eng,int fHeader) throws Exception {
		if(eng != null) {
			if(eng.getHeader() != fHeader) {
				throw new EPCTagEngineException("Invalid tag type",13);
			}
			mEng = eng;
			allocated = false;
		}
		else {
			mEng = new EPCTagEngine(fHeader);
			allocated = true;
		}
	}
	
	public EPCTagEngine getTagEngine() {
		return mEng;
	}
	
	public String getName() throws Exception {
		return mEng.getName();
	}
	
	public EPCBitArray buildData() throws Exception {
		return mEng.buildData();
	}
	
	public String buildDataString() throws Exception {
		return mEng.buildDataString();
	}
	
	public String buildBitString() throws Exception {
		return mEng.buildBitString();
	}
	
	public String buildTagURI() throws Exception {
		return mEng.buildTagURI();
	}
	
	public String buildPureIdentityURI() throws Exception {
		return mEng.buildPureIdentityURI();
	}

	/**
	 * The default barcode joins segments 0 to 2, unescaping any segment with encoding 1. None of
	 * the three flags is read here.
	 */
	public String buildBarcode(boolean includeSn,boolean useAIs, boolean useChecksum) throws Exception {
		StringBuilder urn = new StringBuilder(32);
		
		for(int i = 0;i < 3;i++) {
			// segment encoding 1 holds escaped 7-bit text
			if(mEng.getSegmentEnc(i) == 1) {
				urn.append(EPCUtil.unescapeString7Bit(mEng.getSegment(i)));
			}
			else
				urn.append(mEng.getSegment(i));
		}

		return urn.toString();
	}
}

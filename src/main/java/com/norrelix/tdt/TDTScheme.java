package com.norrelix.tdt;

import java.util.ArrayList;
import java.util.List;

/**
 * TDT Scheme class.
 *
 */
public class TDTScheme {
	protected String mFriendlyName = "";
	/**
	 * Seven filter names, so getFilterName accepts indexes 0 to 6.
	 */
	protected String mFilterNames[] = new String[7];
	protected int mSegmentEnc[] = new int[3];
	protected boolean mSegmentPad[] = new boolean[3];
	protected boolean mSegmentReserved[] = new boolean[3];
	protected String mSegmentGS1Name[] = new String[3];
	protected List<TDTPartitionEntry> mPartitions = new ArrayList<>();
	protected String mName = "xxx";
	protected byte mHeader = 0;
	protected int mTotalBits = 0;
	protected int mPartitionBits = 3;
	protected int mFilterBits = 3;

	
	public TDTScheme(){
		// Encoding 0 makes getSegmentStrLen use the partition table's digit counts. The first two
		// segments are padded and the third is not.
		mSegmentEnc[0] = mSegmentEnc[1] = mSegmentEnc[2] = 0;
		mSegmentPad[0] = mSegmentPad[1] = true;
		mSegmentPad[2] = false;

		mSegmentReserved[0] = mSegmentReserved[1] = mSegmentReserved[2] = false;
	}
	
	/**
	 * Get shortened scheme name (example: "GID")
	 * @return Name string
	 */
	public String getName(){
		return mName;
	}
	
	/**
	 * Get English language friedly name
	 * @return Friendly name string
	 */
	public String getFriendlyName(){
		return mFriendlyName;
	}
	
	/**
	 * Get Header byte
	 * @return Header value
	 */
	public byte getHeader(){
		return mHeader;
	}

	/**
	 * Get Tag length of this scheme
	 * @return Total bit count
	 */
	public int getTotalBits(){
		return mTotalBits;
	}
	
	/**
	 * Get Filter bits
	 * @return
	 */
	public int getFilterBits(){
		return mFilterBits;
	}
	
	/**
	 * Get Filter name
	 * @param index Filter index
	 * @return Filter name
	 * @throws Exception When index is out of bounds 
	 * @see TDTScheme#getFilterNames() 
	 */
	public String getFilterName(int index) throws Exception{
		if (index > 6) throw new EPCTagEngineException("Index out of bounds", 11);
		return mFilterNames[index];		
	}
	
	/**
	 * Get Filter name array
	 * 
	 * @return Array reference
	 */		
	public String[] getFilterNames(){
		// The array itself is returned, so changes a caller makes alter this scheme's names.
		return mFilterNames;
	}

	
	/**
	 * Get Partition bits
	 * 
	 * @return
	 */
	public int getPartitionBits(){
		return mPartitionBits;
	}
	
	/**
	 * Get Segment encoding scheme
	 * @param index Segment index
	 * @return
	 * @throws Exception When index is out of bounds 
	 */
	public int getSegmentEnc(int index) throws Exception{
		if (index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		return mSegmentEnc[index];		
	}

	/**
	 * Get Segment pad attribute
	 * @param index Segment index
	 * @return
	 * @throws Exception When index is out of bounds 
	 */
	public boolean getSegmentPad(int index) throws Exception{
		if (index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		return mSegmentPad[index];		
	}

	/**
	 * Get Segment reserved state
	 * @param index Segment index
	 * @return
	 * @throws Exception When index is out of bounds
	 */
	public boolean getSegmentReserved(int index) throws Exception{
		if (index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		return mSegmentReserved[index];		
	}

	/**
	 * Get Segment GS1 names
	 * @param index Segment index
	 * @return GS1 name
	 * @throws Exception When index is out of bounds 
	 */
	public String getSegmentName(int index) throws Exception{
		if (index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		return mSegmentGS1Name[index];		
	}

	/**
	 * Get segment digit/character length
	 * @param index Segment index
	 * @param partition Partition value
	 * @return Segment load length in characters
	 * @throws Exception When index is out of bounds
	 */
	public int getSegmentStrLen(int index, int partition) throws Exception{
		// partition must be below the partition table size and index at most 2. A reserved segment
		// always has length 0.
		if (partition >= mPartitions.size() || index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		if (mSegmentReserved[index]) return 0;
		// Encodings 1, 2 and 3 turn bits into characters at 7, 8 and 6 bits each, e.g. 56 bits
		// under encoding 1 gives 8 characters. Unknown encodings give 0.
		switch (getSegmentEnc(index)){
		case 0:
			return mPartitions.get(partition).segDigits[index];
		case 1:
			return mPartitions.get(partition).segBits[index] / 7;
		case 2:
			return mPartitions.get(partition).segBits[index] / 8;
		case 3:
			return mPartitions.get(partition).segBits[index] / 6;
		case 4:
			// A 58-bit segment holds 17 digits; other sizes count as zero digits
			if (mPartitions.get(partition).segBits[index] == 58) return 17;
			return 0;
		default:
			return 0;
		}
	}
	
	/**
	 * Get Partition table array
	 * 
	 * @return Partition table
	 */
	public List<TDTPartitionEntry> getPartitionTable(){
		// The live list is returned, so edits change this scheme.
		return mPartitions;
	}
	
	/**
	 * Get Partition table size
	 * @return
	 */
	public int getPartitionTableSize(){
		return mPartitions.size();
	}
	
	/**
	 * Recalculate digits. 
	 * 
	 * @param s1MaxDigitLen Digit count of segment 1 of first partition entry
	 * @param s2MinDigitLen Digit count of segment 2 of first partition entry
	 */
	public void setupPartitionTableDigitLengths(int s1MaxDigitLen, int s2MinDigitLen)
	{
		// Entry i gets s1MaxDigitLen - i and s2MinDigitLen + i, e.g. (12, 1) over three entries
		// gives 12/1, 11/2, 10/3. This overwrites the digit counts set by the entry constructor.
		for(TDTPartitionEntry p : mPartitions) {
			p.segDigits[0] = s1MaxDigitLen;
			p.segDigits[1] = s2MinDigitLen;
			s1MaxDigitLen--;
			s2MinDigitLen++;
		}
	}	

}

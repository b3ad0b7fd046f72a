/*
 * The constructor picks the bit layout from the header and keeps it in TDTScheme's fields: the
 * name, total bits, seven partition rows (one for GID), and each segment's encoding, padding and
 * reserved flag. The setters check each value against the partition row selected at that moment
 * and store the segment as text. buildData then packs header, filter, partition and the three
 * segments into an EPCBitArray of exactly the scheme's length, and the URI builders join the
 * stored text. A partition change made after segments are set is checked only at build time.
 */
package com.norrelix.tdt;

import java.math.BigInteger;

/**
 * Tag engine for one EPC scheme, chosen by its header: holds filter, partition and the three
 * segments as text, checks each value as it is set, and builds the binary and the URIs.
 */
public class EPCTagEngine extends TDTScheme {
	/**
	 * Marks a scheme whose segment 2 is reserved rather than encoded.
	 */
	private static final int RESERVED = -1;
	/** Segment 0 bits of partitions 0 to 6, the same in every partitioned scheme. */
	private static final int SEG0_BITS[] = {40, 37, 34, 30, 27, 24, 20};
	/** Segment 1 bits of partitions 0 to 6, by partition table. */
	private static final int SEG1_SGTIN[] = {4, 7, 10, 14, 17, 20, 24};
	/**
	 * With SEG0_BITS, each table gives segment 0 plus segment 1 the same sum at every partition:
	 * 58 bits for SSCC, 41 for SGLN, 82 and 188 for GIAI. Changing the partition therefore never
	 * changes the total length.
	 */
	private static final int SEG1_SSCC[] = {18, 21, 24, 28, 31, 34, 38};
	private static final int SEG1_SGLN[] = {1, 4, 7, 11, 14, 17, 21};
	private static final int SEG1_GIAI96[] = {42, 45, 48, 52, 55, 58, 62};
	private static final int SEG1_GIAI202[] = {148, 151, 154, 158, 161, 164, 168};

	private byte mFilter = 0;
	private byte mPartition = 0;
	/**
	 * Segment text as setSegment last accepted it: digits, zero-padded for padded segments, or
	 * escaped 7-bit text. Each is empty until set.
	 */
	private StringBuilder mSegments[] = {new StringBuilder(), new StringBuilder(), new StringBuilder()};

	/**
	 * @param header Scheme header, e.g. 48 for SGTIN-96
	 * @throws Exception Code 13 for an unknown header
	 */
	public EPCTagEngine(int header) throws Exception {
		// The byte cast keeps the header for buildData, which masks it back to 0..255.
		mHeader = (byte)header;
		switch(header) {
		case 48: setup("SGTIN", 96, SEG1_SGTIN, 0, 38); break;
		case 54: setup("SGTIN", 198, SEG1_SGTIN, 1, 140); break;
		case 49: setup("SSCC", 96, SEG1_SSCC, RESERVED, 24); break;
		case 50: setup("SGLN", 96, SEG1_SGLN, 0, 41); break;
		case 57: setup("SGLN", 195, SEG1_SGLN, 1, 140); break;
		case 51: setup("GRAI", 96, SEG1_SGTIN, 0, 38); break;
		case 55: setup("GRAI", 170, SEG1_SGTIN, 1, 112); break;
		case 45: setup("GSRN", 96, SEG1_SSCC, RESERVED, 24); break;
		case 44: setup("GDTI", 96, SEG1_SGLN, 0, 41); break;
		case 58: setup("GDTI", 113, SEG1_SGLN, 4, 58); break;
		case 52: setup("GIAI", 96, SEG1_GIAI96, RESERVED, 0); break;
		case 56:
			setup("GIAI", 202, SEG1_GIAI202, RESERVED, 0);
			// GIAI-202 stores its asset reference as 7-bit text instead of a number.
			mSegmentEnc[1] = 1;
			break;
		case 53:
			mName = "GID";
			mTotalBits = 96;
			mFilterBits = mPartitionBits = 0;
			// GID has no filter or partition fields, so one row of 28 + 24 + 36 bits plus the
			// 8-bit header fills its 96 bits, and setPartition accepts only 0.
			mPartitions.add(new TDTPartitionEntry(28, 24, 36));
			// Unpadded, so setSegment stores GID values through BigInteger.toString, without
			// leading zeros.
			mSegmentPad[0] = mSegmentPad[1] = false;
			break;
		default:
			throw new EPCTagEngineException("Invalid tag type", 13);
		}
		// GRAI and GIAI digit counts differ from the bits / 3.33 estimate of TDTPartitionEntry
		if(header == 51 || header == 55)
			setupPartitionTableDigitLengths(12, 0);
		else if(header == 52 || header == 56) {
			// Unpadded, so an asset reference of "005678" is stored as "5678".
			mSegmentPad[1] = false;
			setupPartitionTableDigitLengths(12, header == 52 ? 13 : 18);
		}
	}

	/**
	 * Adds one row per partition 0..6, with segment 2 the same size in all rows. Segment 2 is then
	 * either flagged reserved or given the encoding seg2Enc.
	 */
	private void setup(String name, int totalBits, int seg1Bits[], int seg2Enc, int seg2Bits) {
		mName = name;
		mTotalBits = totalBits;
		for(int i = 0;i < SEG0_BITS.length;i++)
			mPartitions.add(new TDTPartitionEntry(SEG0_BITS[i], seg1Bits[i], seg2Bits));
		if(seg2Enc == RESERVED)
			mSegmentReserved[2] = true;
		else
			mSegmentEnc[2] = seg2Enc;
	}

	public byte getFilter() {
		return mFilter;
	}

	public void setFilter(byte val) throws Exception {
		// The filter must fit mFilterBits: 3 bits allow 0..7. With 0 bits, as for GID, 1 << 0 is
		// 1, so only 0 is accepted.
		if(val < 0 || val >= (1 << mFilterBits)) throw new EPCTagEngineException("Filter out of bounds", 11);
		mFilter = val;
	}

	public byte getPartition() {
		return mPartition;
	}

	/**
	 * Padded segments set before keep their digits; build refuses them if the digit count no
	 * longer fits the new partition.
	 */
	public void setPartition(byte val) throws Exception {
		// Seven rows allow 0..6. Segments that are already set are not rechecked here.
		if(val < 0 || val >= mPartitions.size()) throw new EPCTagEngineException("Partition out of bounds", 11);
		mPartition = val;
	}

	public StringBuilder getSegment(int index) throws Exception {
		if(index < 0 || index > 2) throw new EPCTagEngineException("Index out of bounds", 11);
		// Returns a copy, so changing the result does not change the stored segment.
		return new StringBuilder(mSegments[index]);
	}

	/**
	 * Integer segments take decimal digits (padded ones are left-padded with zeros to the digit
	 * count of the partition), string segments 7-bit text in plain or escaped form (kept escaped),
	 * numeric strings up to 17 digits. A reserved segment takes no value.
	 */
	public void setSegment(int index, StringBuilder val) throws Exception {
		// All limits come from the partition selected now, so set the partition before the
		// segments.
		TDTPartitionEntry p = mPartitions.get(mPartition);
		StringBuilder s = new StringBuilder();

		if(getSegmentReserved(index)) {
			// Only an empty value is accepted for a reserved segment.
			if(val.length() > 0) throw new EPCTagEngineException("Segment is reserved", 11);
		}
		else if(mSegmentEnc[index] == 1) {
			// Unescaping first makes the length check count characters rather than escape
			// sequences. A bad character or escape throws code 5 from EPCUtil.
			StringBuilder plain = EPCUtil.unescapeString7Bit(val);
			// at most the characters that fit the bits, and no more than the partition row allows
			if(plain.length() > Math.min(getSegmentStrLen(index, mPartition), p.segDigits[index])) throw new EPCTagEngineException("String too long", 11);
			// Stored escaped: "A/1" becomes "A%2F1". The URIs use that text as it is, and
			// buildData unescapes it again.
			s = EPCUtil.escapeString7Bit(plain);
		}
		else {
			// Any non-digit, a sign included, fails with code 5 before BigInteger sees it.
			checkDigits(val);
			if(mSegmentEnc[index] == 4) {
				// Numeric-string segments keep the digits exactly as given, leading zeros
				// included.
				if(val.length() > getSegmentStrLen(index, mPartition)) throw new EPCTagEngineException("Too many digits", 11);
				s.append(val);
			}
			else if(val.length() > 0) {
				// An empty value leaves s empty, and buildData then encodes zero.
				BigInteger v = new BigInteger(val.toString());
				// Both limits apply. The value must fit the row's bits and, when padded, have no
				// more digits than the row allows. For example, "06141410" at SGTIN partition 5
				// fits 24 bits but has 8 digits where 7 are allowed.
				if(v.bitLength() > p.segBits[index] || (mSegmentPad[index] && val.length() > p.segDigits[index]))
					throw new EPCTagEngineException("Value out of bounds", 11);
				if(mSegmentPad[index]) {
					// Left-pads to the row's exact digit count, so 614141 is stored as "0614141"
					// at SGLN-96 partition 5.
					while(s.length() + val.length() < p.segDigits[index])
						s.append('0');
					s.append(val);
				}
				else
					s.append(v.toString());
			}
		}
		// The segment is replaced only after every check passes, so a refused value leaves the
		// previous one in place.
		mSegments[index] = s;
	}

	public void setSegmentInt(int index, long val) throws Exception {
		// Negative values are refused here with code 11. Otherwise the "-" from Long.toString
		// would reach checkDigits and give code 5.
		if(val < 0) throw new EPCTagEngineException("Value out of bounds", 11);
		setSegment(index, new StringBuilder(Long.toString(val)));
	}

	private static void checkDigits(StringBuilder val) throws Exception {
		for(int i = 0;i < val.length();i++) {
			if(val.charAt(i) < '0' || val.charAt(i) > '9')
				throw new EPCTagEngineException("Invalid Digit", 5);
		}
	}

	/**
	 * Header, filter, partition and segments, to the scheme's bit length.
	 */
	public EPCBitArray buildData() throws Exception {
		// Uses the partition selected now, which may differ from the one the segments were checked
		// against.
		TDTPartitionEntry p = mPartitions.get(mPartition);
		EPCBitArray data = new EPCBitArray(mTotalBits);

		// Masking undoes the sign extension of the byte header.
		data.append(mHeader & 0xFF, 8);
		// With 0 filter and partition bits, as for GID, these two appends add nothing.
		data.append(mFilter, mFilterBits);
		data.append(mPartition, mPartitionBits);
		// Numeric-string segments (encoding 4) get a leading "1" before conversion, so "0042" is
		// packed as 10042 and its zeros survive.
		for(int i = 0;i < 3;i++) {
			StringBuilder s = mSegments[i];
			int bits = p.segBits[i];
			// Reserved segments fill their whole width with zeros.
			if(mSegmentReserved[i])
				data.append(0, bits);
			else if(mSegmentEnc[i] == 1) {
				StringBuilder plain = EPCUtil.unescapeString7Bit(s);
				// Each character goes in as 7 bits, then zeros fill the rest of the segment width.
				for(int c = 0;c < plain.length();c++)
					data.append(plain.charAt(c), 7);
				data.append(0, bits - 7 * plain.length());
			}
			else if(mSegmentEnc[i] == 4)
				data.append(EPCUtil.strtou64(new StringBuilder("1").append(s)), bits);
			else {
				// A padded segment must have the digit count of the current row. A prefix
				// "0614141" set at partition 5 fails here after setPartition(6).
				if(mSegmentPad[i] && s.length() > 0 && s.length() != p.segDigits[i])
					throw new EPCTagEngineException("Segment does not fit the partition", 11);
				// An empty segment converts to 0.
				data.append(EPCUtil.strtou64(s), bits);
			}
		}
		return data;
	}

	public String buildDataString() throws Exception {
		// getBytes pads to whole 16-bit words, so 96 bits give 24 hex characters and 113 bits give
		// 32.
		return EPCUtil.buildDataString(buildData().getBytes());
	}

	public String buildBitString() throws Exception {
		return buildData().toBitString();
	}

	public String buildTagURI() {
		// The filter and its dot appear only when the scheme has filter bits, so the GID URI has
		// none.
		return "urn:epc:tag:" + mName.toLowerCase() + "-" + mTotalBits + ":"
				+ (mFilterBits > 0 ? mFilter + "." : "") + joinSegments();
	}

	public String buildPureIdentityURI() {
		return "urn:epc:id:" + mName.toLowerCase() + ":" + joinSegments();
	}

	private String joinSegments() {
		// Reserved segments are left out together with their dot, so SSCC gives only
		// prefix.serial.
		StringBuilder s = new StringBuilder(mSegments[0]);
		for(int i = 1;i < 3;i++) {
			if(!mSegmentReserved[i])
				s.append('.').append(mSegments[i]);
		}
		return s.toString();
	}
}

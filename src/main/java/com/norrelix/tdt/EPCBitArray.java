/*
 * Collects bits in a fixed-size array as they are appended, most significant first, and turns them
 * into bytes or a '0'/'1' string. Both outputs cover the whole array, so bits that were never
 * appended read as zero.
 */
package com.norrelix.tdt;

/**
 * Bits of a built tag, most significant first.
 */
public class EPCBitArray {
	private final boolean mBits[];
	private int mLength = 0;

	public EPCBitArray(int size) {
		mBits = new boolean[size];
	}

	/**
	 * Appends the low 'bits' bits of val; bits past 64 are zeros in front of them.
	 */
	public void append(long val, int bits) {
		// Shifting with >>> reads the two's-complement bits of a negative val. Appending past the
		// array size throws ArrayIndexOutOfBoundsException.
		for(int i = bits - 1;i >= 0;i--)
			mBits[mLength++] = i < 64 && ((val >>> i) & 1) != 0;
	}

	/**
	 * Bytes of the bits, filled with zero bits to the next 16-bit word.
	 */
	public byte[] getBytes() {
		// For 113 bits this gives (113 + 15) / 16 * 2 = 16 bytes. Bit i sets mask 0x80 >> (i % 8)
		// in byte i / 8.
		byte data[] = new byte[(mBits.length + 15) / 16 * 2];
		for(int i = 0;i < mBits.length;i++) {
			if(mBits[i])
				data[i / 8] |= (byte)(0x80 >> (i % 8));
		}
		return data;
	}

	/**
	 * The bits as '0' and '1' characters.
	 */
	public String toBitString() {
		StringBuilder s = new StringBuilder(mBits.length);
		for(boolean b : mBits)
			s.append(b ? '1' : '0');
		return s.toString();
	}
}

package com.norrelix.tdt;

/**
 * Partition information storage
 * 
 */
public class TDTPartitionEntry {
	public TDTPartitionEntry(){
	}
	
	public TDTPartitionEntry(int s1Bits, int s2Bits, int s3Bits){
		segBits[0] = s1Bits;
		segBits[1] = s2Bits;
		segBits[2] = s3Bits;
		// This approximates bits / 3.33 with truncation, e.g. 40 bits gives 4000 / 333 = 12
		// digits.
		segDigits[0] = 100 * segBits[0] / 333;
		segDigits[1] = 100 * segBits[1] / 333;
		segDigits[2] = 100 * segBits[2] / 333;		
	}
	/** Bits count in segments */
	public int segBits[] = new int[3];
	/** Digits count in segments */
	public int segDigits[] = new int[3];
}

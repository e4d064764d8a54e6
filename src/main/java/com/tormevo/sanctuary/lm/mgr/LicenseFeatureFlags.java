/*
 * Decodes license feature values from single bits scattered across a retrieved int array, and
 * checks them against a checksum carried in the same array. The constructor does all the decoding
 * once: it reads one bit at a time with a mask and a shift, then moves that bit to its place in
 * the target field. The getters only return the decoded fields. isChecksumValid sums every decoded
 * value except the expected checksum and compares a checksum of that sum with the stored one.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.lm.util.ChecksumUtil;

/**
 * LicenseFeatureFlags decodes license feature flags from single bits spread over
 * a retrieved flag array, together with a checksum over them.
 */
public class LicenseFeatureFlags {

	/**
	 * After construction each of these four flags is 0 or 1, because exactly one source bit is
	 * moved to position 0.
	 */
	private int proFlag = 0;
	private int standardFlag = 0;
	private int networkFlag = 0;
	private int offlineFlag = 0;
	/**
	 * The module bits come from five source bits placed at positions 0 to 4, so the value ranges
	 * from 0 to 31.
	 */
	private int moduleBits = 0;
	private int editionCode = 0;
	private int levelCode = 0;
	private int hasChecksum = 0;
	private int expectedChecksum = 0;
	
	/**
	 * The array must have at least 20 elements, because indexes up to 19 are read; a shorter array
	 * throws ArrayIndexOutOfBoundsException. Only bits 0 to 4 of any element are examined. For
	 * example, if retrievedFlags[6] is 6 (binary 110), then (6 & 2) >> 1 gives 1, so proFlag
	 * becomes 1.
	 */
	public LicenseFeatureFlags(int[] retrievedFlags) {
		proFlag			 |= ((retrievedFlags[6] & (1<<1)) >> 1) << 0; 
		standardFlag	 |= ((retrievedFlags[16] & (1<<4)) >> 4) << 0; 
		networkFlag		 |= ((retrievedFlags[2] & (1<<0)) >> 0) << 0; 
		offlineFlag 	 |= ((retrievedFlags[5] & (1<<3)) >> 3) << 0; 
		// For example, if bit 1 of element 0 and bit 0 of element 16 are set and the other three
		// source bits are clear, the result is 1 | (1 << 1) = 3.
		moduleBits	 	 |= ((retrievedFlags[0] & (1<<1)) >> 1) << 0  | ((retrievedFlags[2] & (1<<2)) >> 2) << 3
						 |  ((retrievedFlags[3] & (1<<4)) >> 4) << 2 |  ((retrievedFlags[7] & (1<<1)) >> 1) << 4 
						 | ((retrievedFlags[16] & (1<<0)) >> 0) << 1; 
		// Fourteen source bits fill positions 0 to 13 with no overlap, so editionCode ranges from
		// 0 to 16383.
		editionCode		 |= ((retrievedFlags[1] & (1<<0)) >> 0) << 8 | ((retrievedFlags[1] & (1<<1)) >> 1) << 6
						 |  ((retrievedFlags[2] & (1<<1)) >> 1) << 5 | ((retrievedFlags[4] & (1<<3)) >> 3) << 7 
						 | ((retrievedFlags[7] & (1<<2)) >> 2) << 0 | ((retrievedFlags[8] & (1<<0)) >> 0) << 1 
						 | ((retrievedFlags[9] & (1<<4)) >> 4) << 2 | ((retrievedFlags[13] & (1<<4)) >> 4) << 11 
						 | ((retrievedFlags[15] & (1<<2)) >> 2) << 4|((retrievedFlags[15] & (1<<3)) >> 3) << 3
						 | ((retrievedFlags[18] & (1<<2)) >> 2) << 10|((retrievedFlags[18] & (1<<3)) >> 3) << 9
						 | ((retrievedFlags[19] & (1<<1)) >> 1) << 12 | ((retrievedFlags[19] & (1<<4)) >> 4) << 13;  
		// Eight source bits fill positions 0 to 7, so levelCode ranges from 0 to 255.
		levelCode		 |= ((retrievedFlags[1] & (1<<3)) >> 3) << 7 | ((retrievedFlags[1] & (1<<4)) >> 4) << 5
						 | ((retrievedFlags[2] & (1<<4)) >> 4) << 3 | ((retrievedFlags[14] & (1<<0)) >> 0) << 1 
						 | ((retrievedFlags[14] & (1<<1)) >> 1) << 0 | ((retrievedFlags[16] & (1<<3)) >> 3) << 2 
						 | ((retrievedFlags[18] & (1<<4)) >> 4) << 4 | ((retrievedFlags[19] & (1<<3)) >> 3) <<6;  
		// Sixteen source bits fill positions 0 to 15. Any nonzero result lets isChecksumValid
		// perform its comparison.
		hasChecksum		 |= ((retrievedFlags[0] & (1<<2)) >> 2) << 7 | ((retrievedFlags[0] & (1<<3)) >> 3) << 4 
						 | ((retrievedFlags[2] & (1<<3)) >> 3) << 0 | ((retrievedFlags[5] & (1<<1)) >> 1) << 13 
						 | ((retrievedFlags[5] & (1<<2)) >> 2) << 3 | ((retrievedFlags[6] & (1<<2)) >> 2) << 6 
						 | ((retrievedFlags[7] & (1<<3)) >> 3) << 10 | ((retrievedFlags[7] & (1<<4)) >> 4) << 15 
						 | ((retrievedFlags[8] & (1<<4)) >> 4) << 11 | ((retrievedFlags[9] & (1<<2)) >> 2) << 2 
						 | ((retrievedFlags[10] & (1<<3)) >> 3) << 12 | ((retrievedFlags[11] & (1<<0)) >> 0) << 5
						 | ((retrievedFlags[11] & (1<<1)) >> 1) << 1 | ((retrievedFlags[12] & (1<<0)) >> 0) << 8 
						 | ((retrievedFlags[15] & (1<<0)) >> 0) << 9 | ((retrievedFlags[18] & (1<<1)) >> 1) << 14;  
		// Eight bits fill positions 0 to 7, so a match is possible only if ChecksumUtil.checksum
		// returns a value between 0 and 255.
		expectedChecksum |= ((retrievedFlags[4] & (1<<4)) >> 4) << 2 | ((retrievedFlags[6] & (1<<3)) >> 3) << 6
						 | ((retrievedFlags[9] & (1<<3)) >> 3) << 3 | ((retrievedFlags[11] & (1<<2)) >> 2) << 0
						 | ((retrievedFlags[11] & (1<<3)) >> 3) << 1 | ((retrievedFlags[13] & (1<<0)) >> 0) << 7
						 | ((retrievedFlags[17] & (1<<1)) >> 1) << 4 | ((retrievedFlags[18] & (1<<0)) >> 0) << 5;
	}

	public int getModuleBits() {
		return moduleBits;
	}

	public boolean isProEnabled() {
		return proFlag != 0;
	}

	public boolean isStandardEnabled() {
		return standardFlag  != 0;
	}

	public boolean isNetworkEnabled() {
		return networkFlag != 0;
	}

	public boolean isOfflineEnabled() {
		return offlineFlag != 0;
	}

	public int getEditionCode() {
		return editionCode;
	}

	public int getLevelCode() {
		return levelCode;
	}

	public boolean isChecksumValid() {
		if (hasChecksum != 0) {
			// expectedChecksum is left out of this sum. For example, with pro 1, module 3, edition
			// 5, level 2, hasChecksum 8 and the other values 0, the sum is 19, and the string "19"
			// is passed to the checksum.
			int calculatedBits = proFlag + standardFlag + networkFlag + offlineFlag + moduleBits + editionCode + levelCode + hasChecksum;

			int crc = ChecksumUtil.checksum(Integer.toString(calculatedBits));
			
			return crc == expectedChecksum;
		}
		// When no checksum bits are set, the result is false whatever the other values are.
		return false;
	}
	
}

package com.tormevo.sanctuary.lm.util;

import java.util.zip.CRC32;

/**
 * The 8-bit checksum that a serial number carries over its feature flags.
 */
public class ChecksumUtil
{
	public static int checksum(String text)
	{
		CRC32 crc = new CRC32();
		crc.update(text.getBytes());
		return (int) (crc.getValue() & 0xFF);
	}
}

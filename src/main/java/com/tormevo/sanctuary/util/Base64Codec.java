package com.tormevo.sanctuary.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Standard Base64 (with padding, no line breaks).
 */
public class Base64Codec
{
	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws IOException
	{
		try
		{
			return Base64.getDecoder().decode(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}

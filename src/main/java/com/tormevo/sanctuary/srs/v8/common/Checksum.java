package com.tormevo.sanctuary.srs.v8.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * Text transport and checksums of the registration protocol.
 * <p>
 * The blocks exchanged with the servers are "byte strings" (one char per
 * byte). {@link #encode(String)} turns such a string into one line of
 * URL-safe Base64 (no <code>:</code>, no padding, safe in a form body);
 * {@link #decode(String)} is its inverse and throws IllegalArgumentException
 * on text that is not such a line. An encoded value is a block
 * <code>[int checksum][int length][UTF-8 text]</code> in that form.
 * </p>
 */
public class Checksum
{
	public static String encode(String data)
	{
		byte[] bytes = new byte[data.length()];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) (data.charAt(i) & 0xFF);
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public static String decode(String data)
	{
		byte[] bytes = Base64.getUrlDecoder().decode(data.replaceAll("\\s", ""));
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return new String(chars);
	}

	/**
	 * The text of an encoded value, or null when the value is not one (a plain
	 * name, or a damaged block).
	 */
	public static String decodeValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		try
		{
			String block = decode(value);
			byte[] bytes = new byte[block.length()];
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] = (byte) block.charAt(i);
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			int sum = in.readInt();
			int size = in.readInt();
			if (size < 0 || size != in.available())
			{
				return null;
			}
			byte[] text = new byte[size];
			in.readFully(text);
			return checksum(text) == sum ? new String(text, "UTF-8") : null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The text of a server's error message for the codes from 10000 on: an
	 * encoded value; null when the message is not one.
	 */
	public static String verify(String message)
	{
		return decodeValue(message);
	}

	public static String translateErrorMessage(String message)
	{
		return decodeValue(message);
	}

	/**
	 * Breaks a long code into lines of the given width (for e-mail).
	 */
	public static String breakLines(String code, int width)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i += width)
		{
			if (i > 0)
			{
				sb.append('\n');
			}
			sb.append(code, i, Math.min(code.length(), i + width));
		}
		return sb.toString();
	}

	public static int checksum(byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	public static int computeChecksum(byte[] data)
	{
		return checksum(data);
	}

	public static int requestChecksum(byte[] data)
	{
		return checksum(data);
	}

	public static int responseChecksum(byte[] data)
	{
		return checksum(data);
	}
}

/*
 * Turns custom protocol bytes into a URL-friendly text parameter by prepending a checksum and
 * length header, Base64 encoding the result and swapping characters that are special in URLs.
 */
package com.tormevo.sanctuary.util;

import com.tormevo.sanctuary.srs.v8.common.Checksum;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UrlParamEncoder {
	/**
	 * This method has code to add check sum and length to the custom protocol data.
	 */
	public static String encode(ByteArrayOutputStream customBuffer) throws IOException {

		byte[] customData = customBuffer.toByteArray();
		int checksum = Checksum.checksum(customData);
		int dataLength = customData.length;
		ByteArrayOutputStream bufWithChecksum = new ByteArrayOutputStream();
		DataOutputStream bufWithChecksumOS = new DataOutputStream(bufWithChecksum);
		// Each writeInt emits four big-endian bytes, so 10 data bytes give an 18-byte frame.
		bufWithChecksumOS.writeInt(checksum);
		bufWithChecksumOS.writeInt(dataLength);
		bufWithChecksumOS.write(customData);
		bufWithChecksumOS.flush();
		// Replacing +, / and = with -, _ and . keeps the output free of those URL-reserved
		// characters.
		return Base64Codec.encode(bufWithChecksum.toByteArray()).replace('+', '-').replace('/', '_').replace('=', '.');
	}
}

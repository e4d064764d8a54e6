/*
 * Converts an object's properties into a checksummed string and back. Encode stores the
 * properties, frames the UTF-8 bytes behind an int checksum and an int length, turns each byte
 * into a char, and can pass the result through Checksum.encode. Decode undoes these steps and must
 * be given the same b64 flag. Null, truncated or mismatched input does not throw from decode; it
 * comes back as properties holding error entries. The one-argument overloads pass b64 as true.
 */
package com.tormevo.sanctuary.srs.util;

import com.tormevo.sanctuary.c8.IPropertiesMarshaller;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.RegData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This object will transform a {@link Properties} to a string and vice-versa.
 */

public class PropertiesEncoderDecoder {
	public static String encode(IPropertiesMarshaller object) {
		return encode(object, true);
	}

	/**
	 * With b64 false, the result holds raw frame bytes as chars.
	 */
	public static String encode(IPropertiesMarshaller object, boolean b64) {
		Properties props = object.toProperties();
		ByteArrayOutputStream framed = null;
		char[] chars;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = null;

			try {
				props.store(baos, null);
				byte[] bytes = baos.toByteArray();
				// Reads the stored bytes with the platform charset and re-encodes them as UTF-8,
				// which decode reads back as UTF-8.
				bytes = new String(bytes).getBytes("UTF-8");
				int sum = Checksum.checksum(bytes);
				int size = bytes.length;

				if (baos != null) {
					baos.close();
				}

				framed = new ByteArrayOutputStream();
				dos = new DataOutputStream(framed);

				// The frame is a 4-byte big-endian checksum, a 4-byte length, then the payload, so
				// a 20-byte payload gives a 28-byte frame.
				dos.writeInt(sum);
				dos.writeInt(size);

				dos.write(bytes);
				dos.flush();

				bytes = framed.toByteArray();
				size = bytes.length;
				chars = new char[size];

				for (int i = 0; i < size; i++) {
					// One char per byte; decode casts each char back to byte, which keeps the low
					// 8 bits and restores the original value.
					chars[i] = (char) bytes[i];
				}
			} finally {
				if (baos != null) {
					baos.close();
				}

				if (dos != null) {
					dos.close();
				}
			}

		} catch (IOException ioe) {
			String msg = "error=" + ioe.getLocalizedMessage();
			// An IOException returns an encoded error message instead of a frame, whatever the b64
			// flag.
			return Checksum.encode(msg);
		}

		String encodedString = new String(chars);

		if (b64) {
			encodedString = Checksum.encode(encodedString);
		}

		return encodedString;
	}

	public static Properties decode(String encodedString) {
		return decode(encodedString, true);
	}

	public static Properties decode(String encodedString, boolean b64) {
		Properties props = new Properties();
		ByteArrayInputStream payloadStream = null;

		try {
			if (encodedString == null) {
				throw new SanctException("Decoding failure on returned data.");
			}

			if (b64) {
				encodedString = Checksum.decode(encodedString);
			}

			byte[] bytes = new byte[encodedString.length()];

			for (int i = 0; i < encodedString.length(); i++) {
				bytes[i] = (byte) encodedString.charAt(i);
			}

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					bytes));

			try {
				int sum = dis.readInt();
				int size = dis.readInt();

				// Rejects a negative length, or one longer than the bytes left, before allocating,
				// so readFully cannot run past the end.
				if (size < 0 || size > dis.available()) {
					throw new SanctException("Decoding failure on returned data.");
				}

				bytes = new byte[size];
				dis.readFully(bytes);

				// The properties are loaded only when the payload's checksum equals the framed
				// value.
				if (Checksum.computeChecksum(bytes) == sum) {
					String payload = new String(bytes, "UTF-8");
					payloadStream = new ByteArrayInputStream(payload.getBytes());
					props.load(payloadStream);
				} else {
					throw new SanctException("Decoding failure on returned data.");
				}
			} finally {
				if (dis != null) {
					dis.close();
				}

				if (payloadStream != null) {
					payloadStream.close();
				}
			}
		} catch (IOException ioe) {
			// Failures are reported inside the returned Properties instead of being thrown, so
			// callers must check for these keys.
			props.put("lec", Integer.toString(RegData.ERROR_UNKNOWN));
			props.put("lem", ioe.getMessage());
		} catch (SanctException se) {
			props.put("lec", Integer.toString(RegData.ERROR_UNKNOWN));
			props.put("lem", se.getMessage());
		}

		return props;
	}
}

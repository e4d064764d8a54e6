package com.tormevo.sanctuary.lm.mgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class SlipFileTest
{
	@Test
	void slipWrittenIsReadBackAsSlipAndAsLicenseFile() throws Exception
	{
		byte[] data = TestSlips.bytes(TestSlips.slip("SER-1", 301, 12));

		SignedSlip read = new SignedSlip(new ByteArrayInputStream(data));
		assertEquals("SER-1", read.getSerialNumber());
		assertEquals(1, read.getProductLicenses().length);
		assertEquals(12, read.getProductLicenses()[0].getSkuId());

		SignedSlip fromText = new SignedSlip(read.toString());
		assertEquals(301, fromText.getProductLicenses()[0].getProductId());

		LicenseFile license = new LicenseFile(new ByteArrayInputStream(data));
		assertEquals(1, license.getEntries().length);
		assertEquals("SER-1", license.getValue("licensed.serialno"));
	}

	@Test
	void corruptedSlipAndLicenseFileAreRefused() throws Exception
	{
		byte[] data = TestSlips.bytes(TestSlips.slip("SER-1", 301, 12));
		data[data.length - 3] ^= 0x55;
		assertThrows(IOException.class, () -> new SignedSlip(new ByteArrayInputStream(data)));
		assertThrows(IOException.class, () -> new LicenseFile(new ByteArrayInputStream(data)));
		assertThrows(SlipException.class, () -> new SignedSlip("not a slip!"));
		// a header whose size is negative
		assertThrows(IOException.class, () -> new SignedSlip(new ByteArrayInputStream(new byte[] { 0, 0, 0, 0, -1, -1, -1, -1 })));
	}

	@Test
	void slipMadeHereFailsVerification() throws Exception
	{
		SignedSlip slip = new SignedSlip(new ByteArrayInputStream(TestSlips.bytes(TestSlips.slip("SER-1", 301, 12))));
		assertFalse(slip.verify());
		assertFalse(new VerifiedSlip(slip.toString()).verify());
	}

	@Test
	void serialsAreCheckedByTheirChecksum()
	{
		String valid = TestSlips.validSerial();
		assertEquals(valid, new Serial(valid.toLowerCase()).getSerial());
		assertEquals(valid.replace("-", ""), new Serial(valid.replace("-", "")).getSerial());

		assertThrows(RuntimeException.class, () -> new Serial("ABCDEFG"));
		assertThrows(RuntimeException.class, () -> new Serial(valid.replace('-', '+')));
		assertThrows(RuntimeException.class, () -> new Serial(valid.substring(0, 22) + "1"));
		int refused = 0;
		for (char c : "ABC2DE34FGHJKLM5NPQRST6U7VWX8YZ9".toCharArray())
		{
			try
			{
				new Serial(valid.substring(0, 5) + c + valid.substring(6));
			}
			catch (RuntimeException invalid)
			{
				refused++;
			}
		}
		assertTrue(refused > 0, "a changed flag must break the checksum");
	}
}

package com.tormevo.sanctuary.lm.mgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.license.LicenseFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The license store as the License Manager window uses it.
 */
class SlipManagerTest
{
	@TempDir
	File dir;

	private final String serial = TestSlips.validSerial();

	private SlipManager open() throws SanctException
	{
		SlipManager lm = new SlipManager();
		lm.init(dir, dir, new File(dir, ".corrupted"), new File(dir, ".corrupted.list"), 0);
		lm.load();
		return lm;
	}

	private static String serials(SerialNumber[] set)
	{
		StringBuilder sb = new StringBuilder();
		for (SerialNumber s : set)
		{
			sb.append(s.getSerial()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void openingAFolderShowsItsSerialsAndMovesAnUnverifiedSlipToTheBrokenSlips() throws Exception
	{
		SlipManager lm = open();
		lm.putSerial(serial);
		lm.synch();
		TestSlips.file(dir, "reg1.slip", TestSlips.bytes(TestSlips.slip(serial, 301, 12)));

		lm = open();
		assertEquals(serial, serials(lm.getUnregisteredSerialSet()));
		assertEquals(0, lm.getProductInfoSet().length);
		assertFalse(new File(dir, "reg1.slip").exists());
		assertTrue(new File(dir, ".corrupted/reg1.slip").exists());
		assertTrue(new String(Files.readAllBytes(new File(dir, ".corrupted.list").toPath())).startsWith("reg1.slip: "));
	}

	@Test
	void aBrokenSlipThatCannotBeMovedStaysWhereItIs() throws Exception
	{
		TestSlips.file(dir, ".corrupted", "not a folder".getBytes());
		File broken = TestSlips.file(dir, "reg1.slip", "not a slip".getBytes());
		open();
		assertTrue(broken.exists());
		assertFalse(new File(dir, ".corrupted.list").exists());
	}

	@Test
	void addingASerialKeepsValidOnesAndRefusesInvalidOnes() throws Exception
	{
		SlipManager lm = open();
		assertNull(lm.putSerial("ABCD-EFGHJK-LMNPQR-STUV"));
		SerialNumber added = lm.putSerial(serial.toLowerCase());
		assertEquals(serial, added.getSerial());
		assertEquals(serial, serials(lm.getUnregisteredSerialSet()));
		assertTrue(lm.anyUnregistered());
		assertFalse(lm.isRegistered(added));
		assertEquals(added, lm.putSerial(serial.replace("-", "")));
		assertEquals(1, lm.getSerialSet().length);
	}

	@Test
	void removedSerialStaysGoneAfterSaveAndRestart() throws Exception
	{
		SlipManager lm = open();
		lm.putSerial(serial);
		lm.synch();
		lm = open();
		lm.removeSerial(serial, true);
		assertEquals("", serials(lm.getSerialSet()));
		lm.synch();
		assertEquals("", serials(open().getSerialSet()));
	}

	@Test
	void importingASlipMadeHereOrADamagedFileIsRefused() throws Exception
	{
		SlipManager lm = open();
		File slip = TestSlips.file(dir, "new.txt", TestSlips.bytes(TestSlips.slip(serial, 301, 12)));
		SanctException refused = assertThrows(SanctException.class, () -> lm.importSlip(slip, false));
		assertEquals(SlipException.CANTVERIFY_LICENSE, refused.getCode());
		assertEquals(Messages.getString("CantVerifyKey"), refused.getMessage());
		String text = new SignedSlip(new ByteArrayInputStream(TestSlips.bytes(TestSlips.slip(serial, 301, 12)))).toString();
		assertEquals(SlipException.CANTVERIFY_LICENSE,
				assertThrows(SanctException.class, () -> lm.importSlip(text, false)).getCode());

		File damaged = TestSlips.file(dir, "damaged.slip", "-----\nnot a slip\n-----\n".getBytes());
		SanctException foreign = assertThrows(SanctException.class, () -> lm.importAddOn(damaged));
		assertEquals(SlipException.FOREIGN_FILE, foreign.getCode());
		assertTrue(foreign.getMessage().endsWith(damaged.getAbsolutePath()), foreign.getMessage());
		assertEquals(0, lm.getProductInfoSet().length);
	}

	@Test
	void saveKeepsChangesAndReloadRevertsUnsavedOnes() throws Exception
	{
		SlipManager lm = open();
		lm.putSerial(serial);
		lm.getUserInfo().setValue("uid", "jdoe");
		lm.getUserInfo().setValue("pw", "secret");
		lm.synch();
		String other = TestSlips.validSerial(1);
		lm.putSerial(other);
		lm.clear();
		lm.load();
		assertEquals(serial, serials(lm.getSerialSet()));
		assertEquals("jdoe", lm.getUserInfo().getUserId());
		assertNull(lm.getUserInfo().getPwd(), "the password is not kept");
	}

	@Test
	void serialErrorCodes() throws Exception
	{
		SlipManager lm = open();
		assertEquals(8, lm.getSerialError(""));
		assertEquals(5, lm.getSerialError("ABCD-EFGHJK-LMNPQR-STUV"));
		assertEquals(8, lm.getSerialError(serial));
		lm.putSerial(serial, true);
		assertEquals(0, lm.getSerialError(serial));
		assertEquals(lm.getSessionId(), open().getSessionId());
	}

	@Test
	void borrowStateOfANetworkProductIsKeptInItsLeaseFile() throws Exception
	{
		SlipManager lm = open();
		OrderedProductInfo product = (OrderedProductInfo) TestSlips.slip(serial, 301, 12).getProductLicenses()[0];
		product.getStandardMap().put("termtype", "7");
		product.setCustomAttribute("styp", "0");
		NetworkedLicense license = LicenseFactory.createLicense(1, product, lm);
		assertNotNull(product.getBorrower(), "a network product gets its lease file from the store");

		new BorrowingEventHandler(lm, (context, nl, heartbeat, level) -> level).onLicenseEvent(16, license, null);
		long firstUsed = product.getFirstUsed();
		assertTrue(firstUsed > 0);

		OrderedProductInfo reloaded = (OrderedProductInfo) TestSlips.slip(serial, 301, 12).getProductLicenses()[0];
		lm.loadBorrower(reloaded);
		assertEquals(firstUsed, reloaded.getFirstUsed());
	}
}

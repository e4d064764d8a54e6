package com.tormevo.sanctuary.lm.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.mgr.TestSlips;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.RegistrationServerStandIn;

class ConsoleRegistrationTest
{
	@TempDir
	File dir;

	@Test
	void scriptedRunShowsTheInvalidSerialAndTheServersRefusal() throws Exception
	{
		SlipManager lm = new SlipManager();
		lm.init(dir, dir, new File(dir, ".corrupted"), new File(dir, ".corrupted.list"), 0);
		lm.load();
		String serial = TestSlips.validSerial();
		Serial host = new Serial(serial);
		String script = "ABCD-EFGHJK-LMNPQR-STUV\n" + serial + "\ny\njdoe\nsecret\nn\n";

		RegistrationServerStandIn standIn = new RegistrationServerStandIn(0);
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		boolean registered;
		try
		{
			String address = "http://127.0.0.1:" + standIn.getPort();
			System.setProperty("sanctuary.connectionCheckUrl", address + "/");
			System.setProperty("sanctuary.registrar", address + "/srs6/Registrar8");
			System.setIn(new ByteArrayInputStream(script.getBytes("UTF-8")));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			registered = ConsoleRegistration.runRegistration(lm, host.getHostProductId(), host.getHostSkuId(), 0);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
			System.clearProperty("sanctuary.connectionCheckUrl");
			System.clearProperty("sanctuary.registrar");
			standIn.stop();
		}
		String text = printed.toString("UTF-8");
		assertFalse(registered);
		assertTrue(text.contains(Messages.getString("ERROR_INVALID_SERIAL")), text);
		assertTrue(text.contains(Messages.getString("RegistrationFailed") + System.lineSeparator()
				+ RegistrationClient.errorMessageFor(11)), text);
		assertFalse(text.contains(Messages.getString("FailedContactServer")), text);
		assertFalse(text.contains(MessageUtil.format(Messages.getString("InvalidEntry"), "secret")), "the password was read as an answer");
	}
}

package com.tormevo.sanctuary.lm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.lm.mgr.SlipException;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.mgr.TestSlips;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.RegistrationServerStandIn;

/**
 * The register and import tasks of the registration dialog, through
 * SanctuaryState as the dialog calls it in trial mode (the dialog itself is a
 * JDialog and needs a display).
 */
class SanctRegistrationDialogTest
{
	@TempDir
	File dir;

	private final String serial = TestSlips.validSerial();

	@AfterEach
	void forgetRegistrar()
	{
		System.clearProperty("sanctuary.registrar");
	}

	/** The store with the serial typed in, as the dialog's validation leaves it. */
	private SanctuaryState state() throws Exception
	{
		SlipManager lm = new SlipManager();
		lm.init(dir, dir, new File(dir, ".corrupted"), new File(dir, ".corrupted.list"), 0);
		lm.load();
		lm.putSerial(serial, true);
		lm.synch();
		return new SanctuaryState(lm, lm.getUnregisteredSerialSet());
	}

	@Test
	void registerShowsTheServersRefusal() throws Exception
	{
		SanctuaryState state = state();
		Registrant userInfo = state.getUserInfo();
		userInfo.setValue("uid", "jdoe");
		userInfo.setValue("em", "jdoe");
		userInfo.setValue("pw", "secret");
		state.setUserInfo(userInfo);
		state.setExistingMember(true);
		state.setRegistrationMethod(SanctRegistrationDialog.REGISTER_METHOD_ONLINE);
		state.setUnregisteredSerial(serial);

		RegistrationServerStandIn standIn = new RegistrationServerStandIn(0);
		try
		{
			System.setProperty("sanctuary.registrar", "http://127.0.0.1:" + standIn.getPort() + "/srs6/Registrar8");
			assertFalse(state.doRegister());
		}
		finally
		{
			standIn.stop();
		}
		assertEquals(11, state.getLastErrorCode());
		assertEquals(RegistrationClient.errorMessageFor(11), state.getLastError());
		assertEquals(0, state.getImportedSlips().size());
	}

	@Test
	void importRefusesASlipMadeHere() throws Exception
	{
		SanctuaryState state = state();
		File file = TestSlips.file(dir, "reg1.slip", TestSlips.bytes(TestSlips.slip(serial, 301, 12)));
		SanctException refused = assertThrows(SanctException.class, () -> state.importSlip(file));
		assertEquals(SlipException.CANTVERIFY_LICENSE, refused.getCode());
		assertFalse(state.getRegistered());
	}
}

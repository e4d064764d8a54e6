package com.tormevo.sanctuary.lm.mgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.SerialServiceStandIn;

class SerialServiceTest
{
	@TempDir
	File dir;

	@AfterEach
	void forgetServices()
	{
		System.clearProperty("sanctuary.renewalService");
		System.clearProperty("sanctuary.updateService");
	}

	private SlipManager store() throws Exception
	{
		SlipManager sm = new SlipManager();
		sm.init(dir, dir, new File(dir, "broken"), new File(dir, "broken.list"), 0);
		sm.load();
		return sm;
	}

	private IESlipRenewalResponse renew(int port) throws Exception
	{
		System.setProperty("sanctuary.renewalService", "http://127.0.0.1:" + port + "/srs6/serialservice");
		return new ESlipRenewalClient().renew(List.of(
				IESlipRenewalProfile.ESlipRenewalProfileFactory.newProfile("SUITE-1:_:2:_:0:_:0:_:77:_:false")), store());
	}

	@Test
	void updateCheckWithNothingToUpdateAsksNoService() throws Exception
	{
		System.setProperty("sanctuary.updateService", "http://127.0.0.1:1/srs6/serialservice");
		String serial = TestSlips.validSerial();
		ILicenseUpdateResponse response = new SanctLicenseUpdateManager().checkForUpdates(store(), new String[] { serial });
		assertEquals(22, response.getError(serial).getLastErrorCode());
		assertNull(response.getError("global"));
	}

	@Test
	void renewalIsRefusedByTheStandInAndFailsToConnectWithoutIt() throws Exception
	{
		SerialServiceStandIn standIn = new SerialServiceStandIn(0);
		RenewalError refused;
		try
		{
			refused = (RenewalError) renew(standIn.getPort()).getError("SUITE-1");
		}
		finally
		{
			standIn.stop();
		}
		assertEquals(11, refused.getLastErrorCode());
		assertEquals(RegistrationClient.errorMessageFor(11), refused.getLastErrorMessage());

		RenewalError unreachable = (RenewalError) renew(standIn.getPort()).getError("global");
		assertEquals(4, unreachable.getLastErrorCode());
		assertEquals(RegistrationClient.errorMessageFor(4), unreachable.getLastErrorMessage());
	}

	@Test
	void errorEntriesAreReadAndADamagedAnswerIsAnError() throws Exception
	{
		String body = PropertiesEncoderDecoder.encode(new SanctLicenseUpdateResponse(19, "No update available", "SER-1")::toProperties);
		ILicenseUpdateError update = new SanctLicenseUpdateResponse(body).getError("SER-1");
		assertEquals(19, update.getLastErrorCode());
		assertEquals("No update available", update.getLastErrorMessage());
		assertEquals(19, ((RenewalError) new ESlipRenewalResponse(body).getError("SER-1")).getLastErrorCode());

		HttpServer damaged = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		damaged.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("<html>Service unavailable</html>".getBytes());
			x.close();
		});
		damaged.start();
		try
		{
			IESlipRenewalResponse response = renew(damaged.getAddress().getPort());
			assertEquals(1, ((RenewalError) response.getError("global")).getLastErrorCode());
			assertTrue(response.getLicenses().isEmpty());
		}
		finally
		{
			damaged.stop(0);
		}
	}
}

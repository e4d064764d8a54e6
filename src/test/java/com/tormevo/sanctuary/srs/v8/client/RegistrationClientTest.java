package com.tormevo.sanctuary.srs.v8.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.tormevo.sanctuary.lm.mgr.TestSlips;
import com.tormevo.sanctuary.srs.v8.common.RegParams;
import com.tormevo.sanctuary.srs.v8.common.SerialEntry;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.RegistrationServerStandIn;

class RegistrationClientTest
{
	@AfterEach
	void forgetRegistrar()
	{
		System.clearProperty("sanctuary.registrar");
	}

	/** Builds a request for an existing member and submits it to the port. */
	private static RegistrationClient submit(int port)
	{
		System.setProperty("sanctuary.registrar", "http://127.0.0.1:" + port + "/srs6/Registrar8");
		RegistrationClient client = new RegistrationClient();
		client.setMemberType(1);
		client.setMember(new RegParams("jdoe", "jdoe@example.org", "secret"));
		String block = client.buildInternetRequest(new SerialEntry[] { new SerialEntry(TestSlips.validSerial(), "NULL") });
		assertFalse(client.submit(block));
		return client;
	}

	@Test
	void refusalUnreachableServerAndDamagedAnswer() throws Exception
	{
		RegistrationServerStandIn standIn = new RegistrationServerStandIn(0);
		RegistrationClient refused;
		try
		{
			refused = submit(standIn.getPort());
		}
		finally
		{
			standIn.stop();
		}
		assertEquals(11, refused.getErrorCode());
		assertEquals(0, refused.getErrorIndex());
		assertEquals(RegistrationClient.errorMessageFor(11), refused.getErrorText());
		assertNull(refused.getSlips());

		RegistrationClient unreachable = submit(standIn.getPort());
		assertEquals(4, unreachable.getErrorCode());
		assertEquals(RegistrationClient.errorMessageFor(4), unreachable.getErrorText());

		HttpServer damaged = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		damaged.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("<html>Service unavailable</html>".getBytes());
			x.close();
		});
		damaged.start();
		try
		{
			RegistrationClient client = submit(damaged.getAddress().getPort());
			assertEquals(1, client.getErrorCode());
			assertEquals(RegistrationClient.errorMessageFor(1), client.getErrorText());
		}
		finally
		{
			damaged.stop(0);
		}
	}
}

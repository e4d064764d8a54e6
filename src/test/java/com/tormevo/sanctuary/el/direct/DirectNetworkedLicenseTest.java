package com.tormevo.sanctuary.el.direct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.license.LicenseFactory;
import com.tormevo.sanctuary.lm.mgr.BorrowFile;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.tormevo.sanctuary.lm.mgr.TestSlips;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DirectLicenseServerStandIn;

class DirectNetworkedLicenseTest
{
	private DirectLicenseServerStandIn server;

	@TempDir
	File dir;

	@BeforeEach
	void startServer() throws Exception
	{
		server = new DirectLicenseServerStandIn(0);
		server.start();
	}

	@AfterEach
	void stopServer() throws Exception
	{
		server.close();
	}

	/** A network product of the direct kind served at 127.0.0.1:port, with its borrow file. */
	private OrderedProductInfo product(int port)
	{
		OrderedProductInfo product = (OrderedProductInfo) TestSlips.slip("SER-1", 301, 12).getProductLicenses()[0];
		product.setCustomAttribute("styp", "0");
		product.setCustomAttribute("sip", "127.0.0.1");
		product.setCustomAttribute("sprt", Integer.toString(port));
		product.setCustomAttribute("hbeat", "50");
		product.setBorrower(new BorrowFile(new File(dir, "borrow")));
		return product;
	}

	private static int closedPort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	void checkoutBorrowAndReturnAreRefusedWithNoLicense() throws Exception
	{
		NetworkedLicense license = LicenseFactory.createLicense(7, product(server.getPort()), null);
		assertTrue(license instanceof DirectNetworkedLicense);

		assertEquals(2, license.checkout());
		assertEquals("No license is available.", license.getErrorMessage());
		// the stand-in closed the connection: the next requests reconnect
		assertEquals(2, license.heartbeat());
		assertEquals(2, license.borrow(3600000L, "someone"));
		assertEquals(2, license.borrow(0));
		assertEquals(0, license.getBorrowingLeft());
		assertEquals(0, license.checkin());
	}

	@Test
	void unreachableServersGiveNoConnection() throws Exception
	{
		DirectNetworkedLicense license = new DirectNetworkedLicense(product(0));
		license.setHost("127.0.0.1");
		license.setPort(closedPort());
		assertEquals(4, license.checkout());
		assertEquals("Cannot connect to the license server.", license.getErrorMessage());

		license.setBackup("127.0.0.1", closedPort());
		assertEquals(18, license.checkout());

		license.setBackup("127.0.0.1", server.getPort());
		assertEquals(2, license.checkout());
	}

	@Test
	void failedHeartbeatReachesTheEventListener() throws Exception
	{
		BlockingQueue<Integer> events = new ArrayBlockingQueue<Integer>(100);
		NetworkedLicense license = LicenseFactory.createHeartbeatLicense(7, product(server.getPort()), null,
				(type, nl, sh) -> {
					events.offer(type);
					return 0;
				}, true);

		assertEquals(2, license.checkout());
		assertEquals(5, events.poll(5, TimeUnit.SECONDS));
		// the heartbeat is refused as well: no specific event (-1), error 2
		assertEquals(-1, events.poll(5, TimeUnit.SECONDS));
		assertEquals(2, license.getErrorCode());
		license.checkin();
	}
}

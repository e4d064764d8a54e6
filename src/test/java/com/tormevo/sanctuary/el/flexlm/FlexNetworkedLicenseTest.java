package com.tormevo.sanctuary.el.flexlm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.tormevo.sanctuary.lm.mgr.TestSlips;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class FlexNetworkedLicenseTest
{
	@Test
	void checkoutIsRefusedWithTheMappedCodeAndMessage() throws Exception
	{
		OrderedProductInfo product = (OrderedProductInfo) TestSlips.slip("SER-1", 301, 12).getProductLicenses()[0];
		product.getStandardMap().put("version", "8");
		FlexNetworkedLicense license = new FlexNetworkedLicense(product);
		license.setHost("127.0.0.1");

		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))
		{
			license.setPort(server.getLocalPort());
			assertEquals(2, license.checkout());
			assertEquals(2, license.getErrorCode());
			assertTrue(license.getErrorMessage().startsWith(
					"No license is available. [ FLEX Message : No such feature exists. ](127.0.0.1:"),
					license.getErrorMessage());
			assertTrue(license.getErrorMessage().endsWith(",-5,0)"), license.getErrorMessage());
		}

		// nothing listens there any more
		assertEquals(4, license.checkout());
		assertTrue(license.getErrorMessage().startsWith("Cannot connect to the license server.(127.0.0.1:"),
				license.getErrorMessage());
		assertEquals(4, license.heartbeat());

		product.setCustomAttribute(FlexNetworkedLicense.FILEPATH_ATTRIBUTE, "/nowhere/license.dat");
		assertEquals(2, new FlexNetworkedLicense(product).checkout());
	}
}

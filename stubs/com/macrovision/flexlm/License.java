// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. It ALWAYS REFUSES a checkout: -15 (cannot connect)
// when the "port@host" server does not answer, -5 (no such feature) otherwise.
// It only ever connects to loopback; any other host counts as not answering.
package com.macrovision.flexlm;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A license of a feature from a server ("port@host") or a license file.
 */
public class License
{
	private final String serverName;

	public License(FeatureSpecifier feature, String serverName, VendorInfo vendorInfo,
			ConnectionDataAdapter connectionData) throws FlexlmException
	{
		this.serverName = serverName;
	}

	public void setQueueMode(int mode)
	{
	}

	public boolean checkout(int count) throws FlexlmException
	{
		int at = serverName.indexOf('@');
		if (at >= 0)
		{
			String host = serverName.substring(at + 1);
			if (!host.equals("localhost") && !host.matches("127(\\.\\d+){3}"))
			{
				throw new FlexlmException(-15);
			}
			try (Socket socket = new Socket())
			{
				int port = Integer.parseInt(serverName.substring(0, at));
				socket.connect(new InetSocketAddress(host, port), 2000);
			}
			catch (Exception e)
			{
				throw new FlexlmException(-15);
			}
		}
		throw new FlexlmException(-5);
	}

	public void checkin() throws FlexlmException
	{
	}
}

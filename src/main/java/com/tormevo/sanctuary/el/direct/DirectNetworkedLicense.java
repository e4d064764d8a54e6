package com.tormevo.sanctuary.el.direct;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.el.net.SocketClient;
import com.tormevo.sanctuary.license.LicenseFactory;

/**
 * License of a product served by the direct license server (server type 0).
 * Each call sends one request and reads one answer through SocketClient; the
 * words of both are separated by tabs:
 * <pre>
 * CHECKOUT productId skuId serial user host imprint
 * BORROW productId skuId serial user host imprint durationMs  (0 returns it)
 * HEARTBEAT licenseId
 * CHECKIN licenseId
 * </pre>
 * The answer is "OK licenseId borrowingType borrowingLimitMs borrowingLeftMs"
 * or "ERR code", code being one of LicenseResource (1 to 21).
 */
public class DirectNetworkedLicense implements NetworkedLicense
{
	private final SocketClient client = new SocketClient();
	private Product productInfo;
	private long licenseId;
	private long imprintId;
	private String coUserName = System.getProperty("user.name");
	private String coHostName = SocketClient.getLocalHostName();
	private boolean reAcquireable;
	private int borrowingType;
	private long borrowingLimit;
	private long borrowedUntil;
	private int errorCode;

	public DirectNetworkedLicense(Product product)
	{
		setProductInfo(product);
	}

	@Override
	public void setLicenseId(long licenseId)
	{
		this.licenseId = licenseId;
	}

	@Override
	public long getLicenseId()
	{
		return licenseId;
	}

	@Override
	public void setImprintId(long imprintId)
	{
		this.imprintId = imprintId;
	}

	@Override
	public synchronized void setProductInfo(Product pi)
	{
		productInfo = pi;
		client.setProduct(pi);
	}

	@Override
	public Product getProductInfo()
	{
		return productInfo;
	}

	@Override
	public int refresh(Product pi)
	{
		setProductInfo(pi);
		return 0;
	}

	@Override
	public void setHost(String host)
	{
		if (host != null)
		{
			client.setHost(host);
		}
	}

	@Override
	public void setPort(int port)
	{
		client.setPort(port);
	}

	@Override
	public void setBackup(String host, int port)
	{
		client.setBackup(host, port);
	}

	@Override
	public synchronized void setCoUserName(String name)
	{
		coUserName = name;
	}

	@Override
	public synchronized void setCoHostName(String name)
	{
		coHostName = name;
	}

	@Override
	public synchronized String getCoUserName()
	{
		return coUserName;
	}

	@Override
	public synchronized String getCoHostName()
	{
		return coHostName;
	}

	@Override
	public void setReAcquireable(boolean ra)
	{
		reAcquireable = ra;
	}

	@Override
	public boolean isReAcquireable()
	{
		return reAcquireable;
	}

	private String request(String verb)
	{
		return verb + '\t' + productInfo.getProductId() + '\t' + productInfo.getSkuId() + '\t'
				+ productInfo.getSerialNo() + '\t' + coUserName + '\t' + coHostName + '\t' + imprintId;
	}

	@Override
	public synchronized int checkout()
	{
		return send(request("CHECKOUT"));
	}

	@Override
	public synchronized int borrow(long duration, String user)
	{
		if (user != null)
		{
			coUserName = user;
		}
		return send(request("BORROW") + '\t' + duration);
	}

	@Override
	public int borrow(long duration)
	{
		return borrow(duration, null);
	}

	@Override
	public synchronized int heartbeat()
	{
		return licenseId == 0 ? checkout() : send("HEARTBEAT\t" + licenseId);
	}

	@Override
	public synchronized int checkin()
	{
		int rc = licenseId == 0 ? 0 : send("CHECKIN\t" + licenseId);
		licenseId = 0;
		borrowedUntil = 0;
		client.disconnect();
		return rc;
	}

	/**
	 * Sends the request (SocketClient connects, or reconnects once, as needed)
	 * and reads the answer.
	 */
	private int send(String request)
	{
		int rc = client.sendRequest(request);
		if (rc == 0)
		{
			rc = 7;
			String[] words = client.getResponse().split("\t");
			try
			{
				if (words[0].equals("ERR") && words.length == 2)
				{
					int code = Integer.parseInt(words[1]);
					rc = code > 0 && code <= 21 ? code : 7;
				}
				else if (words[0].equals("OK") && words.length == 5)
				{
					licenseId = Long.parseLong(words[1]);
					borrowingType = Integer.parseInt(words[2]);
					borrowingLimit = Long.parseLong(words[3]);
					borrowedUntil = System.currentTimeMillis() + Long.parseLong(words[4]);
					rc = 0;
				}
			}
			catch (NumberFormatException e)
			{
				// a bad answer: 7
			}
		}
		errorCode = rc;
		return rc;
	}

	@Override
	public int getBorrowingType()
	{
		return borrowingType;
	}

	@Override
	public long getBorrowingLimit()
	{
		return borrowingLimit;
	}

	@Override
	public long getBorrowingLeft()
	{
		return Math.max(0, borrowedUntil - System.currentTimeMillis());
	}

	@Override
	public int getErrorCode()
	{
		return errorCode;
	}

	@Override
	public String getErrorMessage()
	{
		return LicenseFactory.getMessage(errorCode);
	}

	@Override
	public void fireEvent(int state, int errorCode)
	{
	}
}

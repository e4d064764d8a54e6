/*
 * Manages one product's license on a FLEX server. checkout builds the feature name, picks a server
 * (a license file path set by HooksImpl, or port@host), creates a FLEX License once and checks out
 * one seat. heartbeat retries the checkout while nothing is checked out, and otherwise pings
 * through HeartbeatConnectionData. Failures are kept either as the last FlexlmException or as the
 * last heartbeat code, and getErrorCode and getErrorMessage turn them into shared return codes and
 * text. Listener, borrowing-info, license id and backup calls do nothing or return fixed values.
 */
package com.tormevo.sanctuary.el.flexlm;

import com.tormevo.sanctuary.c8.INetworkedLicenseChangeListener;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.license.LicenseFactory;
import com.tormevo.sanctuary.el.net.SocketClient;
import com.tormevo.sanctuary.el.resources.ErrorMessageBundle;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

import java.util.ResourceBundle;

/**
 * flexネットワーク版　ライセンスを実際に管理するクラス
 *
 */
public class FlexNetworkedLicense implements NetworkedLicense
{
	public static final String LICENSE_FILE_NAME = "license.dat";
	public static final String FILEPATH_ATTRIBUTE = "flex_filepath";
	
	private boolean checkedOut = false;
	private int lastErrorCode;
	private FlexlmException lastException;
	private OrderedProductInfo productInfo;
	private String coUserName;
	private String coHostName;
	private String host;
	private int port;
	
	private HeartbeatConnectionData connectionData;
	
	private FeatureSpecifier featureSpecifier;
	
	private License license;
	
	/**
	 * The bundle is shared by all instances, so getErrorMessage locks on it while reading.
	 */
	private static ErrorMessageBundle errorMessages = 
		(ErrorMessageBundle) ResourceBundle.getBundle("com.tormevo." +
			"sanctuary.el.flexlm.ErrorMsgResource");

	/**
	 * コンストラクタ
	 *
	 * @param pi
	 *            プロダクト情報
	 */
	public FlexNetworkedLicense(Product pi)
	{
		// The cast in setProductInfo means pi must be an OrderedProductInfo.
		setProductInfo(pi);
		
		// Defaults to the OS login name until setCoUserName overrides it.
		coUserName = System.getProperty("user.name");
	}

	/**
	 * Listeners are not stored; the call reports success anyway.
	 */
	public boolean addListener(INetworkedLicenseChangeListener l)
	{
		return true;
	}

	public void removeListener(INetworkedLicenseChangeListener l)
	{
	}

	@Override
	public void setLicenseId(long licenseId)
	{
	}

	@Override
	public long getLicenseId()
	{
		return 0;
	}
	
	@Override
	public void setImprintId(long imprintId) {
	}

	/**
	 * プロダクトインフォ(ProductInfo)のセッター
	 *
	 * @param pi
	 *            利用するプロダクトのProductInfo
	 */
	@Override
	public synchronized void setProductInfo(Product pi)
	{
		productInfo = (OrderedProductInfo)pi;
	}

	/**
	 * プロダクトインフォ(Product)のゲッター
	 *
	 * @return 自身のProductInfo Product Productインスタンス
	 */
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
	public void setHost(String h)
	{
		host = h;
	}

	@Override
	public void setPort(int p)
	{
		port = p;
	}

	@Override
	public void setBackup(String h, int p)
	{}

	/**
	 * FLEXのエラーコードを共通の戻り値に変換する
	 */
	private int translateErrorCode(int errorCode)
	{
		int rc = 0;

		// Groups FLEX major codes into the shared return codes, and any code not listed maps to
		// 12. For example, -15 gives 4 and -999 gives 12. Case 4 is the only positive code listed.
		switch (errorCode)
		{
			case 0: rc = 0; break;

			case -1:
			case -2:
			case -8:
			case -11:
			case -13:
			case -30:
			case -77:
			case -82:
			case -114:
			case -500:
			case -501:				
			case -502:
			case -503:
			case -504:
			case -505:				
			case -507:
			case -508:
			case -509:				
			case -510:								
			case -516:
			case -526:
			{
				rc = 1;
				break;
			}
			
			case -4 : 
			case -24 : 
			case -26 : 
			case -31 : 
			case -35 : 
			case -37: 
			case -511 : 
			case -523 : 
			{
				rc = 3;
				break;
			}
			
			case -17:
			case -22:
			{
				rc = 6;
				break;
			}
			
			case -14:
			case -9:
			{
				rc = 8;
				break;
			}
			
			case -12:
			case -16:
			case -61:
			{
				rc = 7;
				break;
			}

			case -3:
			case -5:
			case -10:
			case -18:
			case -21:
			case -25:
			case -33:
			case -87:
			{
				rc = 2;
				break;
			}
			
			case -50:
			{
				rc = 5;
				break;
			}
			
			case 4:
			case -7:
			case -15:
			case -20:
			case -23:
			case -36:
			case -52:
			case -57:
			case -59:
			case -60:
			{
				rc = 4;
				break;
			}
			
			case -38:
			case -39:
			case -84:
			{
				rc = 9;
				break;
			}
			
			default:		
				rc = 12;
				break;
		}
		return rc;
	}

	@Override
	public synchronized void setCoUserName(String s)
	{
		coUserName = s;
	}

	@Override
	public synchronized void setCoHostName(String s)
	{
		coHostName = s;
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
	}

	@Override
	public boolean isReAcquireable()
	{
		return false;
	}

	@Override
	public synchronized int checkout()
	{
		int rc = 0;
		String serverName;
		
		String product = productInfo.getProduct();
		String version = productInfo.getVersion();
		// Without both a product and a version no feature can be specified, so 4 is returned
		// without contacting the server.
		if (product == null || product.length() == 0
			|| version == null || version.length() == 0)
		{
			rc = 4;
		}
		else
		{
			// The feature name is the product plus _sku when a SKU exists, so product abc with SKU
			// pro gives abc_pro.
			StringBuffer feature = new StringBuffer(product);
			String sku = productInfo.getSku();
			if (sku != null)
			{
				feature.append('_').append(sku);
			}
			
			// HooksImpl sets this attribute when license.dat exists, and the file path then
			// replaces the port@host server string.
			String licenseFilePath = productInfo.getCustomAttributeValue(FILEPATH_ATTRIBUTE);
			if (licenseFilePath == null) {

				// adding port
				StringBuffer sb = new StringBuffer();
				// A port of 0 or less is omitted. Port 27000 with host srv gives 27000@srv, while
				// no port and no host give @localhost.
				if(port > 0) {
					sb.append(port);
				}
				//adding host (or localhost)
				sb.append('@').append((host != null) ? host : "localhost");

				serverName = sb.toString();
			} else {
				serverName = licenseFilePath;
			}
			
			// Any seat held by an earlier License is released before checking out again; a failure
			// here is only recorded and does not change rc.
			if (license != null)
			{
				try
				{
					license.checkin();
				}
				catch (FlexlmException fe)
				{
					recordException(fe);
				}	
			}
			
			// The License is created once and reused on later calls, so the feature, version and
			// server captured here stay in effect for later checkouts.
			if (license == null)
			{
				try
				{
					connectionData = new HeartbeatConnectionData(coUserName, 
							coHostName);

					featureSpecifier = new FeatureSpecifier(feature.toString(), 
						version);
						
					
					license = new License(featureSpecifier, serverName, 
						new DefaultVendorInfo(), connectionData);

					license.setQueueMode(0);
				}
				catch (FlexlmException fe)
				{
					// A nonzero rc skips the checkout below. If the translated code were 0, the
					// null license would throw and the generic catch would return 12.
					rc = recordException(fe);
				}	
			}

			try
			{
				// One seat is requested. Setting checkedOut is what lets heartbeat ping instead of
				// checking out again.
				if (rc == 0 && license.checkout(1))
				{
					checkedOut = true;
				}
			}
			catch (FlexlmException fe)
			{
				rc = recordException(fe);
			}
			catch (Exception e)
			{
				// Any failure that is not a FlexlmException gives 12 and is not recorded.
				rc = 12;
			}
		}	
		return rc;
	}

	@Override
	public int borrow(long duration, String user)
	{
		// Borrowing is handled as a plain checkout; duration and user are ignored.
		return checkout();
	}

	@Override
	public synchronized int borrow(long duration)
	{
		return checkout();
	}

	@Override
	public synchronized int heartbeat()
	{
		int rc;
		
		// Until a checkout succeeds, each heartbeat retries the checkout.
		if (!checkedOut)
		{
			rc = checkout();
		}
		else
		{
			try
			{
				rc = connectionData.sendHeartbeat();
								
				if (rc != 0)
				{
					// Any nonzero heartbeat result is reported as 4. It is kept so that
					// getErrorCode can return it when no exception is recorded.
					rc = 4;
				}
				lastErrorCode = rc;
			}
			catch (Exception e)
			{
				rc = 12;
			}
		}		

		return rc;
	}

	@Override
	public synchronized int checkin()
	{
		// Checkin errors are swallowed. The instance is marked released and the recorded exception
		// is cleared either way, so getErrorCode falls back to lastErrorCode.
		if (checkedOut && license != null)
		{
			try
			{
				license.checkin();
			}
			catch (Exception e)
			{
			}
		}
		lastException = null;
		checkedOut = false;
		return 0;
	}

	@Override
	public int getBorrowingType()
	{
		return 0;
	}

	@Override
	public long getBorrowingLimit()
	{
		return 0;
	}

	@Override
	public long getBorrowingLeft()
	{
		return 0;
	}

	/**
	 * Stores the exception and returns its translated code, so callers set rc and the later error
	 * queries in one step.
	 */
	private int recordException(FlexlmException fe)
	{
		lastException = fe;
		return getErrorCode();
	}

	@Override
	public int getErrorCode()
	{
		// A recorded exception takes precedence over the heartbeat code.
		if (lastException != null)
		{
			return translateErrorCode(lastException.getMajor());
		}
		return lastErrorCode;
	}

	/**
	 * エラーメッセージを取得します。また、flex特有のエラーコードを2つ表示します。 
	 * エラーメッセージ(@ホストや通信ポート番号,usernameやhost名,major,minor) 
	 * @return エラーメッセージ
	 */
	@Override
	public String getErrorMessage()
	{
		String message = null;
		int major = 0;
		int minor = 0;
		int messageNumber = -1;
		
		if (lastException != null)
		{
			major = lastException.getMajor();
			minor = lastException.getMinor();
		}
		else
		{
			// Without an exception, the stored shared code is used as both major and minor.
			major = minor = lastErrorCode;
		}
		
		// The bundle is indexed by the negated major code, so major -15 looks up entry 15.
		messageNumber = major * -1;
				
		synchronized (errorMessages)
		{
			message = errorMessages.getString(messageNumber);
		}
		
		if (message != null)
		{
			message = message.trim();
		}
		
		// message has nothing to say
		if (message == null)
		{
			// With no FLEX text, the shared message for the translated code is used.
			message = LicenseFactory.getMessage(translateErrorCode(major));
		}
		else
		{
			String commonMessage = LicenseFactory.getMessage(translateErrorCode(major)).trim();
			
			// When the FLEX text differs from the shared message, ignoring case, both are shown;
			// otherwise only the FLEX text remains.
			if (!commonMessage.toLowerCase().equals(message.toLowerCase()))
			{
				// message is rich
				message = commonMessage + " [ FLEX Message : " + message + " ]";
			}
		}
		
		// Context goes before the codes. Host srv, port 27000, user u1 and co-host pc1 give
		// text(srv:27000,u1@pc1,-15,10).
		StringBuilder hostInfoBuilder = new StringBuilder();
		
		if(host != null) {
			hostInfoBuilder.append(host);
			if(port > 0) {
				hostInfoBuilder.append(":").append(port);
			}
			hostInfoBuilder.append(",");
		}
		
		// A missing co-host name is replaced by the local host name, and a missing user name
		// leaves the part before @ empty.
		if (coUserName!= null || coHostName != null) {
			hostInfoBuilder
				.append(coUserName != null ? coUserName : "")
				.append("@")
				.append(coHostName != null ? coHostName : SocketClient.getLocalHostName())
				.append(",");
		}
		
		// finally appending exception major-minor side.
		return message + "(" + hostInfoBuilder  + major + "," + minor+ ")";
	}
	
	public void clearListeners() {}

	@Override
	public void fireEvent(final int state, final int errorCode) {}

	public void resetBorrowingInfo() {}
}

package com.tormevo.sanctuary.license;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.el.direct.DirectNetworkedLicense;
import com.tormevo.sanctuary.el.flexlm.FlexNetworkedLicense;
import com.tormevo.sanctuary.el.resources.ErrorMessageBundle;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.srs.v8.common.ParamData;
import com.tormevo.sanctuary.util.Transformer;

import java.util.ResourceBundle;

/**
 * Factory that creates networked license objects for a product.
 */
public class LicenseFactory {

	public static final long DEFAULT_HEARTBEAT_MS = 60000L;

	public static final long DEFAULT_REMOTE_TIMEOUT_MS = 300000L;

	private static ErrorMessageBundle MESSAGES = (ErrorMessageBundle) ResourceBundle
			.getBundle("com.tormevo.sanctuary.license.LicenseResource");

	/**
	 * This class should not be instantiated
	 */
	private LicenseFactory() {
	}

	public static String getMessage(int errorCode) {
		String message = null;
		synchronized (MESSAGES) {
			message = MESSAGES.lookupMessage(errorCode);
		}
		return message;
	}
	
	public static NetworkedLicense createLicense(long imprintId, Product product, SanctLicenseManager manager)
			throws SanctException {

		if (product == null)
			return null;

		OrderedProductInfo localProduct = (OrderedProductInfo) product;
		if (localProduct.getBorrower() == null) {
			if ((manager != null) && (localProduct.getTermTypeId() == 7)) {
				((SlipManager) manager).loadBorrower(localProduct);
			}
			if (localProduct.getBorrower() == null) {
				return null;
			}
		}

		NetworkedLicense license = null;

		int lserverType = product.getLserverType();

		switch (lserverType) {
		case ParamData.SERVER_BELISE:
			license = new DirectNetworkedLicense(product);
			break;
		case ParamData.SERVER_FLEXLM:
			try {
				license = new FlexNetworkedLicense(product);
			} catch (NoClassDefFoundError e) {
				throw new SanctException("Unable to load FLEXlm library");
			}
			break;
		}

		if (license != null) {
			String serverHost = product.getCustomAttributeValue("sip");
			int serverPort = Transformer.parseInt(product.getCustomAttributeValue("sprt"));

			String backupHost = product.getCustomAttributeValue("bsip");
			int backupPort = Transformer.parseInt(product.getCustomAttributeValue("bsprt"));

			if (backupPort <= 0) {
				backupPort = serverPort;
			}

			license.setHost(serverHost);
			license.setPort(serverPort);
			license.setBackup(backupHost, backupPort);

			license.setImprintId(imprintId);
		}

		return license;
	}

	public static NetworkedLicense createHeartbeatLicense(long imprintId, Product product, SanctLicenseManager manager,
			LicenseEventListener lel, boolean deferred) throws SanctException {

		if ((product == null) || (lel == null)) {
			return null;
		}

		NetworkedLicense license = createLicense(imprintId, product, manager);
		if (license != null) {
			long remoteTimeout = Transformer.parseLong(product.getCustomAttributeValue("rmtm"),
					DEFAULT_REMOTE_TIMEOUT_MS);
			long heartbeatInterval = Transformer.parseLong(product.getCustomAttributeValue("hbeat"),
					DEFAULT_HEARTBEAT_MS);

			license = new NetworkedLicenseWrapper(license, lel, deferred, remoteTimeout, heartbeatInterval);

		}
		return license;
	}


	public static NetworkedLicense createHeartbeatLicense(long imprintId, Product product, SanctLicenseManager manager,
			LicenseEventListener lel) throws SanctException {
		return createHeartbeatLicense(imprintId, product, manager, lel, false);
	}
}

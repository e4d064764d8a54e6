package com.tormevo.sanctuary.c8;

import java.io.File;

/**
 * Main licensing API: the store of serial numbers, product licenses and slips, registrant data and session id.
 */
public interface SanctLicenseManager
{
	Product getProductInfo(int productId, int skuId);

	Product[] getProductInfoSet();

	Product[] getProductInfoSet(String serialNo);

	Product[] getProductInfoSet(String id, boolean flag);

	Product[] getProductInfoSet(int productId, boolean flag);

	Product[] getProductInfoSet(ILicenseFilter filter);

	Product[] getTempProductInfoSet();

	Product[] getTempProductInfoSet(int productId, int skuId, boolean flag);

	Product[] getAddOnProductInfoSet(int productId, int skuId, boolean flag);

	Product getAddOnProductInfo(String serialNo);

	int getProductInfoCount(boolean flag);

	SerialNumber[] getSerialSet();

	SerialNumber[] getRegisteredSerialSet();

	SerialNumber[] getUnregisteredSerialSet();

	String getUnregisteredSerial(int productId, int skuId);

	boolean isRegistered(SerialNumber serial);

	boolean anyUnregistered();

	SerialNumber putSerial(String serialNo);

	SerialNumber putSerial(String serialNo, boolean flag);

	void removeSerial(String serialNo);

	void removeSerial(String serialNo, boolean flag);

	void removeProductInfo(Product product, boolean flag);

	int getSerialError(String serialNo);

	boolean isActive(Product product);

	void importSlip(File slipFile, boolean flag) throws SanctException;

	void importSlip(String signedSlip, boolean flag) throws SanctException;

	void importSlip(LicensePackage slip, boolean flag) throws SanctException;

	boolean importAddOn(File slipFile) throws SanctException;

	void importAllAddOns();

	void writeSlipToFile(LicensePackage slip) throws SanctException;

	void synch() throws SanctException;

	void clear();

	void load() throws SanctException;

	int getSessionId();

	File getRootDir();

	String getHostName();

	boolean isNodeLocked();

	Registrant getUserInfo();

	void setUserInfo(Registrant info);

	void addListener(IProductChangeListener listener);

	void removeListener(IProductChangeListener listener);
}

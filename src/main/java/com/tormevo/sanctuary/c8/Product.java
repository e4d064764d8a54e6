package com.tormevo.sanctuary.c8;

/**
 * Public view of one licensed product entry (standard and custom attributes, term, days left, networked-license link).
 */
public interface Product
{
	String getProduct();

	String getVersion();

	String getSku();

	int getProductId();

	String getProductIdLabel();

	int getSkuId();

	String getSkuLabel();

	int getHostProductId();

	int getHostSkuId();

	String getRandomKey();

	String getPlatformName();

	boolean isTerm();

	boolean isTrial();

	boolean isPermanent();

	int getTermTypeId();

	String getTermTypeLabel();

	boolean isUpdateable();

	void setLastUpdateTime(long lastUpdateTime);

	long getMaintenanceExpiration();

	String getCurrentUpdateLevel();

	boolean isESlip();

	int getESlipRenewalDays();

	String getNonCommercialLabel();

	long getDateCreated();

	int getDaysLeft();

	NetworkedLicense getLicense();

	void setLicense(NetworkedLicense license);

	long getBorrowedMillisLeft();

	void setLserverStatus(int status);

	int getLserverType();

	boolean isBeliseInfo();

	boolean isFlexlmInfo();

	boolean isEnterpriseInfo();

	int getLicenseType();

	boolean isTemporary();

	boolean isNaggy();

	boolean isEnabled();

	void setEnabled(boolean value);

	boolean isExportable();

	String getSerialNo();

	String getStandardAttributeValue(String key);

	String getCustomAttributeValue(String key);

	String[] getStandardKeys();

	boolean descendantOf(Product pInfo);

	boolean isEnterpriseInfoExactDate();
}

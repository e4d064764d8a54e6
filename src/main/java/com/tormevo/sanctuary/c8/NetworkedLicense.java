package com.tormevo.sanctuary.c8;

/**
 * A license obtained from a license server (checkout, borrow, heartbeat, checkin).
 */
public interface NetworkedLicense
{
	void setLicenseId(long licenseId);

	long getLicenseId();

	void setImprintId(long imprintId);

	void setProductInfo(Product pi);

	Product getProductInfo();

	int refresh(Product pi);

	void setHost(String host);

	void setPort(int port);

	void setBackup(String host, int port);

	void setCoUserName(String name);

	void setCoHostName(String name);

	String getCoUserName();

	String getCoHostName();

	void setReAcquireable(boolean ra);

	boolean isReAcquireable();

	int checkout();

	int borrow(long duration, String coUserName);

	int borrow(long expiresAt);

	int heartbeat();

	int checkin();

	int getBorrowingType();

	long getBorrowingLimit();

	long getBorrowingLeft();

	int getErrorCode();

	String getErrorMessage();

	void fireEvent(int state, int errorCode);
}

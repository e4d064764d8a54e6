package com.tormevo.sanctuary.c8;

/**
 * A product serial number and the flags decoded from it.
 */
public interface SerialNumber
{
	String getSerial();

	int getHostProductId();

	int getHostSkuId();

	boolean isTrial();

	boolean isPreassigned();
}

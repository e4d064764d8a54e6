package com.tormevo.sanctuary.c8;

/**
 * Update preferences that can override a product's update attributes (held by OrderedProductInfo).
 */
public interface ILicenseUpdatePreferences
{
	long getLastUpdate();

	long getUpdateLicenseCheckInterval();
}

package com.tormevo.sanctuary.c8;

/**
 * Product filter passed to SanctLicenseManager.getProductInfoSet(ILicenseFilter).
 */
public interface ILicenseFilter
{
	boolean accept(Product product);
}

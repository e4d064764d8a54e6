package com.tormevo.sanctuary.c8;

import java.util.Collection;

/**
 * Which products need e-slip renewal.
 */
public interface ILicenseRenewalState
{
	SanctLicenseManager getLicenseManager();

	Collection<IESlipRenewalProfile> getLicenseRenewalProfiles();

	Collection<Product> getRenewableProducts();
}

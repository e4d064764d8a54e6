package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.ESlipRenewalResponse;

import java.util.Collection;

/**
 * E-slip renewal response: renewed licenses and errors.
 */
public interface IESlipRenewalResponse
{
	void addError(IESlipRenewalError error);

	IESlipRenewalError getError(String licenseIdentifier);

	Collection<IESlipRenewalLicense> getLicenses();

	void setRequest(IESlipRenewalRequest request);


	/**
	 * Creates e-slip renewal responses.
	 */
	public static class ESlipRenewalResponseFactory
	{
		public static IESlipRenewalResponse newESlipRenewalResponse() throws SanctException
		{
			return new ESlipRenewalResponse();
		}

		public static IESlipRenewalResponse newESlipRenewalResponse(String encodedResponse) throws SanctException
		{
			return new ESlipRenewalResponse(encodedResponse);
		}
	}
}

package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.ESlipRenewalProfile;

/**
 * Per-suite profile in an e-slip renewal request.
 */
public interface IESlipRenewalProfile
{
	String getSuiteIdentifier();

	boolean isTemporary();

	int getDaysLeft();

	String getFileName();

	String toSerializationString();


	/**
	 * Creates e-slip renewal profiles.
	 */
	public static class ESlipRenewalProfileFactory
	{
		public static IESlipRenewalProfile newProfile(String serialized) throws SanctException
		{
			ESlipRenewalProfile profile = new ESlipRenewalProfile();
			profile.parse(serialized);
			return profile;
		}
	}
}

package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.SanctLicenseUpdateRequestProfile;

/**
 * Per-serial profile inside a license-update request (7 fields joined by ":_:").
 */
public interface ILicenseUpdateRequestProfile
{
	String getSuiteIdentifier();

	void setUpdateId(int updateId);

	void setCurrentUpdateLevel(String level);


	/**
	 * Creates the profiles of a license update request.
	 */
	public static class LicenseUpdateRequestProfileFactory
	{
		public static ILicenseUpdateRequestProfile newProfile(String suiteIdentifier, String contactId,
				long maintenanceExpiration, int licenseType, long licenseCreationTime, String currentUpdateLevel,
				int strategy) throws SanctException
		{
			SanctLicenseUpdateRequestProfile profile = new SanctLicenseUpdateRequestProfile();
			profile.setSuiteIdentifier(suiteIdentifier);
			profile.setContactId(contactId);
			profile.setMaintenanceExpiration(maintenanceExpiration);
			profile.setLicenseType(licenseType);
			profile.setLicenseCreationTime(licenseCreationTime);
			profile.setCurrentUpdateLevel(currentUpdateLevel);
			profile.setStrategy(strategy);
			return profile;
		}

		public static ILicenseUpdateRequestProfile newProfile(String serialized) throws SanctException
		{
			SanctLicenseUpdateRequestProfile profile = new SanctLicenseUpdateRequestProfile();
			profile.parse(serialized);
			return profile;
		}
	}
}

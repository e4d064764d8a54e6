package com.tormevo.sanctuary.c8;

import java.io.File;

/**
 * State shared by the registration wizard pages.
 */
public interface SanctLicenseState
{
	void shutDown();

	void setRegistrationMethod(int method);

	void setExistingMember(boolean existingMember);

	String getSummary(int reason, boolean includeNonWorkedSerials);

	File getListFile(String baseName);
}

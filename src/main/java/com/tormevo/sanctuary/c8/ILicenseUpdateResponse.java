package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.SanctLicenseUpdateResponse;

/**
 * Response of the license update service: sessions, updated licenses, errors, security token, and the request it answers.
 */
public interface ILicenseUpdateResponse
{
	void addError(ILicenseUpdateError error);

	ILicenseUpdateError getError(String licenseIdentifier);

	void linkRequest(ILicenseUpdateRequest request);

	ILicenseUpdateRequest getLinkedRequest();

	String getSecurityToken();

	ILicenseUpdateSession getSession(String licenseIdentifier);

	ILicenseUpdateLicense[] getLicenses();


	/**
	 * Creates license update responses.
	 */
	public static class LicenseUpdateResponseFactory
	{
		public static ILicenseUpdateResponse newLicenseUpdateResponse() throws SanctException
		{
			return new SanctLicenseUpdateResponse();
		}

		public static ILicenseUpdateResponse newLicenseUpdateResponse(String encodedResponse) throws SanctException
		{
			return new SanctLicenseUpdateResponse(encodedResponse);
		}
	}
}

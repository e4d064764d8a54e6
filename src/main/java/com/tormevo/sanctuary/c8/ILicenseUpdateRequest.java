package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.SanctLicenseUpdateRequest;

/**
 * License-update request sent to the update service; marshalled with PropertiesEncoderDecoder.encode(request), hence extends IPropertiesMarshaller.
 */
public interface ILicenseUpdateRequest extends IPropertiesMarshaller
{
	void addProfile(ILicenseUpdateRequestProfile profile);

	void removeProfile(ILicenseUpdateRequestProfile profile);

	ILicenseUpdateRequestProfile[] getProfiles();

	void setRegistrationKey(long key);

	void setSecurityToken(String token);


	/**
	 * Creates license update requests.
	 */
	public static class LicenseUpdateRequestFactory
	{
		public static ILicenseUpdateRequest newRequest(String registrationMethod, int sessionId,
				ILicenseUpdateRequestProfile profile) throws SanctException
		{
			SanctLicenseUpdateRequest request = new SanctLicenseUpdateRequest();
			request.setRegistrationMethod(registrationMethod);
			request.setRegistrationKey(sessionId);
			request.addProfile(profile);
			return request;
		}
	}
}

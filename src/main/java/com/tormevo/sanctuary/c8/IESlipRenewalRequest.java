package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.lm.mgr.ESlipRenewalRequest;
import java.util.Collection;

/**
 * E-slip renewal request; marshalled with PropertiesEncoderDecoder.encode, hence extends IPropertiesMarshaller.
 */
public interface IESlipRenewalRequest extends IPropertiesMarshaller
{
	int getErrorCode();


	/**
	 * Creates e-slip renewal requests.
	 */
	public static class LicenseUpdateRequestFactory
	{
		public static IESlipRenewalRequest newRequest(String registrationMethod, int sessionId,
				Collection<IESlipRenewalProfile> profiles)
		{
			ESlipRenewalRequest request = new ESlipRenewalRequest();
			request.setRegistrationMethod(registrationMethod);
			request.setRegistrationKey(sessionId);
			for (IESlipRenewalProfile profile : profiles)
			{
				request.addProfile(profile);
			}
			return request;
		}
	}
}

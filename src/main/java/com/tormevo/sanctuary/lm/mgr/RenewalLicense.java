package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalLicense;
import com.tormevo.sanctuary.c8.SanctException;

/**
 * A renewed e-slip from the renewal service, stored as
 * "bits:_:suite:_:fileName" (the file name may be empty).
 */
public class RenewalLicense implements IESlipRenewalLicense
{
	private String licenseBits;
	private String suiteIdentifier;
	private String fileName;

	public RenewalLicense(String value) throws SanctException
	{
		String[] items = value == null ? new String[0] : value.split(ESlipRenewalProfile.DELIMITER, -1);
		if (items.length != 3)
		{
			throw new SanctException(Messages.getString("SanctLicenseUpdateLicense.UPDATE_ERROR_PARSING_RESPONSE"));
		}
		licenseBits = items[0];
		suiteIdentifier = items[1];
		fileName = items[2].length() == 0 ? null : items[2];
	}

	public String getLicenseBits()
	{
		return licenseBits;
	}

	public String getSuiteIdentifier()
	{
		return suiteIdentifier;
	}

	public String getFileName()
	{
		return fileName;
	}

	@Override
	public String toString()
	{
		String delimiter = ESlipRenewalProfile.DELIMITER;
		return licenseBits + delimiter + suiteIdentifier + delimiter + (fileName == null ? "" : fileName);
	}
}

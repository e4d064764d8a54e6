package com.tormevo.sanctuary.c8;

/**
 * Error entry of an update response.
 */
public interface ILicenseUpdateError
{
	int getLastErrorCode();

	String getLastErrorMessage();

	String getLicenseIdentifier();
}

package com.tormevo.sanctuary.c8;

/**
 * Update session returned per license.
 */
public interface ILicenseUpdateSession
{
	int getUpdateId();

	String getUpdateLevel();

	String getLicenseIdentifier();
}

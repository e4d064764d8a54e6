package com.tormevo.sanctuary.c8;

/**
 * Updated license in an update response.
 */
public interface ILicenseUpdateLicense
{
	String getLicenseBits();
}

package com.tormevo.sanctuary.c8;

/**
 * Renewed license returned by the e-slip renewal service.
 */
public interface IESlipRenewalLicense
{
	String getLicenseBits();

	String getSuiteIdentifier();

	String getFileName();
}

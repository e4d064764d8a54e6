package com.tormevo.sanctuary.c8;

/**
 * Error entry of a renewal response.
 */
public interface IESlipRenewalError
{
	String getLicenseIdentifier();
}

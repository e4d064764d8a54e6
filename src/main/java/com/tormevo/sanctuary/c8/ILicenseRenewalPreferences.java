package com.tormevo.sanctuary.c8;

/**
 * Timing of e-slip renewal.
 */
public interface ILicenseRenewalPreferences
{
}

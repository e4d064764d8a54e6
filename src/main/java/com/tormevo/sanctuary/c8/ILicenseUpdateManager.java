package com.tormevo.sanctuary.c8;

/**
 * Client of the license update service.
 */
public interface ILicenseUpdateManager
{
	String ERROR_NO_LICENSE_MANAGER = "No license manager";
}

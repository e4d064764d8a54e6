package com.tormevo.sanctuary.c8;

/**
 * Client that renews e-slip licenses.
 */
public interface IESlipRenewalClient
{
	String ERROR_NO_LICENSE_MANAGER = "No license manager";
}

package com.tormevo.sanctuary.c8;

/**
 * A license package (slip) that can be imported and written to a file.
 */
public interface LicensePackage
{
}

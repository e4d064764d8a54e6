package com.tormevo.sanctuary.srs.v8.common;

/**
 * A serial number and its key, as sent in a registration request.
 */
public class SerialEntry
{
	private final String serialNumber;

	private final String serialKey;

	public SerialEntry(String serialNumber, String serialKey)
	{
		this.serialNumber = serialNumber;
		this.serialKey = serialKey;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public String getSerialKey()
	{
		return serialKey;
	}
}

package com.tormevo.sanctuary.c8;

/**
 * Registration (user) data as key/value pairs.
 */
public interface Registrant
{
	String getValue(String key);

	void setValue(String key, String value);

	void setValue(String key, boolean value);

	boolean getBooleanValue(String key);

	String getUserId();

	String getEmail();

	String getPwd();

	String getFirstName();

	String getLastName();

	String getCompany();
}

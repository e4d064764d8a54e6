package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.Registrant;

import java.util.Properties;

/**
 * The registrant's data as key/value pairs (uid, em, pw, fn, ln, co, ...);
 * yes/no values are stored as "Yes" and "No".
 */
public class Registration implements Registrant
{
	private final Properties values;

	public Registration()
	{
		this(new Properties());
	}

	public Registration(Properties values)
	{
		this.values = values;
	}

	public Properties getProperties()
	{
		return values;
	}

	public String getValue(String key)
	{
		return values.getProperty(key);
	}

	public void setValue(String key, String value)
	{
		if (value == null)
		{
			values.remove(key);
		}
		else
		{
			values.setProperty(key, value);
		}
	}

	public void setValue(String key, boolean value)
	{
		setValue(key, value ? "Yes" : "No");
	}

	public boolean getBooleanValue(String key)
	{
		return "Yes".equalsIgnoreCase(getValue(key)) || "true".equalsIgnoreCase(getValue(key));
	}

	public String getUserId()
	{
		return getValue("uid");
	}

	public String getEmail()
	{
		return getValue("em");
	}

	public String getPwd()
	{
		return getValue("pw");
	}

	public String getFirstName()
	{
		return getValue("fn");
	}

	public String getLastName()
	{
		return getValue("ln");
	}

	public String getCompany()
	{
		return getValue("co");
	}
}

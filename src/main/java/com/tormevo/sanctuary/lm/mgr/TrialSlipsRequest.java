/*
 * Holds the five fields of a trial request and converts them to and from java.util.Properties.
 * fromProperties copies each key into its field through the setters, and toProperties writes back
 * only the fields that are non-null. A field that was unset therefore goes out as a missing key
 * and comes back as null.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IPropertiesMarshaller;

import java.util.Properties;

public class TrialSlipsRequest implements IPropertiesMarshaller
{
	private String username;

	private String email;

	private String password;

	private String language;

	private String sessionLock;

	public TrialSlipsRequest()
	{
	}

	/**
	 * The passwd argument is stored in the password field, which getPasswd and setPasswd expose.
	 */
	public TrialSlipsRequest(String username, String email, String passwd, String language, String sessionLock)
	{
		this.username = username;
		this.email = email;
		this.password = passwd;
		this.language = language;
		this.sessionLock = sessionLock;
	}

	public void fromProperties(Properties props)
	{
		setUsername(props.getProperty("username")); //$NON-NLS-1$
		setEmail(props.getProperty("email")); //$NON-NLS-1$
		setPasswd(props.getProperty("password")); //$NON-NLS-1$
		// The language is kept under the key "localization", not "language". toProperties writes
		// the same key, so the two methods must be changed together.
		setLanguage(props.getProperty("localization")); //$NON-NLS-1$
		setSessionLock(props.getProperty("sessionlock")); //$NON-NLS-1$
	}

	@Override
	public Properties toProperties()
	{
		Properties props = new Properties();
		// Properties cannot hold null values, so each field is written only when it is set. A
		// missing key reads back as null in fromProperties.
		if (getUsername() != null)
		{
			props.setProperty("username", getUsername()); //$NON-NLS-1$
		}
		if (getEmail() != null)
		{
			props.setProperty("email", getEmail()); //$NON-NLS-1$
		}
		if (getPasswd() != null)
		{
			props.setProperty("password", getPasswd()); //$NON-NLS-1$
		}
		if (getLanguage() != null)
		{
			props.setProperty("localization", getLanguage()); //$NON-NLS-1$
		}
		if (getSessionLock() != null)
		{
			props.setProperty("sessionlock", getSessionLock()); //$NON-NLS-1$
		}
		return props;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPasswd()
	{
		return password;
	}

	public void setPasswd(String password)
	{
		this.password = password;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getSessionLock()
	{
		return sessionLock;
	}

	public void setSessionLock(String sessionLock)
	{
		this.sessionLock = sessionLock;
	}

}

/*
 * Holds a license warning as a level plus a text message, a wrapped SanctException, or both; when
 * no message was given, getMessage takes the exception's localized message on first call and keeps
 * it in the message field.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctWarning;

public class LicenseWarning implements SanctWarning
{
	private SanctException exception;

	private String message;

	private int warningLevel;

	public LicenseWarning(String message, int warningLevel)
	{
		this.message = message;
		this.warningLevel = warningLevel;
	}

	public LicenseWarning(String message)
	{
		this.message = message;
		// The message-only form uses warning level 1.
		this.warningLevel = 1;
	}

	public LicenseWarning(SanctException e, int warningLevel)
	{
		this.exception = e;
		this.warningLevel = warningLevel;
	}

	public LicenseWarning(SanctException exception, String message, int warningLevel)
	{
		this.exception = exception;
		this.message = message;
		this.warningLevel = warningLevel;
	}

	public SanctException getException()
	{
		return exception;
	}

	public String getMessage()
	{
		if (message == null)
		{
			message = exception.getLocalizedMessage();
		}
		return message;
	}

	@Override
	public int getWarningLevel()
	{
		return warningLevel;
	}

}

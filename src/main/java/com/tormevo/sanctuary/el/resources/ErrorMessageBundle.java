package com.tormevo.sanctuary.el.resources;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * A resource bundle of error messages held as an array indexed by error
 * number.
 */
public abstract class ErrorMessageBundle extends ResourceBundle
{
	public abstract Object[] getContents();

	/**
	 * Message of an error code counted from 0, or null when there is none.
	 */
	public String lookupMessage(int errorCode)
	{
		Object[] contents = getContents();
		return errorCode >= 0 && errorCode < contents.length ? (String) contents[errorCode] : null;
	}

	/**
	 * Message number n counted from 1, or null when there is none or it is
	 * empty.
	 */
	public String getString(int n)
	{
		String message = lookupMessage(n - 1);
		return message == null || message.length() == 0 ? null : message;
	}

	@Override
	protected Object handleGetObject(String key)
	{
		return null;
	}

	@Override
	public Enumeration<String> getKeys()
	{
		return Collections.emptyEnumeration();
	}
}

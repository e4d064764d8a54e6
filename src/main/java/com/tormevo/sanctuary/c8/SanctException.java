package com.tormevo.sanctuary.c8;

/**
 * Checked exception of the licensing API. It carries either a message or a
 * numeric error code with optional arguments; the text of a code is the
 * message a subclass knows for it ({@link #getGreenMessage()}).
 */
public class SanctException extends Exception
{
	protected int code;

	private Object[] args;

	public SanctException(String message)
	{
		super(message);
	}

	public SanctException(int errorCode)
	{
		this(errorCode, null);
	}

	public SanctException(int errorCode, Object[] args)
	{
		super((String) null);
		this.code = errorCode;
		this.args = args;
	}

	public SanctException(int errorCode, Object[] args, boolean silent)
	{
		this(errorCode, args);
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * The user's text for the error code, or null when there is none; the
	 * slip exceptions read theirs from the license manager's bundle.
	 */
	public String getGreenMessage()
	{
		return null;
	}

	@Override
	public String getMessage()
	{
		String message = super.getMessage();
		if (message != null)
		{
			return message;
		}
		message = getGreenMessage();
		if (message == null)
		{
			message = "Error " + code;
		}
		if (args != null && args.length > 0 && !"".equals(args[0]))
		{
			message += " " + args[0];
		}
		return message;
	}
}

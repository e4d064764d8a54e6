package com.tormevo.sanctuary.srs.v8.common;

/**
 * A slip's signature is invalid or cannot be verified.
 */
public class VerificationException extends Exception
{
	public VerificationException(String message)
	{
		super(message);
	}
}

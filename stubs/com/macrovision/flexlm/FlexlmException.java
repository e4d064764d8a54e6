// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * A FLEXlm error: major is the (negative) FLEXlm error number.
 */
public class FlexlmException extends Exception
{
	private final int major;

	public FlexlmException(int major)
	{
		super("FLEXlm error " + major);
		this.major = major;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return 0;
	}
}

/*
 * Carries a trial response: an error code and message, an array of SignedSlip, a serial number
 * stored as passcode, and a flag saying whether a trial was requested before. fromProperties
 * parses these from Properties, and toProperties writes them back along with the marker "st"=6.
 * When the error code is nonzero, both methods stop after the error fields, so slips, passcode and
 * the flag are neither read nor written.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IPropertiesMarshaller;

import java.util.Properties;

public class TrialSlipsResponse implements IPropertiesMarshaller
{

	/**
	 * These defaults describe success until fromProperties or a setter replaces them.
	 */
	private int errorCode = 0;

	private String errorDesc = "Success."; //$NON-NLS-1$

	private SignedSlip slips[];

	private String passcode;

	private boolean trialRequestedBefore;

	public TrialSlipsResponse()
	{
	}

	public void fromProperties(Properties props)
	{
		String errorCode = props.getProperty("error"); //$NON-NLS-1$
		// A missing or blank "error" leaves errorCode unchanged. A non-numeric value throws
		// NumberFormatException to the caller, because this parse is outside the try block.
		if (errorCode != null && errorCode.trim().length() != 0)
		{
			setErrorCode(Integer.valueOf(errorCode.trim()).intValue());
		}

		// The message is assigned even when the key is absent, so errorDesc becomes null in that
		// case.
		setErrorDesc(props.getProperty("message")); //$NON-NLS-1$

		// On a nonzero error the method returns early, and slips, passcode and the flag keep their
		// previous values.
		if (this.errorCode != 0)
			return;

		//get slips
		try
		{
			// Given slipcount "2", the loop reads keys "slip(0)" and "slip(1)". A missing or
			// negative count throws, and the catch block turns that into error 99.
			int slipCount = Integer.valueOf(props.getProperty("slipcount")).intValue(); //$NON-NLS-1$
			slips = new SignedSlip[slipCount];
			for (int i = 0; i < slipCount; i++)
			{
				String slipKey = props.getProperty("slip(" + String.valueOf(i) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				slips[i] = new SignedSlip(slipKey);
			}
		}
		catch (Exception e)
		{
			// After this failure the method still goes on to read passcode and the flag.
			this.errorCode = 99;
			this.errorDesc = "Error while reading response"; //$NON-NLS-1$
		}

		passcode = props.getProperty("serialnumber"); //$NON-NLS-1$
		String trial_requested_before = props.getProperty("trial_requested_before"); //$NON-NLS-1$
		if (trial_requested_before != null)
		{
			// Boolean.valueOf returns true only for "true", ignoring case; any other text gives
			// false.
			trialRequestedBefore = Boolean.valueOf(trial_requested_before).booleanValue();
		}
	}

	//	marshall saved state
	@Override
	public Properties toProperties()
	{
		Properties props = new Properties();

		// marker of the response type
		props.setProperty("st", String.valueOf(6)); //$NON-NLS-1$

		// The error and message are always written, so a reader sees the status even when nothing
		// else is sent.
		props.setProperty("error", Integer.valueOf(getErrorCode()).toString()); //$NON-NLS-1$
		if (getErrorDesc() != null)
		{
			props.setProperty("message", getErrorDesc()); //$NON-NLS-1$
		}
		if (getErrorCode() != 0)
			return props;

		if (slips != null)
		{
			props.setProperty("slipcount", Integer.valueOf(slips.length).toString()); //$NON-NLS-1$
			for (int i = 0; i < slips.length; i++)
			{
				// The key format must match the "slip(i)" keys read in fromProperties. Each slip
				// is written with toString and read back by passing that string to the SignedSlip
				// constructor.
				props.setProperty("slip(" + i + ")", slips[i].toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			// A null slips array is written as count "0", which fromProperties reads back as an
			// empty array.
			props.setProperty("slipcount", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (passcode != null)
		{
			props.setProperty("serialnumber", passcode); //$NON-NLS-1$
		}
		// The flag is always written, whereas passcode is written only when it is non-null.
		props.setProperty("trial_requested_before", Boolean.valueOf(trialRequestedBefore).toString()); //$NON-NLS-1$

		return props;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getErrorDesc()
	{
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc)
	{
		this.errorDesc = errorDesc;
	}

	public SignedSlip[] getSlips()
	{
		return slips;
	}

	public void setSlips(SignedSlip[] slips)
	{
		this.slips = slips;
	}

	public String getPasscode()
	{
		return passcode;
	}

	public void setPasscode(String passCode)
	{
		this.passcode = passCode;
	}

	public boolean isTrialRequestedBefore()
	{
		return trialRequestedBefore;
	}

	public void setTrialRequestedBefore(boolean trialRequestedBefore)
	{
		this.trialRequestedBefore = trialRequestedBefore;
	}
}

/*
 * Describes a failed license renewal: error code, error message, license identifier and,
 * optionally, the exception behind it. The three text-bearing fields round-trip through one string
 * joined by ":_:", which parse splits and toString builds, and equals and hashCode compare that
 * string form. getLastErrorMessage decides from the code which text to show.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalError;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.util.Transformer;

public class RenewalError implements IESlipRenewalError
{
	private Exception lastException;

	private int lastErrorCode;

	private String lastErrorMessage;

	private String licenseIdentifier;

	public RenewalError(String input) throws SanctException
	{
		super();

		parse(input);

	}

	/**
	 * @param lastErrorMessage
	 * @param lastErrorCode
	 * @param licenseIdentifier
	 */
	public RenewalError(String lastErrorMessage, int lastErrorCode, String licenseIdentifier)
	{
		super();
		this.lastErrorMessage = lastErrorMessage;
		this.lastErrorCode = lastErrorCode;
		this.licenseIdentifier = licenseIdentifier;
	}

	/**
	 * 
	 * @param exception
	 * @param lastErrorMessage
	 * @param lastErrorCode
	 * @param licenseIdentifier
	 */
	public RenewalError(Exception exception, String lastErrorMessage, int lastErrorCode, String licenseIdentifier)
	{
		super();
		this.lastException = exception;
		this.lastErrorMessage = lastErrorMessage;
		this.lastErrorCode = lastErrorCode;
		this.licenseIdentifier = licenseIdentifier;
	}

	/**
	 * @return the lastErrorCode
	 */
	public int getLastErrorCode()
	{
		return lastErrorCode;
	}

	/**
	 * @return the lastErrorMessage
	 */
	public String getLastErrorMessage()
	{
		String errorMessage = null;
		// A code of zero or less skips every lookup and returns null.
		if ((lastErrorCode > 0))
		{
			// validate error message if the error code is bigger than 10000,
			// otherwise use the registration client's message for the code
			if (lastErrorCode >= 10000)
			{
				// Only for codes of 10000 and up is the stored message tried first, passed through
				// Checksum.verify; an empty result counts as no message.
				if (lastErrorMessage != null && lastErrorMessage.length() > 0)
				{
					// validate the stored message
					errorMessage = Checksum.verify(lastErrorMessage);
					if (errorMessage == null || errorMessage.length() <= 0)
					{
						errorMessage = null;
					}
				}

			}
			// Fallback order: the registration client's text for the code, then the stored message
			// through Checksum.verify, then the client's text for code 1, so some text is sought
			// even when the first two come back empty.
			if (errorMessage == null || errorMessage.length() <= 0)
			{
				errorMessage = RegistrationClient.errorMessageFor(lastErrorCode);
				if (errorMessage == null || errorMessage.length() == 0)
				{
					errorMessage = Checksum.verify(lastErrorMessage);

				}
				if (errorMessage == null || errorMessage.length() == 0)
				{
					errorMessage = RegistrationClient.errorMessageFor(1);
				}

			}
		}
		return errorMessage;
	}

	public String getSingleLineErrorMessage()
	{
		String multiLineErrorMessage = getLastErrorMessage();
		// The character class matches carriage return, line feed and also the '|' character, each
		// replaced by one space.
		return multiLineErrorMessage.replaceAll("[\r|\n]", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the lastException
	 */
	public Exception getLastException()
	{
		return lastException;
	}

	/**
	 * @return the licenseIdentifier
	 */
	@Override
	public String getLicenseIdentifier()
	{
		return licenseIdentifier;
	}

	/**
	 * @param lastErrorCode the lastErrorCode to set
	 */
	public void setLastErrorCode(int lastErrorCode)
	{
		this.lastErrorCode = lastErrorCode;
	}

	/**
	 * @param lastErrorMessage the lastErrorMessage to set
	 */
	public void setLastErrorMessage(String lastErrorMessage)
	{
		this.lastErrorMessage = lastErrorMessage;
	}

	/**
	 * @param lastException the lastException to set
	 */
	public void setLastException(Exception lastException)
	{
		this.lastException = lastException;
	}

	/**
	 * @param licenseIdentifier the licenseIdentifier to set
	 */
	public void setLicenseIdentifier(String licenseIdentifier)
	{
		this.licenseIdentifier = licenseIdentifier;
	}

	public void parse(String input) throws SanctException
	{
		// Expects exactly message, code and identifier, as toString writes them; split drops
		// trailing empty strings, so "msg:_:5:_:" with an empty identifier yields two parts and is
		// rejected, and a message containing ":_:" yields too many.
		String[] split = input.split(":_:"); //$NON-NLS-1$
		if (split.length != 3)
		{
			throw new SanctException(Messages.getString("SanctLicenseUpdateError.UPDATE_ERROR_RESPONSE_NOT_PARSABLE"));
		}
		lastErrorMessage = split[0];
		this.lastErrorCode = Transformer.parseInt(split[1], 0);
		licenseIdentifier = split[2];

	}

	@Override
	public int hashCode()
	{
		// Derived from toString to agree with equals; two errors with the same message, code and
		// identifier are equal even when their exceptions differ.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null)
		{
			if (obj instanceof RenewalError)
			{
				RenewalError other = (RenewalError) obj;
				return other.toString().equals(this.toString());
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		// Null fields are appended as the text "null", which parse would later read back as that
		// literal text.
		StringBuffer sb = new StringBuffer();
		sb.append(lastErrorMessage);
		sb.append(":_:"); //$NON-NLS-1$
		sb.append(lastErrorCode);
		sb.append(":_:"); //$NON-NLS-1$
		sb.append(licenseIdentifier);
		return sb.toString();
	}

}

// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/**
 * A vendor's public key; the stand-in keeps nothing of it.
 */
public class FlexlmPublicKey implements PublicKey
{
	public FlexlmPublicKey(String vendorName, String hexKey)
	{
	}

	@Override
	public String getAlgorithm()
	{
		return "FLEXlm";
	}

	@Override
	public String getFormat()
	{
		return null;
	}

	@Override
	public byte[] getEncoded()
	{
		return null;
	}
}

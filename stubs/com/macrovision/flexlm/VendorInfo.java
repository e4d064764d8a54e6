// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

import java.security.PublicKey;

/**
 * The vendor's name and keys given to a License.
 */
public abstract class VendorInfo
{
	public VendorInfo() throws FlexlmException
	{
	}

	public abstract String getVendorName();

	public abstract PublicKey getPublicKey(int keyIndex);

	public abstract int[] getEncryptionSeeds();

	public abstract int[] getVendorKeys();

	public abstract int[] getCroKeys();

	public abstract int getDefaultStrength();
}

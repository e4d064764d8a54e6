/*
 * Gives the FLEX licensing library one vendor's fixed identity: a vendor name, a public key chosen
 * by key index, seed and key arrays of zeros, and a default strength of 4. The library builds it
 * with the no-argument constructor and then calls the overridden getters. No state is kept, and
 * each getter makes its value anew.
 */
package com.tormevo.sanctuary.el.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * ベンダー固有のキーを持つFLEX向けクラス
 * 
 */
public class DefaultVendorInfo extends VendorInfo implements FlexlmConstants
{
	/**
	 * コンストラクタ
	 * 
	 * @throws FlexlmException
	 *             FLEXのエラーが通知されたときに例外がスローされる
	 */
	public DefaultVendorInfo() throws FlexlmException
	{
		super();
	}

	@Override
	public String getVendorName()
	{
		return "embtcdgr";
	}

	@Override
	public PublicKey getPublicKey(int keyIndex)
	{
		// Only indices 2, 3 and 4 have a key, each built from the vendor name and a hex string
		// that gets longer as the index rises.
		switch(keyIndex)
		{
			case 2:
			{
				return new FlexlmPublicKey(	getVendorName(), "6894D95569176BE005C812A08A96464B");
			}
				
			case 3:
			{
				return new FlexlmPublicKey(getVendorName(), "679411CFE6DBEC01437122EE860F2DE96E09B2788E1A");
			}
				
			case 4:
			{
				return new FlexlmPublicKey(getVendorName(), "68CD94A985AC48CA9309B0F7F53A07E1FBF867296F2DB2128BE17F48601048");
			}
		}
		// Any other index, such as 1 or 5, returns null, so callers must handle a missing key.
		return null;
	}

	@Override
	public int[] getEncryptionSeeds()
	{
		// Each call builds a new array, so a caller that changes it does not change later results.
		int[] encryptionSeeds =
		{ 0, 0 };
		return encryptionSeeds;
	}

	@Override
	public int[] getVendorKeys()
	{
		int[] vendorKeys =
		{ 0, 0, 0, 0 };
		return vendorKeys;
	}

	@Override
	public int[] getCroKeys()
	{
		int[] croKeys =
		{ 0, 0 };
		return croKeys;
	}

	@Override
	public int getDefaultStrength()
	{
		// 4 is also the highest index that getPublicKey answers.
		return 4;
	}
}

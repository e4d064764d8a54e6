/*
 * Gives the FLEX licensing library a second, fixed vendor identity in the same form as
 * DefaultVendorInfo, with its own vendor name and its own three public keys. It also returns
 * zero-filled seed and key arrays and a default strength of 4. The getters keep no state and build
 * a new value on each call.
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
public class SecondaryVendorInfo extends VendorInfo implements FlexlmConstants
{
	/**
	 * コンストラクタ
	 * 
	 * @throws FlexlmException
	 *             FLEXのエラーが通知されたときに例外がスローされる
	 */
	public SecondaryVendorInfo() throws FlexlmException
	{
		super();
	}

	@Override
	public String getVendorName()
	{
		return "borland";
	}

	@Override
	public PublicKey getPublicKey(int keyIndex)
	{
		// Keys exist only for indices 2, 3 and 4, and each is built from this class's vendor name,
		// not the default vendor's.
		switch(keyIndex)
		{
			case 2:
			{
				return new FlexlmPublicKey(	getVendorName(), "65913518649863C60FDB6A7100CF5218");
			}
				
			case 3:
			{
				return new FlexlmPublicKey(getVendorName(), "6594C4B902D4AF2440403DD021D0097C1196709E9C2F");
			}
				
			case 4:
			{
				return new FlexlmPublicKey(getVendorName(), "64D94B25E97ADFD30F10C56F49F054E19DFEA80DD498A2DB7A518D747EA97C");
			}
		}
		// Any other index gives null, so a caller asking for index 1 or 5 gets no key.
		return null;
	}

	@Override
	public int[] getEncryptionSeeds()
	{
		// A fresh array is returned on each call, so changes made by a caller do not carry over.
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
		return 4;
	}
}

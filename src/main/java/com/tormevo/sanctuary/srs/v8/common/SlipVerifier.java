package com.tormevo.sanctuary.srs.v8.common;

import com.tormevo.sanctuary.lm.mgr.SignedSlip;

/**
 * Verifies a slip's signature with the keys {@link SignatureVerifier} holds.
 */
public class SlipVerifier
{
	public static boolean verifySignature(SignedSlip slip) throws VerificationException
	{
		return SignatureVerifier.verify(slip);
	}
}

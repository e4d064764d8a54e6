// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * Names a feature and its version.
 */
public class FeatureSpecifier
{
	public FeatureSpecifier(String feature, String version) throws FlexlmException
	{
	}
}

package com.tormevo.sanctuary.lm.mgr;

import java.io.File;

/**
 * Overrides the product info used by a SlipManager or for a license folder.
 */
public interface ProductInfoOverrider {
	
	public void overrideProductInfo(SlipManager manager, OrderedProductInfo info);

	public void overrideProductInfo(File userLicenseFolder, OrderedProductInfo info);

}

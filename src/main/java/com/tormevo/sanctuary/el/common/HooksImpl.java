/*
 * When a license.dat file exists in the slip directory, the ordered product is tagged to be served
 * through FLEX from that file; otherwise it is left untouched. The SlipManager overload only
 * resolves the directory and delegates to the File overload.
 */
package com.tormevo.sanctuary.el.common;

import com.tormevo.sanctuary.el.flexlm.FlexNetworkedLicense;
import com.tormevo.sanctuary.lm.mgr.OrderedProductInfo;
import com.tormevo.sanctuary.lm.mgr.ProductInfoOverrider;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.srs.v8.common.ParamData;

import java.io.File;

/**
 * license.dat が存在する場合に ProductInfo をカスタマイズするクラス。
 *
 */
public class HooksImpl implements ProductInfoOverrider
{
	public HooksImpl()
	{
	}

	@Override
	public void overrideProductInfo(SlipManager slipManager, OrderedProductInfo /* nullable */product)
	{
		File slipDirPath = slipManager.getDefaultDir();
		overrideProductInfo(slipDirPath, product);
	}

	@Override
	public void overrideProductInfo(File slipDirPath, OrderedProductInfo /* nullable */product)
	{
		// A null product is allowed and simply ignored.
		if (null == product)
		{
			return;
		}
		File license_dat = new File(slipDirPath,
				FlexNetworkedLicense.LICENSE_FILE_NAME);
		if (license_dat.exists())
		{
			product.setCustomAttribute("styp", Integer.toString(ParamData.SERVER_FLEXLM));
			// FlexNetworkedLicense.checkout uses this absolute path as its server name instead of
			// a port@host string.
			product.setCustomAttribute(FlexNetworkedLicense.FILEPATH_ATTRIBUTE,
					license_dat.getAbsolutePath());
			product.setTransient(true);
		}
	}
}

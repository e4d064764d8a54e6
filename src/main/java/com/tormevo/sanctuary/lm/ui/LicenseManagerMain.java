package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.LicenseStore;

import java.io.File;

/**
 * Starts the License Manager window on a license folder: the first argument,
 * else the default folder.
 */
public class LicenseManagerMain
{
	public static void main(String[] args) throws Exception
	{
		File folder = args.length > 0 ? new File(args[0]) : new LicenseStore(null, null, false).getDirectory();
		SlipManager lm = new SlipManager();
		lm.init(folder, folder, new File(folder, Data.CORRUPTED), new File(folder, Data.CORRUPTED + ".list"), 0);
		lm.load();
		new LicenseDialog(null, lm, 850, 475, 0, false, null, 15).setVisible(true);
		System.exit(0);
	}
}

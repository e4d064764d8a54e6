/*
 * Holds one process-wide license directory path in static fields. setLicenseDirectory stores a
 * path only after validateDirectory accepts it, and getLicenseDirectory returns null until such a
 * call succeeds.
 */
package com.tormevo.sanctuary.util;

import com.tormevo.sanctuary.lm.mgr.SlipException;

import java.io.File;

public class LicenseDirectory {

	static LicenseDirectory instance = null;
	static String licenseDirectory = null;
	static String[] directories = new String[0];

	public static LicenseDirectory getInstance() {
		if (instance == null) {
			instance = new LicenseDirectory();
		}
		return instance;
	}

	public static void setLicenseDirectory(String dir) throws SlipException {
		licenseDirectory = validateDirectory(dir);
	}

	public static String getLicenseDirectory() {
		return licenseDirectory;
	}

	public static String[] getDirectories() {
		return directories;
	}

	/**
	 * Checks that the given path is an existing directory and strips a trailing separator.
	 */
	private static String validateDirectory(String dir) throws SlipException {
		String retVal = "";
		String localDir = dir;
		String lastChar = File.separator;
		// A null path and a path that is not an existing directory raise the same SlipException,
		// so the stored path stays unchanged.
		if ((localDir == null) || !new File(localDir).isDirectory()) {
			throw new SlipException("License Directory Cannot Be Null");
		} else {
			// Only one trailing separator is removed, because lastIndexOf finds the final
			// character: with "/" as separator, "/opt/lic/" becomes "/opt/lic".
			if (localDir.endsWith(lastChar)) {
				localDir = localDir.substring(0, localDir.lastIndexOf(lastChar));
			}

			retVal = localDir;
		}
		return retVal;
	}

}

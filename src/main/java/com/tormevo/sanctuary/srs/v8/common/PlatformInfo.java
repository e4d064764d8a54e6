package com.tormevo.sanctuary.srs.v8.common;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The client platform, sent with a registration request; filled from the
 * running system.
 */
public class PlatformInfo
{
	public String platformRaw;
	public String platformBase;
	public String platformMajor;
	public String platformMinor;
	public String platformBuild;
	public String localization;
	public String region;
	public String encoding;
	public String clientId = "";
	public String clientVersion = "";
	public String clientBuild = "";
	public String clientSku = "";
	public boolean trial;

	public PlatformInfo()
	{
		String version = System.getProperty("os.version", "");
		String[] parts = version.split("[.-]", 3);
		platformBase = System.getProperty("os.name", "");
		platformRaw = platformBase + " " + version + " " + System.getProperty("os.arch", "");
		platformMajor = parts[0];
		platformMinor = parts.length > 1 ? parts[1] : "";
		platformBuild = parts.length > 2 ? parts[2] : "";
		localization = Locale.getDefault().getLanguage();
		region = Locale.getDefault().getCountry();
		encoding = Charset.defaultCharset().name();
	}
}

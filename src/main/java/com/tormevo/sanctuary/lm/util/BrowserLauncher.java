package com.tormevo.sanctuary.lm.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's browser.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws IOException
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			else
			{
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		}
		catch (URISyntaxException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}

/*
 * Looks up FLEX message keys in a resource bundle that is loaded once, at class initialization,
 * for the default locale. An unknown key comes back wrapped in exclamation marks, for example
 * !FlexErr_7!.
 */
package com.tormevo.sanctuary.el.flexlm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * [flexメッセージクラス]　flexlmに依存するものを取り出すためのwrapper
 *
 */
public class Messages
{
	private static final String BUNDLE_NAME =
		"com.tormevo.sanctuary.el.flexlm.messages"; //$NON-NLS-1$

	private static final ResourceBundle bundle =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * flex文字列を取り出す
	 *
	 * @param key
	 * @return 文字列
	 */
	public static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}

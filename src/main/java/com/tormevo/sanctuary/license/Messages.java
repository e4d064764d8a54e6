package com.tormevo.sanctuary.license;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.el.messages";

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

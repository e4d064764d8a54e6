package com.tormevo.sanctuary.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.util.messages"; //$NON-NLS-1$

	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// Don't Instantiate
	}

	/**
	 * Retrieves a message associated with the specified key, or the key
	 * enclosed in '!' when no message exists for it.
	 *
	 * @param key
	 *            the message key
	 * @return the message text
	 */
	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

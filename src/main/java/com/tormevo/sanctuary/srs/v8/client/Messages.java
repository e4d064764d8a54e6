package com.tormevo.sanctuary.srs.v8.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * This class will load messages from a resource bundle using the language
 * settings that reside in the JVM.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.srs.v8.client.messages";

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/*
	 * Retrieve a message using the key provided. The String bracketed with
	 * exclamation points ("!") is returned if the String is not found in the
	 * resource bundle.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Loads one resource bundle when the class initializes and returns its strings by key, marking
 * absent keys instead of failing.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Exists to create and maintain instances of the messages pack
 *
 */
public class Messages {

    private static final String bundleName = "com.tormevo.sanctuary.lm.sui.pt.messages";
    private static final ResourceBundle bundle = ResourceBundle.getBundle ("com.tormevo.sanctuary.lm.sui.pt.messages");

    private Messages() {
        // Prevent Instantiation
    }

    public static String getString (String key) {
        try {
            return bundle.getString (key);
        }
        catch (final MissingResourceException e) {
            // A missing key comes back between exclamation marks, so Foo becomes !Foo!, which
            // stays visible in the UI.
            return '!' + key + '!';
        }
    }
}

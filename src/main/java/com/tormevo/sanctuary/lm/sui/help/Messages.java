package com.tormevo.sanctuary.lm.sui.help;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Wrapper class for strings that are used with the help message(s)
 *
 */
public class Messages {

    private static final String bundleName = "com.tormevo.sanctuary.lm.sui.help.messages";
    private static final ResourceBundle bundle = ResourceBundle.getBundle ("com.tormevo.sanctuary.lm.sui.help.messages");

    private Messages() {
        // Prevent Instantiation
    }

    public static String getString (String key) {
        try {
            return bundle.getString (key);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

}

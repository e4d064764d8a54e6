/*
 * Looks up display text by key in one resource bundle, loaded once at class initialization;
 * callers only use the static getString method.
 */
package com.tormevo.sanctuary.srs.v8.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An accessor class for externalized messages.
 */
public class Messages
{
  private static final String bundleName = "com.tormevo.sanctuary.srs.v8.common.messages";

  private static final ResourceBundle bundle = ResourceBundle
      .getBundle(bundleName);

  private Messages() {
    // Prevent instantiation
  }

  public static String getString(String key) {
    try
    {
      return bundle.getString(key);
    } catch (MissingResourceException e)
    {
      // A missing key does not throw but comes back wrapped, so key "Unlimited" yields
      // "!Unlimited!".
      return '!' + key + '!';
    }
  }
}

/*
 * Looks up strings in one resource bundle, which is loaded once when the class initializes, and
 * returns the key wrapped in exclamation marks when there is no entry for it.
 */
package com.tormevo.sanctuary.lm.mgr;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.tormevo.sanctuary.lm.mgr.messages"; //$NON-NLS-1$

  private static final ResourceBundle bundle = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // For example, a missing key "title" returns "!title!" instead of throwing.
      return '!' + key + '!';
    }
  }
}

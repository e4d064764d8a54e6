/*
 * Formats a message pattern with one argument, replacing a null argument with an empty string
 * first.
 */
package com.tormevo.sanctuary.lm.ui;

import java.text.MessageFormat;

public class MessageUtil {
   static Object nonNull(Object value) {
      return value == null ? "" : value;
   }

   public static String format(String pattern, Object argument) {
      return MessageFormat.format(pattern, nonNull(argument).toString());
   }
}

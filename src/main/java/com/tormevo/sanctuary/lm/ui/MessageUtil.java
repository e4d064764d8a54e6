package com.tormevo.sanctuary.lm.ui;

import java.text.MessageFormat;

public class MessageUtil {
   static Object nonNull(Object value) {
      return (Object)(value == null ? "" : value);
   }

   public static String format(String pattern, Object argument) {
      pattern = MessageFormat.format(pattern, nonNull(argument).toString());
      return pattern;
   }
}

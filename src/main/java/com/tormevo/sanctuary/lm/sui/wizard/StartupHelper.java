/*
 * Records, under the class lock, that one-time startup initialization has run, so calls after the
 * first have no effect.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.util.HashMap;

/**
 * One-off startup initialization and handler registration.
 */
public class StartupHelper {
  private static boolean initialized;
  private static HashMap registry;

  public static synchronized void initializeOnce() {
    if (!initialized) {
      initialized = true;
    }
  }

  public static void register(Handler handler) {
  }
}

/*
 * Holds platform facts fixed when the class loads: operating-system and JVM-vendor flags from
 * system properties, the path-separator style, and property switches. It also checks for the
 * current Mac look and feel and for a context click. MacSupport holds Mac-only helpers that reach
 * runtime classes by reflection.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Platform
{
  public static final String OS_NAME = System.getProperty("os.name");

  /**
   * Each OS flag is a case-insensitive substring match on os.name; a name that matches none of
   * them leaves all four false.
   */
  public static final boolean IS_WINDOWS =
    OS_NAME.toLowerCase().indexOf("windows") != -1;
  public static final boolean IS_LINUX =
    OS_NAME.toLowerCase().indexOf("linux") != -1;
  public static final boolean IS_SOLARIS =
    OS_NAME.toLowerCase().indexOf("sunos") != -1;
  public static final boolean IS_MAC =
    OS_NAME.toLowerCase().indexOf("mac os") != -1;

  public static final boolean IS_UNIX_PATHS =
    File.pathSeparatorChar == ':' && File.separatorChar == '/';

  /**
   * The empty default keeps the lookup from returning null when the property is absent.
   */
  public static final boolean IS_IBM_JVM =
    java.lang.System.getProperty("java.vendor.url","")
                    .indexOf("www.ibm.com") > -1;

  public static final boolean IS_LINUX_IBM = IS_LINUX && IS_IBM_JVM;

  /**
   * True only when the property is exactly "0"; when it is unset the default is "1", so this stays
   * false.
   */
  public static final boolean CONTEXT_ACTIONS_DISABLED = System.getProperties()
    .getProperty("jbuilder.ProjectView.ContextActions", "1").equals("0");

  private static final boolean EMULATE_MAC_LAF =
      "true".equals(System.getProperty("borland.emulateMacLAF"));

  public static boolean isMacLookAndFeel() {
      if(EMULATE_MAC_LAF) {
          return true;
      }
      // Checked on every call against the installed look and feel's class name, so it follows
      // look-and-feel changes.
      return UIManager.getLookAndFeel().getClass().getName().indexOf("MacLookAndFeel") != -1;
  }

  public static boolean isContextClick(MouseEvent evt)
  {
    // The context modifier is Meta on Mac and Control everywhere else.
    return IS_MAC ? evt.isMetaDown() : evt.isControlDown();
  }

  public static final class MacSupport
  {
    private MacSupport() {}

    public static void showMacUpdateMessage()
    {
      if ("3.0".equals(System.getProperty("mrj.version")))
      {
        JOptionPane.showMessageDialog(
          null, Messages.getString("MacUpdateMessage"),
          Messages.getString("MacUpdateTitle"),
          JOptionPane.ERROR_MESSAGE);
      }
    }

    public static void installQuitHandler()
    {
      InvocationHandler handler = new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
            }
          });
          return null;
        }
      };

      try
      {
        // The classes are found by name, so this code loads without them; where they are absent
        // the lookup throws, the trace is printed and nothing is registered.
        Class appUtils = Class.forName("com.apple.mrj.MRJApplicationUtils");
        Class quitHandler = Class.forName("com.apple.mrj.MRJQuitHandler");
        Method register = appUtils.getMethod("registerQuitHandler", new Class[] { quitHandler });
        Object proxy = Proxy.newProxyInstance(null, new Class[] { quitHandler }, handler);
        register.invoke(quitHandler, new Object[] { proxy });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

}

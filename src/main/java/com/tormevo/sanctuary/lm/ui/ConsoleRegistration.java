/*
 * Runs a text-mode license registration over standard input and output. It first probes the
 * license URL directly, then through an HTTP proxy the user types in, and then loops: it asks for
 * a serial number, then for either existing-account login data or a full registrant record, and
 * calls SanctuaryState.doRegister. All prompt helpers share one lazily created stdin reader and
 * wrap prompts at 80 columns. A background thread prints progress dots between startWaiting and
 * stopSpinner, guarded by lock and spinning. The connection probes run on worker threads and
 * report through the static directOk and proxyOk flags, which the caller polls; the tty name for
 * the echo toggles is found once and cached.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.lm.mgr.Registration;
import com.tormevo.sanctuary.lm.util.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// This class implements a console-based registration wizard
public class ConsoleRegistration {
  
  static final String httpPrefix    = "http://";
  /**
   * Read once when the class loads, so changing the system property afterwards has no effect on
   * the probes.
   */
  static final String licenseUrl = System.getProperty("sanctuary.connectionCheckUrl", "http://license.example");
  
  static final String connectFailedMessage = wrapText(Messages.getString("CannotConnectError"));
  
  /**
   * Created on first use by readLine or readInput and then shared, so text that one prompt has
   * buffered is not lost to the next prompt.
   */
  private static BufferedReader stdinReader = null;
  static Object lock = new Object();
  /**
   * True while a dot thread runs; it is set in runSpinner and cleared in stopSpinner, both under
   * lock, and the dot loop ends once it sees false.
   */
  static boolean spinning = false;
  /**
   * Written by the checkConnection worker thread and polled by the calling thread.
   */
  static boolean directOk = false;
  /**
   * Written by the connectWithProxy worker thread and polled by the calling thread.
   */
  static boolean proxyOk  = false;
  /**
   * Set to the trimmed ps output after one successful detection; a non-null value makes detectTty
   * return true at once.
   */
  private static String  ttyName   = null;
  /**
   * Set after any detection failure, so ps is never run again.
   */
  private static boolean ttyFailed = false;
  
  /**
   * Builds a prompt such as "Save? (Y)/(N)? [N] " for question "Save", null choices (which become
   * Yes and No) and defVal FALSE. A choice longer than one character shows only its first letter
   * in parentheses. An answer is matched, ignoring case, by whether it starts with a choice's
   * letter, and letter1 is tested first. An empty line yields the default letter through readLine,
   * and any other text prints InvalidEntry and asks again.
   */
  public static boolean askYesNo(String question, String choice1, String choice2, Boolean 
  defVal) {
    String letter1, letter2;
    if (choice1 == null)
      choice1 = "Yes";
    if (choice2 == null)
      choice2 = "No";
    String defaultLetter = null;
    letter1 = choice1.substring(0, 1);
    letter2 = choice2.substring(0, 1);
    if (defVal != null)
      defaultLetter = (defVal.booleanValue()) ? letter1 : letter2;
    
    if (letter1.equalsIgnoreCase(letter2))
      System.err.println
      ("** Error: cannot have 2 choices with the same first letter **");
    
    StringBuffer sb = new StringBuffer(question);
    sb.append(' ');
    if (choice1.length() > 1) {
      sb.append('(');
      sb.append(letter1);
      sb.append(')');
    } else
      sb.append(choice1);
    sb.append('/');
    if (choice2.length() > 1) {
      sb.append('(');
      sb.append(letter2);
      sb.append(')');
    } else
      sb.append(choice2);
    sb.append('?');
    if (defaultLetter != null) {
      sb.append(" [");
      sb.append(defaultLetter);
      sb.append("] ");
    }
    question = wrapText(sb.toString());
    while (true) {
      System.out.print(question);
      String answer = readLine(defaultLetter);
      // A null answer here means there was no default and input ended, or the read failed; a
      // default is returned if one exists, otherwise false.
      if (answer == null) {
        if (defVal != null)
          return defVal.booleanValue();
        return false; // EOF reached
      } else if (answer.toLowerCase().startsWith(letter1.toLowerCase()))
        return true;
      else if (answer.toLowerCase().startsWith(letter2.toLowerCase()))
        return false;
      System.out.println(MessageUtil.format(Messages.getString("InvalidEntry"), answer));
    }
  }
  
  // returning "int" doesn't leave much room for us to return EOF =[
  // so we'll do this for now..
  public static int askInt(String question, Integer defVal) {
    // With defVal 8080 the prompt ends " [8080] ", and the default is passed on as the string
    // "8080" so that an empty entry parses back to it.
    StringBuffer sb = new StringBuffer(question);
    if (defVal != null) {
      sb.append(" [");
      sb.append(defVal.intValue());
      sb.append("] ");
    } else
      sb.append(' ');
    
    question = wrapText(sb.toString());
    while (true) {
      System.out.print(question);
      try {
        String answer = readLine(defVal == null ? null : "" + defVal);
        // A null answer, which comes from end of input without a default or from a read error,
        // shows the prompt again instead of returning.
        if (answer == null)
          continue;
        return Integer.parseInt(answer);
      } catch (NumberFormatException e) {
      }
    }
  }
  
  
  /**
   * A blank default is not shown in brackets but is still returned by readLine for an empty entry;
   * at end of input the default or null is returned.
   */
  public static String askString(String question, String defVal) {
    StringBuffer sb = new StringBuffer(question);
    if (defVal != null && !"".equals(defVal.trim())) {
      sb.append(" [");
      sb.append(defVal);
      sb.append("] ");
    } else
      sb.append(' ');
    System.out.print
    (wrapText(sb.toString()));
    return readLine(defVal);
  }
  
  
  /**
   * Returns the trimmed line when it is non-empty, defIfEmpty for an empty line or end of input,
   * and null after printing an IOException.
   */
  private static String readLine(String defIfEmpty) {
    if (stdinReader == null)
      stdinReader = new BufferedReader(new InputStreamReader(System.in));
    
    try {
      String rtn = stdinReader.readLine();
      if (rtn == null)
        return defIfEmpty;
      rtn = rtn.trim();
      if (!"".equals(rtn))
        return rtn;
    } catch (IOException e) {
      System.out.println("" + e);
      return null;
    }
    
    return defIfEmpty;
  }
  
  /**
   * Reads one untrimmed line while a ProgressSpinner built from the prompt runs on its own thread;
   * the spinner is stopped once the read returns. The result is null at end of input and "" after
   * an IOException.
   */
  private static String readInput(String fmt){	
	  String str = "";
	  ProgressSpinner pwf = new ProgressSpinner(fmt);
	  new Thread(pwf).start();
	  
	  if (stdinReader == null)
		stdinReader = new BufferedReader(new InputStreamReader(System.in));
	  try {
		str = stdinReader.readLine();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  pwf.stop();

	return str;
  }
  
  
  
  public static void startWaiting() {
    runSpinner(1);
  }
  
  /**
   * The check-and-set under lock lets only one dot thread run; a call while one is already running
   * returns at once. The thread prints a dot every n seconds.
   */
  public static void runSpinner(final int n) {
    synchronized (lock) {
      if (spinning)
        return;
      
      spinning = true;
    }
    
    new Thread
    (new Runnable() {
      public void run() {
        while (spinning) {
          System.out.print('.');
          try { Thread.currentThread(); Thread.sleep(n*1000); }
          catch (InterruptedException e) {}
        }
      }
    }).start();
  }
  
  /**
   * The newline ends the dot line only if a spinner was running; a call when none runs prints
   * nothing.
   */
  public static void stopSpinner() {
    synchronized (lock) {
      if (spinning)
        System.out.println();
      spinning = false;
    }
  }
  
  
  public static String wrapText(String text) {
    return wrapText(text, 80);
  }
  
  public static String wrapText(String text, int maxLength) {
    if (text == null)
      return null;
    return wrapFrom(text, maxLength, 0);
  }
  
  /**
   * Replaces the last whitespace in each maxLength window with '\n' and continues after it. For
   * "aaa bbb ccc" with maxLength 8, the window 0..7 has spaces at 3 and 7, so index 7 becomes
   * '\n', giving "aaa bbb\nccc". The next window starts at 8 with only 3 characters left, so the
   * text is returned.
   */
  static String wrapFrom(String str, int maxLength, int startFrom) {
    // The test is strict, so a rest of exactly maxLength characters is still scanned and may be
    // split.
    if (str.length()-startFrom < maxLength)
      return str;
    
    int lastSpacePos = 0;
    for (int x=startFrom; x<startFrom+maxLength; x++) {
      // A newline already in the window starts a fresh window just after it.
      if (str.charAt(x) == '\n')
        return wrapFrom(str, maxLength, x+1);
      if (Character.isWhitespace(str.charAt(x)))
        lastSpacePos = x;
    }
    // With no whitespace in the window, the window moves a full width ahead and the long word
    // stays unbroken; whitespace at index 0 also counts as none found.
    if (lastSpacePos == 0)
      return wrapFrom(str, maxLength, startFrom+maxLength);
    
    StringBuffer sb = new StringBuffer(str);
    sb.setCharAt(lastSpacePos, '\n');
    str = sb.toString();
    return wrapFrom(str, maxLength, lastSpacePos+1);
  }
  
  
  public static String offerText(SanctLicenseManager lm) {
    StringBuffer sb = new StringBuffer();
    sb.append(MessageUtil.format(Messages.getString("OFFREG"), Messages.getString("OFFREG1")));
    sb.append(Messages.getString("OFFREG2"));
    sb.append(Messages.getString("OFFREG3"));
    // The session id from the license manager is formatted into the OFFREG4 text.
    sb.append(MessageUtil.format(Messages.getString("OFFREG4"), Integer.valueOf(lm.getSessionId())));
    sb.append(Messages.getString("OFFREG5"));
    return sb.toString();
  }
  
  /**
   * Returns true only after doRegister succeeds. It returns false when the user declines the
   * proxy, declines to re-enter proxy settings, or declines another registration attempt.
   */
  public static boolean runRegistration(SanctLicenseManager lm, int productId,
      int skuId, int allows) {
    
    String proxyHost=null, proxyUsr=null, proxyPwd=null;
    Integer proxyPort=null;
    
    System.out.print(wrapText(Messages.getString("ConnectServer")));
    startWaiting();
    
    // The probe can take from 3 up to about 30 seconds, while the dot thread prints.
    if (!checkConnection()) {
      stopSpinner();
      System.out.println
      (wrapText(Messages.getString("FailedContactServer")));
      // must establish connection with the license server to register
      if (askYesNo(Messages.getString("DoYouUseProxy"), null, null, Boolean.FALSE)) {
        // must get proxy and authentication details
        while (true) {
          // On a retry, the previous host, port and credentials are offered as defaults.
          proxyHost = askString(Messages.getString("EnterProxyHost"), proxyHost);
          proxyPort = Integer.valueOf
          (askInt(Messages.getString("EnterProxyPort"), proxyPort));
          // Authentication defaults to yes once a user name has been entered on an earlier pass.
          if (askYesNo(Messages.getString("ProxyAuthentification"), null, null,
              Boolean.valueOf(proxyUsr != null))) {
            proxyUsr = askString(Messages.getString("EnterProxyUserName"), proxyUsr);
            proxyPwd = askString(Messages.getString("EnterProxyPassword"), proxyPwd);
          }
          
          // try to use the new proxy settings
          System.out.print(wrapText(Messages.getString("ConnectServerWithProxy")));
          startWaiting();
          if (connectWithProxy(proxyHost, proxyPort.intValue(), proxyUsr, proxyPwd)) {
            stopSpinner();
            break;
          }
          stopSpinner();
          System.out.println
          (wrapText(Messages.getString("FailedContactServer")));
          if (!askYesNo(Messages.getString("ReenterProxy"), null, null, Boolean.TRUE))
            return false;
        }
      } else
        return false;
    }
    // Also ends the spinner that was left running when the direct probe succeeded.
    stopSpinner();
    String serial = null;
    Registrant rgt = null;
    Boolean isMember = Boolean.TRUE;
    String user = null, addr = null;
    
    // start processing the user info...
    while (true) {
      // Each registration attempt builds a fresh SanctuaryState, while the serial, the member
      // answer and the login entered earlier carry over as defaults.
      SanctuaryState state = new SanctuaryState(lm, productId, skuId);
      while (true) {
        serial = askString(Messages.getString("EnterSerialNumber"), serial);
        if (serial != null)
          serial = serial.toUpperCase();
        // Status 0 accepts the serial; 7, 5 and 8 print their own messages, any other value prints
        // InternalError, and the loop asks until 0 is returned.
        int ret = state.getSerialStatus(serial);
        String errMsg;
        switch (ret) {
          case 0:
            errMsg = null;
            break;
          case 7:
            errMsg = Messages.getString("ERROR_ALREADY_REG");
            break;
          case 5:
            errMsg = Messages.getString("ERROR_INVALID_SERIAL");
            break;
          case 8:
            errMsg = Messages.getString("ERROR_MISSING_DATA");
            break;
          default:
            errMsg = Messages.getString("InternalError");
        }
        if (errMsg != null)
          System.out.println(errMsg);
        if (ret == 0)
          break;
      }
      state.setUnregisteredSerial(serial);
      
      // determine whether the user wants to use an existing
      // BDN account to register this product
      isMember = Boolean.valueOf
      (askYesNo(Messages.getString("GotBDNAccount"), null, null, isMember));
      if (isMember.booleanValue()) {
        state.setMemberStatus(true);
        rgt = new Registration();
        while (true) {
          String prompt = null;
          // The login prompt offers the earlier user id, or else the earlier email; after the
          // split below, one of the two is always "".
          if (user != null && !"".equals(user))
            prompt = user;
          else if (addr != null && !"".equals(addr))
            prompt = addr;
          
          user = askString(Messages.getString("EnterLoginOrEmail"), prompt);
          if (user == null || "".equals(user.trim()))
            System.out.println(Messages.getString("InvalidLogin"));
          else
            break;
        }
        // An entry containing '@' is sent as "em" with an empty "uid"; any other entry is sent as
        // "uid" with an empty "em".
        if (user.indexOf("@") != -1) {
          addr = user;
          user = "";
        } else
          addr = "";
        
        String pwd = readInput(Messages.getString("EnterBDNPassword"));
        if (pwd == null) pwd = "";
        
        rgt.setValue("uid", user);
        rgt.setValue("em",  addr);
        rgt.setValue("pw",  pwd);
      } else {
        state.setMemberStatus(false);
        // The earlier Registrant is passed back in, so answers from a failed attempt become the
        // defaults for the next one.
        rgt = fillRegistrant(rgt);
      }
      // register!
      state.setUserInfo(rgt);
      System.out.print(Messages.getString("Registering"));
      startWaiting();
      if (state.doRegister()) {
        stopSpinner();
        // thanks for registering
        System.out.println
        (Messages.getString("RegistrationSuccessful"));
        // A failure to synchronize the license manager does not change the successful result.
        try {
      	  lm.synch();
        }
        catch (SanctException e) {
      	  // ignored
        }
        return true; //successful registration
      }
      stopSpinner();
      System.out.println(Messages.getString("RegistrationFailed"));
      System.out.println(state.lastError);
      if (!askYesNo(Messages.getString("TryRegisterAgain"), null, null, Boolean.TRUE))
        break;
    }
    return false;
  }
  
  
  
  /**
   * The four parallel arrays are indexed by n: prompt text, field key, whether a value is
   * required, and whether input is echoed through askString. If their lengths differ, the method
   * prints an error and returns null.
   */
  static Registrant fillRegistrant(Registrant rgt) {
    if (rgt == null)
      rgt = new Registration();
    
    String prompt[] = new String[]
    {Messages.getString("ChooseUserID"), Messages.getString("EnterEmail"),
        Messages.getString("ChoosePassword"), Messages.getString("EnterFirstName"),
        Messages.getString("EnterLastName"), Messages.getString("EnterCompany"),
        Messages.getString("EnterAddress"), Messages.getString("EnterCity"), Messages.getString("EnterState"),
        Messages.getString("EnterRegion"), Messages.getString("EnterCountry"),
        Messages.getString("EnterPostalCode"), Messages.getString("EnterPhone"), Messages.getString("EnterFax"),
        Messages.getString("EnterJobTitle")};
    
    String field[] = new String[]
    {"uid", "em", "pw",
        "fn", "ln",
        "co", "ad", "ct",
        "st", "rg",
        "ctr", "zip", "ph",
        "fx", "jt"};
    
    boolean required[] = new boolean[]
    {true,  true,  true,  true,  true,
        false, false, false, true,  false, true,  true,
        false, false, false};
    
    boolean visible[] = new boolean[]
    {true,  true,  false, true,  true,
        true,  true,  true,  true,  true,
        true,  true,  true,  true,  true};
    
    if (prompt.length != field.length || field.length != required.length ||
        required.length != visible.length) {
      System.err.println("Internal error #98");
      return null;
    }
    int n = 0;
    // n advances only after a value is stored, so a rejected entry asks for the same field again.
    while (n < prompt.length) {
      StringBuffer sb = new StringBuffer(prompt[n]);
      if (!required[n])
        sb.append(Messages.getString("Optional"));
      String value = null;
      // Visible fields offer the registrant's current value as the default.
      if (visible[n])
        value = askString(sb.toString(), rgt.getValue(field[n]));
      else {
        value = readInput(sb.toString());
        // The hidden field, the password, needs at least 5 characters after trimming, and it has
        // no default.
        if (value == null || value.trim().length() < 5) {
          System.out.println(Messages.getString("ShortPassword"));
          continue;
        }
      }
      if (value == null || "".equals(value.trim())) {
        if (required[n]) {
          System.out.println(Messages.getString("RequiredValue"));
          continue;
        }
        // A blank optional field is stored as Data.NA instead of being left unset.
        value = Data.NA;
      }
      rgt.setValue(field[n], value);
      n++;
    }
    String ask[] = new String[] {Messages.getString("EmailNotification"),
      Messages.getString("PhoneNotification"), Messages.getString("FaxNotification"),
      Messages.getString("PostalNotification"), Messages.getString("BDNEmailNotification")};
    String notify[] = new String[] {"cbe",
        "cbf", "cbp",
        "cbm", "cnn"};
    
    if (ask.length != notify.length) {
      System.err.println("Internal error #99");
      return null;
    }
    
    // Each notification choice defaults to No and is stored as the string "Yes" or "No".
    for (n=0; n<ask.length; n++) {
      boolean ans = askYesNo(ask[n], null, null, Boolean.FALSE);
      rgt.setValue(notify[n], (ans) ? "Yes" : "No");
    }
    return rgt;
  }
  
  
  /**
   * The worker sets proxySet to false for the whole JVM and then opens and closes a connection to
   * licenseUrl. The caller checks every 3 seconds, up to 10 times. It returns true as soon as
   * directOk is set, returns the flag once the worker has ended, and returns false after about 30
   * seconds while the worker may still be running.
   */
  static boolean checkConnection() {
    directOk = false;
    
    Thread t = new Thread
    (new Runnable() {
      public void run() {
        System.setProperty("proxySet", "false");
        
        try {
          URL url = new URL(licenseUrl);
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          conn.connect();
          conn.disconnect();
          directOk = true;
        }
        catch (Throwable t) {
          directOk = false;
        }
      }
    });
    
    t.start();
    
    for (int n=0; n<10; n++) {
      try { Thread.sleep(3000); }
      catch (InterruptedException e) {}
      
      if (directOk) return true;
      if (!t.isAlive()) return directOk;
    }
    return false;
  }
  
  
  static boolean connectWithProxy(String host, int port, String usr, String pwd) {
    proxyOk = false;
    
    // These system properties apply to the whole JVM, so later HTTP and HTTPS connections in the
    // process also go through this host and port.
    System.setProperty ("proxySet", "true");
    System.setProperty ("proxyHost", host);
    System.setProperty ("proxyPort", port + "");
    System.setProperty ("http.proxyHost", host);
    System.setProperty ("http.proxyPort", port + "");
    System.setProperty ("https.proxyHost", host);
    System.setProperty ("https.proxyPort", port + "");
    
    Thread t = new Thread
    (new Runnable() {
      public void run() {
        try {
          URL url = new URL(licenseUrl);
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          conn.connect();
          conn.disconnect();
          proxyOk = true;
        }
        catch (Throwable t) {
          proxyOk = false;
        }
      }
    });
    
    t.start();
    
    // Uses the same 3-second polling, up to 10 times, as checkConnection.
    for (int n=0; n<10; n++) {
      try { Thread.sleep(3000); }
      catch (InterruptedException e) {}
      
      if (proxyOk) return true;
      if (!t.isAlive()) return proxyOk;
    }
    return false;
  }
  
  // finds the name of the tty device, once
  private static boolean detectTty() {
    if (ttyName != null) {
      // already detected
      return true;
    } else if (ttyFailed) {
      return false;
    } else {
      try {
        String osname = System.getProperty("os.name");
        boolean hpux = false;
        if (osname != null) {
          hpux = osname.toLowerCase().startsWith("hp-ux");
          if (osname.toLowerCase().indexOf("windows") != -1) {
            // windows, gives up
            ttyFailed = true;
            return false;
          }
        }
        // Runs ps to figure out the name of the tty device.
        java.lang.Process p = null;
        try {
          if (hpux) {
            // on hp-ux, ps runs in UNIX95 mode for the parent process
            p = Runtime.getRuntime().exec(new String[] {
                "sh", "-c", "UNIX95=1;export UNIX95;ps -p $PPID -o tty="});
          } else {
            p = Runtime.getRuntime().exec("ps -o tty=");
          }
          // Waits for ps to exit before its output is read.
          p.waitFor();
        } catch (InterruptedException e1) {
          ttyFailed = true;
          return false;
        } catch (java.io.IOException e1) {
          ttyFailed = true;
          return false;
        }
        java.io.InputStream ps = p.getInputStream();
        StringBuffer line = new StringBuffer(80);
        try {
          int c = 0;
          // Only the first line of ps output is kept; reading stops at the first CR or LF.
          while ((c = ps.read()) != -1) {
            if (c == '\n' || c == '\r') {
              break;
            } else {
              line.append((char)c);
            }
          }
          ps.close();
        } catch (java.io.IOException e1) {
          ttyFailed = true;
          return false;
        }
        // Even an empty trimmed name counts as detected, so later calls return true without
        // running ps again.
        ttyName = line.toString().trim();
        return true;
      } catch (Throwable th) {
        // for any other problem, also cancels further attempts
        ttyFailed = true;
        return false;
      }
    }
  }
  
  // needs "sh" and a detected tty device
  public static void disableEcho() {
    // stty gets its stdin from /dev/<ttyName> because a child started by Runtime.exec reads from a
    // pipe, not from the terminal, so the redirect is what makes the echo change reach the
    // console.
    if (!detectTty()) return;
    // Disables echo and waits for child to exit
    try {
      Runtime.getRuntime().exec(new String[] {
          "sh", "-c", "stty -echo </dev/" + ttyName}).waitFor();
    } catch (InterruptedException e) {
      return;
    } catch (java.io.IOException e) {
      return;
    } catch (Throwable t) {
      // noop
    }
  }
  
  // needs "sh" and a detected tty device
  public static void enableEcho() {
    // Undoes disableEcho through the same redirect from the detected tty device.
    if (!detectTty()) return;
    // Enables echo, waiting child to exit
    try {
      Runtime.getRuntime().exec(new String[] {
          "sh", "-c", "stty echo </dev/" + ttyName}).waitFor();
    } catch (InterruptedException e) {
      return;
    } catch (java.io.IOException e) {
      return;
    } catch (Throwable t) {
      // noop
    }
  }
  
  
}

/*
 * Builds and parses the property set for an eSlip renewal request: local host, address, user,
 * language and platform, a registration key and a set of renewal profiles. The constructor and
 * requestToProperties both fill missing local values through detectLocalEnvironment, so a request
 * always serializes with current machine data wherever a field is still null. toProperties writes
 * the fixed request keys first and then numbered profile_N entries. fromProperties reverses this:
 * empty strings become null, and profiles are rebuilt through the profile factory and re-added
 * with the same filtering as addProfile.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalRequest;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;

public class ESlipRenewalRequest implements IESlipRenewalRequest
{
  /**
   * Request format version
   */
  static final String PROTOCOL_VERSION = "100";

  /**
   * Written as the "sessionlock" property; fromProperties hands -1 to Transformer.parseLong as the
   * default for that key.
   */
  private long registrationKey;
  private String hostName;
  private String ipAddress;
  private String registrationMethod;
  private String platform;
  private String language;
  private String osUserName;

  /**
   * Set only after a full successful detection; once true, detectLocalEnvironment returns at once
   * and no field is refreshed again.
   */
  private boolean initialized;
  /**
   * Becomes 6 when local host lookup fails or throws; nothing resets it back to 0.
   */
  private int errorCode = 0;

  /**
   * Renewal profiles
   */
  private HashSet<IESlipRenewalProfile> profiles;

  public ESlipRenewalRequest()
  {
    detectLocalEnvironment();

    this.profiles = new HashSet<IESlipRenewalProfile>(2);
  }

  public void addProfile(IESlipRenewalProfile profile)
  {
    // Profiles that are null or have a null or empty suite identifier are silently dropped, so
    // they never reach profile_N entries; duplicates collapse according to the profile's equals
    // and hashCode.
    if (profile != null && profile.getSuiteIdentifier() != null
        && !profile.getSuiteIdentifier().equals(""))
    {
      this.profiles.add(profile);
    }
  }

  public synchronized void removeProfile(IESlipRenewalProfile profile)
  {
    if (profile != null)
    {
      profiles.remove(profile);
    }
  }

  public synchronized void clearProfiles()
  {
    this.profiles.clear();
  }

  public IESlipRenewalProfile[] getProfiles()
  {
    return this.profiles.toArray(new IESlipRenewalProfile[profiles.size()]);
  }

  public long getRegistrationKey()
  {
    return registrationKey;
  }

  public void setRegistrationKey(long registrationKey)
  {
    this.registrationKey = registrationKey;
  }

  public String getHostName()
  {
    return this.hostName;
  }

  public String getIpAddress()
  {
    return this.ipAddress;
  }

  public String getOsUserName()
  {
    return this.osUserName;
  }

  public void setRegistrationMethod(String regMethod)
  {
    this.registrationMethod = regMethod;
  }

  public String getRegistrationMethod()
  {
    return this.registrationMethod;
  }

  public String getPlatform()
  {
    return this.platform;
  }

  public String getLanguage()
  {
    return this.language;
  }

  @Override
  public int getErrorCode()
  {
    return this.errorCode;
  }

  @Override
  public Properties toProperties()
  {
    Properties props = new Properties();
    requestToProperties(props);
    writeProfiles(props);
    return props;
  }

  public void requestToProperties(Properties props)
  {
    // Runs before writing so that fields left null by fromProperties are filled from the local
    // machine; after a failed detection they are written as "".
    detectLocalEnvironment();
    props.setProperty("action", "registerexisting");
    props.setProperty("sessionlock", Long
        .toString(registrationKey));
    // Both routehost and hostname carry the same host name value.
    props.setProperty("routeip",
        (ipAddress == null) ? "" : ipAddress);
    props.setProperty("routehost",
        (hostName == null) ? "" : hostName);
    props.setProperty("hostname",
        (hostName == null) ? "" : hostName);
    props.setProperty("osusername",
        (osUserName == null) ? "" : osUserName);
    props.setProperty("localization",
        (language == null) ? "" : language);
    props.setProperty("platformbase",
        (platform == null) ? "" : platform);
    props.setProperty("regmethod",
        (registrationMethod == null) ? "" : registrationMethod);
    props.setProperty("version", PROTOCOL_VERSION);
  }

  private void writeProfiles(Properties props)
  {
    // proftot is written even when the set is empty, giving "0" and no profile_N keys.
    int countTotal = profiles.size();
    props.setProperty(
        "proftot",
        Integer.toString(countTotal)
    );
    // Numbering starts at 1 to match readProfiles; order follows HashSet iteration, so which
    // profile gets which number is not fixed between runs.
    int count = 1;
    for (IESlipRenewalProfile profile: profiles)
    {
      props.setProperty("profile_" + count,
          profile.toSerializationString());
      count++;
    }
  }

  /**
   * Detect required variables available locally.
   */
  private void detectLocalEnvironment()
  {
    if (initialized)
      return;

    try
    {
      if (language == null)
        language = Locale.getDefault().getLanguage();
      if (platform == null)
        platform = System.getProperty("os.name");
      if (osUserName == null)
        osUserName = System.getProperty("user.name");

      // When both host and address are already known, the host lookup is skipped and the method
      // returns before marking itself initialized, so later calls repeat only these cheap null
      // checks.
      if (hostName != null && ipAddress != null)
        return;

      // The lookup may throw for an unresolvable host name; the catch below then records the error
      // instead of propagating it.
      InetAddress inetAddr = InetAddress.getLocalHost();
      if (inetAddr == null)
      {
        errorCode = 6;
        initialized = false;
        return;
      }
      if (hostName == null)
        hostName = inetAddr.getHostName();
      if (ipAddress == null)
        ipAddress = inetAddr.getHostAddress();
    }
    catch (Exception e)
    {
      errorCode = 6;
      initialized = false;
      return;
    }

    initialized = true;
  }

  /**
   * Expects every key written by requestToProperties to be present, since each value is compared
   * with "" directly.
   */
  public void fromProperties(Properties props)
  {
    String routeHost = props.getProperty("routehost");
    String routeIp = props.getProperty("routeip");
    String osUsername = props.getProperty("osusername");
    String language = props.getProperty("localization");
    String platform = props.getProperty("platformbase");
    String regMethod = props.getProperty("regmethod");

    // Turns the "" placeholders written for null fields back into null, so a later
    // requestToProperties can fill them from the local environment.
    this.hostName = ((routeHost.equals("")) ? null : routeHost);
    this.ipAddress = ((routeIp.equals("")) ? null : routeIp);
    this.language = ((language.equals("")) ? null : language);
    this.platform = ((platform.equals("")) ? null : platform);
    this.registrationMethod = ((regMethod.equals("")) ? null : regMethod);
    this.osUserName = ((osUsername.equals("")) ? null : osUsername);

    this.registrationKey = Transformer.parseLong(props
        .getProperty("sessionlock"), -1L);

    readProfiles(props);
  }

  private void readProfiles(Properties props)
  {
    // Reads profile_1 up to profile_proftot; with proftot absent the default 0 is handed over and
    // no profile is read.
    int countTotal = Transformer.parseInt(
        props.getProperty("proftot"), 0);
    for (int i = 1; i <= countTotal; i++)
    {
      String profString = props
          .getProperty("profile_" + i);
      try
      {
        // A profile string the factory rejects with SanctException is logged and skipped, so the
        // rebuilt set can be smaller than proftot.
        IESlipRenewalProfile profile = IESlipRenewalProfile.ESlipRenewalProfileFactory
            .newProfile(profString);
        addProfile(profile);
      }
      catch (SanctException e)
      {
        // Cannot read profile. Ignore.
        e.printStackTrace();
      }
    }
  }
}

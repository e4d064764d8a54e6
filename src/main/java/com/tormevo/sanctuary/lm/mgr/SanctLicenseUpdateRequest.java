/*
 * Turns a license update request into a flat set of string properties and rebuilds one from such a
 * set. Callers fill fields through setters and add profiles, then toProperties runs initialize,
 * which fills language, platform, host name and IP address from the local machine when they are
 * unset, and writes every field plus numbered profile entries into one Properties object owned by
 * the instance. fromProperties reads the same keys back, mapping empty strings to null, and
 * loadProfiles rebuilds each profile through the profile factory.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateRequest;
import com.tormevo.sanctuary.c8.ILicenseUpdateRequestProfile;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;

/**
 * Represents a request sent to the US to retrieve any license updates.
 */
public class SanctLicenseUpdateRequest implements ILicenseUpdateRequest {

	/**
	 * Written under the key "sessionlock"; fromProperties passes -1 as the fallback when parsing
	 * it.
	 */
	private long registrationKey;
	private String userName;
	private String userEmail;
	private String password;
	/**
	 * Written under "tat"; fromProperties uses the same fallback of 1.
	 */
	private int updateType = 1;
	/**
	 * Stays 0 unless initialize fails, in which case it is set to 6.
	 */
	private int errorCode;
	private String hostName;
	private String ipAddress;
	private String securityToken;
	private String registrationMethod;
	private String platform;
	private String language;
	private HashSet<ILicenseUpdateRequestProfile> profiles;
	/**
	 * True only after initialize completes; while false, every toProperties call clears the
	 * properties and retries the host lookup.
	 */
	private boolean initialized;
	private Properties properties;

	public SanctLicenseUpdateRequest() {
		// Runs before profiles is created, which works because initialize never touches the
		// profile set.
		initialize();
		profiles = new HashSet<ILicenseUpdateRequestProfile>(2);
	}

	public void addProfile(ILicenseUpdateRequestProfile profile) {
		// A profile with a null or empty suite identifier is dropped silently, and equal profiles
		// collapse into one entry because the set is a HashSet.
		if (profile != null && profile.getSuiteIdentifier() != null && !profile.getSuiteIdentifier().equals("")) //$NON-NLS-1$
		profiles.add(profile);
	}

	public synchronized void removeProfile(ILicenseUpdateRequestProfile profile) {
		if (profile != null) profiles.remove(profile);
	}

	public synchronized void clearProfiles() {
		profiles.clear();
	}

	public ILicenseUpdateRequestProfile[] getProfiles() {
		// Array order follows HashSet iteration, not the order in which profiles were added.
		return profiles.toArray(new ILicenseUpdateRequestProfile[profiles.size()]);
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public long getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(long id) {
		registrationKey = id;
	}

	public void setUserName(String name) {
		userName = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int type) {
		updateType = type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getHostName() {
		return hostName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String token) {
		securityToken = token;
	}

	public void setRegistrationMethod(String method) {
		registrationMethod = method;
	}

	public String getRegistrationMethod() {
		return registrationMethod;
	}

	public String getPlatform() {
		return platform;
	}

	public String getLanguage() {
		return language;
	}

	public Properties toProperties() {
		// Once initialized this is a no-op, so each call returns the same Properties instance with
		// its entries overwritten in place.
		initialize();
		properties.setProperty("action", "registerexisting"); //$NON-NLS-1$ //$NON-NLS-2$

		properties.setProperty("sessionlock", Long.toString(registrationKey)); //$NON-NLS-1$

		// Null fields are written as empty strings because Properties rejects null values;
		// fromProperties turns them back into null.
		properties.setProperty("username", userName == null ? "" : userName); //$NON-NLS-1$
		properties.setProperty("email", userEmail == null ? "" : userEmail); //$NON-NLS-1$
		properties.setProperty("password", password == null ? "" : password); //$NON-NLS-1$
		properties.setProperty("tat", Integer.toString(updateType)); //$NON-NLS-1$

		properties.setProperty("st", //$NON-NLS-1$
				securityToken == null ? "" : securityToken); //$NON-NLS-1$

		properties.setProperty("routehost", //$NON-NLS-1$
				hostName == null ? "" : hostName); //$NON-NLS-1$
		properties.setProperty("routeip", ipAddress == null ? "" : ipAddress); //$NON-NLS-1$

		properties.setProperty("localization", //$NON-NLS-1$
				language == null ? "" : language); //$NON-NLS-1$
		properties.setProperty("platformbase", //$NON-NLS-1$
				platform == null ? "" : platform); //$NON-NLS-1$
		properties.setProperty("regmethod", //$NON-NLS-1$
				registrationMethod == null ? "" : registrationMethod); //$NON-NLS-1$

		storeProfiles();

		return properties;
	}

	private void storeProfiles() {
		// Numbering starts at 1 to match loadProfiles; for example, two profiles give proftot=2,
		// profile_1 and profile_2.
		int i = 1;

		properties.setProperty("proftot", Integer.toString(profiles.size())); //$NON-NLS-1$

		for (ILicenseUpdateRequestProfile profile : profiles) {
			String key = "profile_" + i; //$NON-NLS-1$
			properties.setProperty(key, profile.toString());
			i++;
		}
	}

	/**
	 * Prepares the properties and fills in the language, platform, host name
	 * and IP address when they are not yet known.
	 */
	private void initialize() {
		if (initialized) return;

		try {
			// The Properties object is created lazily here and then reused by storeProfiles and
			// toProperties.
			if (properties == null) properties = new Properties();

			// Wipes any entries left from an earlier attempt that failed before initialized was
			// set.
			properties.clear();

			if (language == null) language = Locale.getDefault().getLanguage();
			if (platform == null) platform = System.getProperty("os.name"); //$NON-NLS-1$

			// The lookup is skipped only when both values are already known, for example after
			// fromProperties has set them.
			if (hostName != null && ipAddress != null) return;

			InetAddress address = InetAddress.getLocalHost();
			// When no local address is available, initialized stays false so a later call can
			// retry.
			if (address == null) {
				// Host or IP address unknown
				errorCode = 6;
				initialized = false;
				return;
			}

			// Only missing values are filled, so a host name or IP that was already set is kept.
			if (hostName == null) hostName = address.getHostName();

			if (ipAddress == null) ipAddress = address.getHostAddress();
		} catch (Exception ex) {
			// Host lookup or localization failed
			errorCode = 6;
			initialized = false;
			return;
		}

		initialized = true;
	}

	/**
	 * Loads the request from the given properties.
	 * 
	 * @param props
	 *            Properties
	 */
	public void fromProperties(Properties props) {
		String tmpUserName = props.getProperty("username"); //$NON-NLS-1$
		String tmpUserEmail = props.getProperty("email"); //$NON-NLS-1$
		String tmpPassword = props.getProperty("password"); //$NON-NLS-1$
		String tmpToken = props.getProperty("st"); //$NON-NLS-1$
		String tmpHostName = props.getProperty("routehost"); //$NON-NLS-1$
		String tmpIpAddress = props.getProperty("routeip"); //$NON-NLS-1$
		props.getProperty("cdate"); //$NON-NLS-1$

		String tmpPlatform = props.getProperty("platformbase"); //$NON-NLS-1$
		String tmpLanguage = props.getProperty("localization"); //$NON-NLS-1$
		String tmpRegMethod = props.getProperty("regmethod"); //$NON-NLS-1$

		// Actually, any field missing or missing some where would eventually
		// crash.
		userName = tmpUserName.equals("") ? null : tmpUserName; //$NON-NLS-1$
		userEmail = tmpUserEmail.equals("") ? null : tmpUserEmail; //$NON-NLS-1$
		password = tmpPassword.equals("") ? null : tmpPassword; //$NON-NLS-1$
		securityToken = tmpToken.equals("") ? null : tmpToken; //$NON-NLS-1$
		hostName = tmpHostName.equals("") ? null : tmpHostName; //$NON-NLS-1$

		ipAddress = tmpIpAddress.equals("") ? null : tmpIpAddress; //$NON-NLS-1$
		language = tmpLanguage.equals("") ? null : tmpLanguage; //$NON-NLS-1$
		platform = tmpPlatform.equals("") ? null : tmpPlatform; //$NON-NLS-1$
		registrationMethod = tmpRegMethod.equals("") ? null : tmpRegMethod; //$NON-NLS-1$

		// A missing or unparsable "tat" falls back to 1, and a missing or unparsable "sessionlock"
		// falls back to -1.
		updateType = Transformer.parseInt(props.getProperty("tat"), //$NON-NLS-1$
				1);
		registrationKey = Transformer.parseLong(props.getProperty("sessionlock"), //$NON-NLS-1$
				-1L);

		// Profiles are added to the existing set, which is not cleared first.
		loadProfiles(props);
	}

	private void loadProfiles(Properties props) {
		// When "proftot" is absent the count is 0, so no profiles are loaded.
		int numProfs = Transformer.parseInt(props.getProperty("proftot"), 0); //$NON-NLS-1$

		for (int i = 1; i <= numProfs; i++) {
			String key = "profile_" + i; //$NON-NLS-1$
			String profile = props.getProperty(key);
			try {
				addProfile(ILicenseUpdateRequestProfile.LicenseUpdateRequestProfileFactory.newProfile(profile));
			} catch (SanctException se) {
				// A profile the factory rejects is logged and skipped while the rest still load,
				// and addProfile then also filters out any profile with an empty suite identifier.
				se.printStackTrace();
			}
		}
	}
}

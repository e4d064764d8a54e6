/*
 * Wraps two Hashtables of strings: fixed license properties read through typed getters, and a
 * session table for values set at run time such as usage stamps. Numeric getters parse the stored
 * strings and return -1 when a value is missing or not a number, so every flag getter is true only
 * for values above zero. setProperty writes only to the session table and ignores keys already
 * present in the fixed table. The session stamps, together with the initialized flag, drive
 * getDaysRemaining.
 */
package com.tormevo.sanctuary.lm.mgr;

import java.util.Enumeration;
import java.util.Hashtable;

public class LicenseProperties {

	public static final String PRODUCT_ID= "productid";
	public static final String PRODUCT_SKU= "productsku";
	public static final String PLATFORM= "platform";
	public static final String TERM_TYPE= "termtype";
	public static final String XP_DATE= "xpdate";
	public static final String XP_DAYS= "xpdays";
	public static final String NON_COMMERCIAL= "noncommercial";
	public static final String LABEL_SUFFIX= "_label";
	public static final String SERIAL_NO= "serialno";
	public static final String KEY= "key";
	public static final String TEMP_LICENSE= "templicense";
	public static final String TRIAL= "trial";
	public static final String NAGGY= "naggy";
	public static final String EXPORTABLE= "exportable";
	public static final String UPGRADE= "upgrade";
	public static final String INTERNAL_USE= "internaluse";
	public static final String HOST_BITS = "hostbits";
	public static final String BETA = "beta";

	/**
	 * Although named prefixes, "fu" and "lu" are used here as whole session keys.
	 */
	private static final String USAGE_PREFIX= "fu";
	private static final String LAST_USE_PREFIX= "lu";
	private static final long CUTOFF_MILLIS= 915177600000L;
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final long MILLIS_PER_DAY= 86400000L;
	private static final String ROLE_ID = "roleid";
	private static final String ROLE_LABEL = "rolelabel";
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;

	/**
	 * Set by the constructor and by refreshValidity. While true, stampLastUse writes and
	 * getDaysRemaining measures from the current time instead of the last-use stamp.
	 */
	private boolean initialized;
	protected Hashtable properties;
	protected Hashtable sessionProperties;

	/**
	 * Null tables are replaced with empty ones so later lookups and writes have a table to use.
	 */
	protected LicenseProperties(Hashtable properties, Hashtable sessionProperties) {
		if (properties != null) {
			this.properties = properties;
		} else {
			this.properties= new Hashtable();
		}

		if (sessionProperties != null) {
			this.sessionProperties = sessionProperties;
		} else {
			this.sessionProperties= new Hashtable();
		}

		initialized = true;
	}

	private int getIntProperty(String key) {
		String value= (String) properties.get(key);
		// An empty string returns -1 here. In getLongProperty it reaches the parser instead, which
		// throws and gives the same -1.
		if (value == null || value.equals("")) {
			return -1;
		}
		try {
			Integer i= new Integer(value);
			return i.intValue();
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	private long getLongProperty(String key) {
		String value= (String) properties.get(key);

		if (value == null) {
			return -1;
		}

		try {
			Long i= new Long(value);
			return i.longValue();
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	private String getRawProperty(String key) {

		return (String) properties.get(key);
	}

	/**
	 * The label key is the property name plus "_label", for example "platform_label".
	 */
	private String getLabel(String prop) {
		return getRawProperty(prop + LABEL_SUFFIX);
	}

	public int getProductId() {
		return getIntProperty(PRODUCT_ID);
	}

	public String getProductIdLabel() {
		return getLabel(PRODUCT_ID);
	}

	public int getProductSku() {
		return getIntProperty(PRODUCT_SKU);
	}

	public String getProductSkuLabel() {
		return getLabel(PRODUCT_SKU);
	}

	public int getRoleId() {
		return getIntProperty(ROLE_ID);
	}

	public String getRoleLabel() {
		return getLabel(ROLE_LABEL);
	}

	public int getPlatform() {
		return getIntProperty(PLATFORM);
	}

	public String getPlatformLabel() {
		return getLabel(PLATFORM);
	}

	public int getHostBits() {
		return getIntProperty(HOST_BITS);
	}

	public boolean isTerm() {
		return getTermType() > 0;
	}

	public boolean isTrial() {
		// A beta license counts as a trial whatever the trial property holds.
		if (isBeta())
		{
			return true;
		}
		else
		{
			return getIntProperty(TRIAL) > 0;
		}
	}

	public int getTermType() {
		return getIntProperty(TERM_TYPE);
	}

	public String getTermTypeLabel() {
		return getLabel(TERM_TYPE);
	}

	public boolean isInternalUse() {
		return getIntProperty(INTERNAL_USE) > 0;
	}

	public boolean isUpgrade() {
		return getIntProperty(UPGRADE) > 0;
	}

	public boolean isNonCommercial() {
		// As with isTrial, beta alone makes this true.
		if (isBeta())
		{
			return true;
		}
		else
		{
			return getIntProperty(NON_COMMERCIAL) > 0;
		}
	}

	public boolean isBeta() {
			return getIntProperty(BETA) > 0;
	}

	public String getNonCommercialLabel() {
		return getLabel(NON_COMMERCIAL);
	}

	public long getExpireDays() {
		return getLongProperty(XP_DAYS);
	}

	public long getExpireDate() {
		return getLongProperty(XP_DATE);
	}

	void initUsageStamp() {
		// If "fu" is a key in the fixed table, setProperty drops the write, so the stamp stays
		// unset and getUsageStamp keeps returning -1.
		if (getSessionProperty(USAGE_PREFIX) == null) {
			setProperty(USAGE_PREFIX, (new Long(System.currentTimeMillis()).toString()));
		}
	}

	/**
	 * Returns -1 when the stamp is absent or does not parse as a long.
	 */
	private long getUsageStamp() {
		String valueString = getSessionProperty(USAGE_PREFIX);
		long value = -1;
		if (valueString == null)
			return value;
		else {
			try {
				value= (new Long(valueString)).longValue();
			} catch (NumberFormatException nfe) {
				value= -1L;
			}
		}
		return value;
	}

	void stampLastUse() {
		if (initialized) {
			setProperty(LAST_USE_PREFIX, (new Long(System.currentTimeMillis()).toString()));
		}
	}

	private long getLastUseStamp() {
		String valueString = getSessionProperty(LAST_USE_PREFIX);
		long value = -1;
		if (valueString == null)
			return value;
		else {
			try {
				value= (new Long(valueString)).longValue();
			} catch (NumberFormatException nfe) {
				value= -1L;
			}
		}
		return value;
	}

	public int getDaysRemaining() {
		long currentDate= System.currentTimeMillis();
		// Without initialized, lastDate is the last-use stamp, which is -1 when none was stored.
		long lastDate= initialized ? currentDate: getLastUseStamp();
		// Term types other than 1, 2 and 3, including -1 for a missing type, keep
		// Integer.MAX_VALUE.
		int retVal= Integer.MAX_VALUE;
		switch (getTermType()) {
			case 1:
				// For term type 1, xpdate is an absolute time in milliseconds. An expiry 10 days
				// after lastDate gives 864000000 / 86400000 = 10.
				retVal= (int) ((getExpireDate() - lastDate) / (MILLIS_PER_DAY));
				break;
			case 2:
			case 3:
				if (getUsageStamp() == -1)
				{
					// No usage stamp yet: the full term remains
					retVal= (int) (getExpireDays() / (MILLIS_PER_DAY));
				}
				else
				{
					// For term types 2 and 3, xpdays is a duration in milliseconds, reduced by the
					// time elapsed since the usage stamp. A 30-day duration with the stamp 5 days
					// before lastDate gives (30 - 5) days, so 25.
					retVal= (int) ((getExpireDays() - lastDate + getUsageStamp()) / (MILLIS_PER_DAY));
				}
				break;
		}
		// Results past expiry are negative and are reported as 0.
		return Math.max(0, retVal);
	}

	void refreshValidity() {
		long day = System.currentTimeMillis();
		long last = getLastUseStamp();
		// initialized becomes true when the last-use stamp is earlier than one day from now, which
		// includes a missing stamp of -1. A stamp more than a day in the future clears it.
		if (day + (MILLIS_PER_DAY) > last) {
			initialized = true;
		} else {
			initialized = false;
		}
	}

	boolean isTempLicense() {
		return getIntProperty(TEMP_LICENSE) > 0;
	}

	public boolean isNaggy() {
		return getIntProperty(NAGGY) > 0;
	}

	boolean isExportable() {
		return getIntProperty(EXPORTABLE) > 0;
	}

	String getSerialNo() {
		return getRawProperty(SERIAL_NO);
	}

	String getKey() {
		return getRawProperty(KEY);
	}

	/**
	 * A null value removes a session key that exists. For an absent key, a null value reaches
	 * Hashtable.put, which rejects nulls, so callers must pass a value.
	 */
	public void setProperty(String key, String value) {
		if (properties.containsKey(key)) {
			return;
		}
		if (sessionProperties.containsKey(key) && value == null) {
			sessionProperties.remove(key);
		} else {
			sessionProperties.put(key, value);
		}
	}

	public String getSessionProperty(String key) {
		return (String) sessionProperties.get(key);
	}

	Enumeration sessionPropertyNames() {
		return sessionProperties.keys();
	}

	Enumeration propertyNames() {
		return properties.keys();
	}

	String getProperty(String key) {
		return (String) properties.get(key);
	}

	int sessionPropertyCount() {
		return sessionProperties.size();
	}

	int propertyCount() {
		return properties.size();
	}

	/**
	 * Returns the live table, so the caller's changes affect this object. getProperties does the
	 * same.
	 */
	public Hashtable getSessionProperties() {
		return sessionProperties;
	}

	public Hashtable getProperties() {
		return properties;
	}

	/**
	 * Makes sure object cannot be turned into a String representation.
	 */
	public String toString() {
		throw new ArrayIndexOutOfBoundsException();
	}
}

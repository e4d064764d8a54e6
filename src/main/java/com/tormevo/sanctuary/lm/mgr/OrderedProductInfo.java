package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdatePreferences;
import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.util.Transformer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class represents information of a product that has been ordered before.
 */

public class OrderedProductInfo implements Product {
  protected static final String ENABLED_VALUE = "fu";
  protected static final String DISABLED_VALUE = "lu";
  private static final String STATUS_KEY = "bcs";

  private BorrowFile borrower;      // The structure representing lease file
  private ProductRecord state;
  private NetworkedLicense license;
  private boolean clockValid;
  private long lastUsedTime;

  protected TreeMap standardAttributes; // standard attributes
  protected TreeMap customAttributes; // user defined attributes

  private ILicenseUpdatePreferences licenseUpdatePreferences = null;// Update preferences that can overrule the license attributes
  private boolean updateDue; // if update is past due date.
  private volatile long chronometer;
  private LicensePackage ownerPackage;

  protected OrderedProductInfo(TreeMap standardAttributes, TreeMap customAttributes) {
    // The given maps are kept, not copied, so later changes by the caller show up here. Null maps
    // are replaced by empty ones.
    if (null != standardAttributes)
      this.standardAttributes = standardAttributes;
    else
      this.standardAttributes = new TreeMap();
    if (null != customAttributes)
      this.customAttributes = customAttributes;
    else
      this.customAttributes = new TreeMap();
    clockValid = true;
    chronometer = System.currentTimeMillis();
  }

  public void updateChronometer(long increment) {
    chronometer += increment;
  }

  private int getStandardIntValue(String key) {
    return Transformer.parseInt((String)standardAttributes.get(key));
  }

  private long getStandardLongValue(String key) {
    return Transformer.parseLong((String)standardAttributes.get(key));
  }

  private String getStandardValue(String key) {
    return (String)standardAttributes.get(key);
  }

  private String getStandardLabel(String key) {
    return getStandardValue(key + "_label");
  }

  // region Standard attribute related methods
  public String getTitle() {
    return getStandardValue("title");
  }

  public String getProduct() {
    return getStandardValue("product");
  }

  public String getVersion() {
    return getStandardValue("version");
  }

  public String getSku() {
    return getStandardValue("sku");
  }

  public int getProductId() {
    return getStandardIntValue("productid");
  }

  public String getProductIdLabel() {
    return getStandardLabel("productid");
  }

  public int getSkuId() {
    return getStandardIntValue("productsku");
  }

  public String getSkuLabel() {
    // Falls back to the alternate label for a missing or blank label and never returns null.
    String val = getStandardLabel("productsku");
    if (null == val || val.trim().length() == 0) {
      val = getAltSkuLabel();
    }
    return val == null ? "" : val;
  }

  public int getHostProductId() {
    return getStandardIntValue("hostpid");
  }

  public int getHostSkuId() {
    return getStandardIntValue("hostskuid");
  }

  public int getPlatformId() {
    return getStandardIntValue("platform");
  }

  public String getRandomKey() {
    return getStandardValue("rndkey");
  }

  public String getPlatformName() {
    return getStandardLabel("platform");
  }

  public boolean isTerm() {
    return (0 < getStandardIntValue("termtype"));
  }

  public boolean isExactDate() {
    // Term type 1 counts as an exact date only for non-trial products.
    return (1 == getStandardIntValue("termtype") && getStandardIntValue("trial") == 0);
  }

  public boolean isTrial() {
    return 0 < getStandardIntValue("trial");
  }

  public boolean isActive() {
    return OrderedProductInfo.getBool(getStandardValue("active"));
  }

  public static boolean getBool(String str) {
    // Only the exact one-character string "T" is true; "True", "t" and null are false.
    if (str == null || str.length() != 1)
      return false;
    else
      return (str.charAt(0) == 'T');
  }

  public boolean isPermanent() {
    return 0 == getStandardIntValue("termtype");
  }

  public int getTermTypeId() {
    return getStandardIntValue("termtype");
  }

  public String getTermTypeLabel() {
    return getStandardLabel("termtype");
  }

  public boolean isInternalOnly() {
    return 0 < getStandardIntValue("internaluse");
  }

  public boolean isUpgrade() {
    return 0 < getStandardIntValue("upgrade");
  }

  public boolean isUpdateable() {
    return this.isUpdateable(false);
  }

  public boolean isUpdateable(boolean dueDateCheck) {
    // The server counts as usable when the lock flag is 1, or for an enterprise license whose
    // license reports error code 0.
    boolean serverOK = isLocked();
    if (!serverOK && isEnterpriseInfo() && null != this.getLicense() &&
        0 == this.getLicense().getErrorCode()) {
      serverOK = true;
    }
    // Updates need preferences to be set and are never offered to temporary or trial products.
    boolean isUpdateEnabled = this.licenseUpdatePreferences != null && !isTemporary() &&
                              !isTrial() && serverOK;
    if (isUpdateEnabled) {
      if (dueDateCheck) {
        long now = System.currentTimeMillis();
        long updateStartDate = this.getCustomAttributeLongValue("updatestart");
        if (updateStartDate <= 0)
          updateStartDate = now;
        // An unset start date (0 or less) counts as now, so the update is due at once.
        updateDue = (updateStartDate > 0) && (now >= updateStartDate);
        if (updateDue) { // nagging interval determines when next update pops up
          long interval = this.getUpdateNaggingInterval();
          // A nagging interval of 0 or less means the update is due on every check. A last update
          // of 0 or less means none was recorded yet, so it stays due.
          if (interval <= 0) {
            updateDue = true;
          } else {
            long lastUpdate = licenseUpdatePreferences.getLastUpdate();
            if (lastUpdate > 0) {
              // For example, with a 7-day interval and the last update 3 days ago, the update is
              // not due.
              updateDue = (lastUpdate + interval <= now);
            }
          }
        }
        return updateDue;
      } else { // true disregards update due date
        return (true);
      }
    }
    return false;
  }

  public long getLastUpdateTime() {
    long result = 0;
    if (null != this.state) {
      result = this.state.getLastUpdate();
    }
    return result;
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    if (null != this.state) {
      this.state.setLastUpdate(lastUpdateTime);
    }
  }

  public void setLicenseUpdatePreference(ILicenseUpdatePreferences licUpdatePref) {
    licenseUpdatePreferences = licUpdatePref;
  }

  public int getUpdateTypeId() {
    return getCustomAttributeIntValue("utid");
  }

  public long getMaintenanceExpiration() {
    return getCustomAttributeLongValue("med");
  }

  public String getCurrentUpdateLevel() {
    return getCustomAttributeValue("updatelevel");
  }

  public long getUpdateNaggingInterval() {
    // Preferences take precedence over the "updatenagint" attribute even when they return 0.
    if (licenseUpdatePreferences != null) // if license over-ride is present -- takes precedence
      return licenseUpdatePreferences.getUpdateLicenseCheckInterval();
    return getCustomAttributeLongValue("updatenagint");
  }

  public boolean isESlip() {
    return 0 < getStandardIntValue("silent_activation");
  }

  public int getESlipRenewalDays() {
    // Defaults to 3 days when the attribute is missing or not numeric.
    int defaultVal = 3;
    String slipRenewalDaysS = getCustomAttributeValue("eSlipRenewalDays");
    return Transformer.parseInt(slipRenewalDaysS, defaultVal);
  }
  
  public long getESlipRenewalInterval() {
    // Defaults to one day, 86,400,000 ms.
    long millisPerDay = 1000L*60*60*24;
    long defaultVal = millisPerDay;
    String slipRenewalDaysS = getCustomAttributeValue("eSlipRenewalInterval");
    return Transformer.parseLong(slipRenewalDaysS, defaultVal);
  }

  /**
   * This requires the same product, SKU and a non-null equal serial. If exactly one of the two is
   * temporary, this one descends only when the other is the temporary one. Otherwise the later
   * expiry wins, and ties go to the later creation date.
   */
  public boolean serialDescendantOf(OrderedProductInfo pInfo) {
    if ((getProductId() != pInfo.getProductId())
        || (getSkuId() != pInfo.getSkuId()))
      return false;
    String pInfoSerial = pInfo.getSerialNo();
    String mySerial = getSerialNo();
    if (pInfoSerial == null || mySerial == null || !pInfoSerial.equals(mySerial)) {
      return false;
    } else if (pInfo.isTemporary() != isTemporary()) {
      return pInfo.isTemporary();
    } else {
      long pInfoExpiration = pInfo.getExpDate();
      long myExpiration = getExpDate();
      long diff = myExpiration - pInfoExpiration;
      if (0 == diff)
        return getDateCreated() > pInfo.getDateCreated();
      else
        return diff > 0;
    }
  }

  public boolean isNonCommercial() {
    return isBeta() || (0 < getStandardIntValue("noncommercial"));
  }

  public boolean isBeta() {
    return 0 < getStandardIntValue("beta");
  }

  public boolean isHostProduct() {
    int pid = getProductId();
    int skuid = getSkuId();
    int hostPid = getHostProductId();
    int hostSkuId = getHostSkuId();
    return (pid == hostPid && skuid == hostSkuId);
  }

  public String getNonCommercialLabel() {
    return getStandardLabel("noncommercial");
  }

  public long getExpDays() {
    return getStandardLongValue("xpdays");
  }

  public long getExpDate() {
    return getStandardLongValue("xpdate");
  }

  public long getDateCreated() {
    return Transformer.parseLong(getCustomAttributeValue("crd"));
  }

  private void propagateFirstUsed(long value) {
    if (null != borrower) {
      // The first-used time lives in the borrower's expiration-time field and in the record's
      // usage field. getFirstUsed reads the borrower first, so both writes must stay paired.
      borrower.setExpirationTime(value);
    }
    if (null != state) {
      state.setUsage(value);
    }
  }

  public long getFirstUsed() {
    long firstUsed = 0;
    if (null != borrower) {
      firstUsed = borrower.getExpirationTime();
    } else if (null != state) {
      firstUsed = state.getUsage();
    }
    return firstUsed;
  }

  private void propagateLastUsed(long now) {
    if (null != borrower) {
      // The last-used time lives in the borrower's secret-key field; getStoredLastUsed reads it
      // back from there before falling back to the record.
      borrower.setSecretKey(now);
    }
    if (null != state) {
      state.setLastUse(now);
    }
  }
  /**
   * Marks the time of usage of this product. Forces first usage to be set if the
   * boolean is true.
   * @param storeFirstUsage force storing of this date regardless if it is a term based
   * license
   */
  public void setLastUsed(boolean storeFirstUsage) {
    long now = System.currentTimeMillis();
    // A clock set back must not move the last-use mark backwards. Instead of taking the earlier
    // wall time, the mark is pushed forward by the JVM uptime, so lastUsedTime only ever grows
    // here.
    if (now < lastUsedTime) { // Detect time reverted situation
      long upTime = ManagementFactory.getRuntimeMXBean().getUptime();
      lastUsedTime += upTime;
    } else {
      lastUsedTime = now;
    }

    // The chronometer, which starts at construction time and is advanced by updateChronometer, is
    // a floor for the usage mark. A clock turned back below it cannot lower the stored times.
    if (lastUsedTime < chronometer)
      lastUsedTime = chronometer;
    final boolean PERPETUAL_LICENSE_USE_CORRECTED = true;
    // Order matters: first use is written before the check below reads getFirstUsed. A temporary
    // license with no first use yet therefore gets no last-use mark, and its term does not start
    // from this call.
    if (storeFirstUsage) {
      propagateFirstUsed(lastUsedTime);
    } else if (PERPETUAL_LICENSE_USE_CORRECTED &&
               // The following condition ensures first time usages are set on all term types
               // except term based only, where it will be dynamically calculated.
               (!isTemporary() && (getFirstUsed() <= 0))) {
      propagateFirstUsed(lastUsedTime);
    }
    if (!PERPETUAL_LICENSE_USE_CORRECTED ||
        (! isTemporary() || (getFirstUsed() > 0))) {
      propagateLastUsed(lastUsedTime);
    }

  }

  /**
   * Marks the time of usage of this product.
   */
  public void setLastUsed() {
    setLastUsed(false);
  }

  private long getStoredLastUsed() {
    long lastUsed = 0;
    if (null != borrower) {
      lastUsed = borrower.getSecretKey();
    } else if (null != state) {
      lastUsed = state.getLastUse();
    }
    return lastUsed;
  }

  public boolean isClockReverted() {
    return !isTimeConsistent(getFirstUsed(), getStoredLastUsed(), System.currentTimeMillis());
  }

  /**
   * The clock is inconsistent when first or last use lies more than one day after now, or first
   * use is more than a day after last use. For example, now at day 10 and last use at day 11.5
   * fails; last use at day 10.9 passes.
   */
  private boolean isTimeConsistent(long firstUsed, long lastUse, long now) {
    // The following rule allows the current time to be earlier than first used and
    // last used by up to 1 day.
    // 1 day is allowed for first used and last used times to vary.
    long ONE_DAY = 1000 * 60 * 60 * 24;
    if (firstUsed > 0 && firstUsed > ONE_DAY + now) {
      return false;
    } else if (lastUse > 0 && lastUse > ONE_DAY + now) {
      return false;
    } else if (firstUsed > 0 && lastUse > 0 && firstUsed - ONE_DAY > lastUse) {
      return false;
    } else {
      return true;
    }

  }

  /**
   * Gets the days left.
   *
   * @return the days left
   */
  public int getDaysLeft() {
    // Once "xprd" is set on a temporary, trial or exact-date product, it stays expired whatever
    // the clock says. attachState restores the flag from the record.
    boolean isExpired = (isTemporary() || isTrial() || isExactDate()) &&
                        null != this.getCustomAttributeValue("xprd");
    if (isExpired)
      return 0;
    long now = System.currentTimeMillis(); // always current time

    long lastUsed;
    lastUsed = getStoredLastUsed();
    // syncLastUsed clears clockValid when the stored last use is over a day ahead of now. Days are
    // then counted from that stored time, so turning the clock back gains no time.
    long effectiveNow = (clockValid ? now : lastUsed);
    final int NO_LIMIT = Integer.MAX_VALUE;
    final long MILLIS_PER_DAY = 1000 * 3600 * 24;
    int daysLeft;
    long firstUsed;
    switch (getTermTypeId()) {
      case 0: // E_TERM_NONE
        daysLeft = NO_LIMIT;
        break;

      case 1: // E_TERM_RELEASED

        if (!isTimeConsistent(getDateCreated() ,lastUsed, now)) {
          this.setCustomAttribute("xprd", "Yes");
          daysLeft = 0;
        } else {
          long expirationDate = getExpDate();
          Calendar expCal = Calendar.getInstance();
          if (expirationDate > 0) {
            // expiration time is set at end of day
            expCal.setTimeInMillis(this.getExpDate() + MILLIS_PER_DAY);
            expCal.set(Calendar.HOUR_OF_DAY, 23);
            expCal.set(Calendar.MINUTE, 59);
            expCal.set(Calendar.SECOND, 59);
            expCal.set(Calendar.MILLISECOND, 999);
            expirationDate = expCal.getTimeInMillis();
          }
          // Integer division truncates, so 1.9 days remaining reads as 1.
          daysLeft = (int)((expirationDate - effectiveNow) / (MILLIS_PER_DAY));
        }
        break;

      case 2: // E_TERM_TRIAL
        // Fall through to next case
      case 3: // E_TERM_RELEASETRIAL

        firstUsed = this.getFirstUsed();
        if (firstUsed == 0) {
          // xpdays is read in milliseconds. Before first use the full term is shown, less one
          // millisecond, so an exact 30-day term (2,592,000,000 ms) shows 29.
          daysLeft = (int)((getExpDays() - 1) / MILLIS_PER_DAY);
        } else if (! isTimeConsistent(firstUsed ,lastUsed, now)) {
          this.setCustomAttribute("xprd", "Yes");
          daysLeft = 0;
        } else {
          // The days left are the term minus the time elapsed since first use. With a 30-day term
          // and 10.5 days elapsed, 19.5 days truncate to 19.
          daysLeft = (int)((getExpDays() - 1 - effectiveNow + firstUsed) / (MILLIS_PER_DAY));
        }
        break;
      case 7:
        if (this.isEnterpriseInfoExactDate()) {
          // Unlike term type 1, this rounds to the nearest whole day, so 2.5 days give 3.
          daysLeft = (int)(Math.round((double)(getExpDate() - effectiveNow) / MILLIS_PER_DAY));// rounded to whole days
        } else {
          daysLeft = NO_LIMIT;
        }
        break;
      default:
        daysLeft = -1; // not a valid term type
        break;
    }

    // Negative results, including the -1 for unknown term types, come out as 0.
    daysLeft = Math.max(0, daysLeft);
    return daysLeft;
  }

  public BorrowFile getBorrower() {
    return borrower;
  }

  public NetworkedLicense getLicense() {
    return license;
  }

  public void setBorrower(BorrowFile lsFile) {
    borrower = lsFile;
  }

  public void setLicense(NetworkedLicense license) {
    this.license = license;
  }

  public void changeBorrower(NetworkedLicense license) {
    if (this.borrower != null) {
      this.borrower.setUserName(license.getCoUserName());
      this.borrower.setLicenseId(license.getLicenseId());
      this.borrower.setBorrowingType(license.getBorrowingType());
      this.borrower.setBorrowDuration(license.getBorrowingLimit());
    }
  }

  protected final void attachState(ProductRecord state) throws SanctException {
    String randKey = getRandomKey();
    // A stored record is adopted only when its random key matches this license's. Otherwise a
    // non-enterprise license gets a fresh zeroed record, and an enterprise license keeps whatever
    // state it had, possibly null.
    if ((null != state) && (null != randKey) && (randKey.equals(state.getRandomKey()))) {
      this.state = state;
      // Postpone expiration condition
      // see getDaysLeft()
      String expiredFlag = this.state.getExpiredFlag();
      if (expiredFlag != null) {
        // Copying the persisted expired flag makes getDaysLeft return 0 for matching term types.
        this.setCustomAttribute("xprd", expiredFlag);
      }
    } else if (!isEnterpriseInfo()) {
      // Initialize new state if this is a brand new license.
      int pId = getProductId();
      int sId = getSkuId();
      this.state = new ProductRecord(pId, sId, 0, 0, 0, randKey);
    }
    if (null != this.state) {
      this.state.setMatchedInfo(this);
    }
  }

  protected ProductRecord getState() {
    return state;
  }

  /**
   * Retrieves total borrowed duration for floating license which uses capacity.
   * @return the time in ms that can be used before it expires; 0 if NetworkedLicense is expired
   */
  public long getBorrowedMillisLeft() {
    // Only term type 7 has a borrowed-time allowance.
    if (borrower == null || getTermTypeId() != 7) {
      return 0;
    }

    long duration = borrower.getBorrowDuration();
    if (duration == 0) {
      return 0;
    }
    long now = System.currentTimeMillis();
    long start = this.getFirstUsed();
    long lastUsedTime = this.getStoredLastUsed();
    boolean isValid = isTimeConsistent(start, lastUsedTime, now);
    if (!isValid) {
      return 0;
    }

    // A negative stored first use counts as 0.
    start = Math.max(0, start);
    // This has a side effect: the in-memory usage mark is raised to the current time.
    this.lastUsedTime = Math.max(now, this.lastUsedTime);

    // use either the memory time or the stored time for current time
    long finish = Math.max(this.lastUsedTime, this.getStoredLastUsed());

    // the following line is to make sure that floating licenses that expire
    // don't auto-renew if they're ever synced
    int lServerStatus = this.getLserverStatus();
    // Zeroing both makes the consumed time 0, so the method then returns the whole borrow
    // duration.
    if (lServerStatus != 0 && getLicenseType() == 1) {
      start = 0;
      finish = 0;
    }

    // For example, an 8 h duration with start at 10:00 and finish at 13:00 leaves 5 h; the result
    // never goes below 0.
    long entitlement = finish - start;
    return Math.max(0, duration - entitlement);
  }

  boolean isTransient() {
    return 0 < getStandardIntValue("tnst");
  }

  public void setTransient(boolean val) {
    standardAttributes.put("tnst", (val) ? "1" : "0");
  }

  /**
   * Get the Lserver status.
   *
   * @return If the product was served locally or remote by a floating lserver,
   *     returns the NetworkedLicense status (Alive/Dead). If the borrower status is not defined, 0
   *     is returned.
   */
  public int getLserverStatus() {
    String str = getCustomAttributeValue(STATUS_KEY);
    return Transformer.parseInt(str, 0);
  }

  /**
   * Reflect the server status.
   *
   * @param status the lserver status
   */
  public void setLserverStatus(int status) {
    setCustomAttribute(STATUS_KEY, Integer.toString(status));
  }

  /**
   * Get the type of local server.
   *
   * @return 0 for single server locked, filelock - lserver type, 1 for flex-lm type,
   *     -1 if it is not an enterprise license.
   */
  public int getLserverType() {
    // An absent or non-numeric "styp" gives -1, which isEnterpriseInfo treats as not enterprise.
    String str = getCustomAttributeValue("styp");
    return Transformer.parseInt(str, -1);
  }

  /**
   * Get Lock flag when file lock is being used.
   *
   * @return true if the lock flag is 1
   */
  public boolean isLocked() {
    return Transformer.parseInt(getCustomAttributeValue("locflag")) == 1;
  }

  public boolean isAddOnInfo() {
    int nAddOn = Transformer.parseInt(getCustomAttributeValue("addon"));
    return nAddOn > 0;
  }

  public boolean isBeliseInfo() {
    return this.getLserverType() == 0;
  }

  public boolean isFlexlmInfo() {
    return this.getLserverType() == 1;
  }

  public boolean isEnterpriseInfo() {
    return this.getLserverType() != -1;
  }

  public int getLicenseType() {
    String str = getCustomAttributeValue("ltyp");
    return Transformer.parseInt(str, -1);
  }

  /**
   * Gets the pool version of the entitlement, or 0 if not defined.
   */
  public int getPoolVersion() {
    String str = getCustomAttributeValue("pver");
    return Transformer.parseInt(str, 0);
  }

  /**
   * Get the base serial number of this license.
   */
  String getBaseSerialNumber() {
    return getCustomAttributeValue("bsn");
  }

  public int getDeploymentType() {
    String str = getCustomAttributeValue("dploy");
    return Transformer.parseInt(str, 0);
  }

  /**
   * Gets the alternate product label.
   *
   * @return the alt label
   */
  public String getAltProductLabel() {
    return getCustomAttributeValue("altlabel");
  }

  /**
   * Gets the alternate sku label. Used by getSkuLabel when no sku label is present.
   *
   * @return the alternate sku label
   */
  public String getAltSkuLabel() {
    return getCustomAttributeValue("altskulabel");
  }

  /**
   * lastUsedTime is reloaded from storage here, so later setLastUsed calls compare against the
   * persisted time.
   */
  void syncLastUsed() {
    lastUsedTime = getStoredLastUsed();
    long now = System.currentTimeMillis();
    int ONE_DAY = 1000 * 60 * 60 * 24;
    clockValid = (now + ONE_DAY) > lastUsedTime;
  }

  /**
   * Answers whether the product is a term based license.
   *
   * @return true, if is term license
   */
  public boolean isTemporary() {
    return 0 < getStandardIntValue("templicense");
  }

  /**
   * Answers whether the product is a a grace based license.
   *
   * @return true, if is grace-based license
   */
  public boolean isNaggy() {
    return 0 < getStandardIntValue("naggy");
  }

  /**
   * Answers whether the license is marked as enabled.
   *
   * @return true, if is enabled
   */
  public boolean isEnabled() {
    // An absent flag means enabled; any stored value other than ENABLED_VALUE means disabled.
    String val = getCustomAttributeValue("nbld");
    return (null == val || val.equals(ENABLED_VALUE));
  }

  public void setEnabled(boolean value) {
    setCustomAttribute("nbld", (value) ? ENABLED_VALUE : DISABLED_VALUE);
  }

  /**
   * Answers whether the product is exportable.
   *
   * @return true, if is exportable
   */
  public boolean isExportable() {
    return 0 < getStandardIntValue("exportable");
  }

  @Override
  public String getSerialNo() {
    return getStandardValue("serialno");
  }

  public String getKey() {
    return this.getStandardValue("key");
  }

  public SerialNumber getSerial() {
    Serial s = null;
    // Any failure while building the serial, including a null serial number, yields null.
    try {
      s = new Serial(this.getSerialNo());
    } catch (Throwable e) {
      // an invalid serial number yields null
    }
    return s;
  }

  // endregion

  // region Custom attribute related methods

  /**
   * Gets the value assigned to a specified attribute name, key, in the appropriate tree of
   * attributes. The return value could be null.
   *
   * @param key the attribute name
   * @return the standard attribute value
   */
  public String getStandardAttributeValue(String key) {
    return (String)standardAttributes.get(key);
  }

  /**
   * Gets the value assigned to a specified attribute name, key, in the appropriate tree of
   * attributes. The return value could be null.
   *
   * @param key the attribute name
   * @return the custom attribute value
   */
  public String getCustomAttributeValue(String key) {
    return (String)customAttributes.get(key);
  }

  public int getCustomAttributeIntValue(String key) {
    return Transformer.parseInt((String)customAttributes.get(key));
  }

  public long getCustomAttributeLongValue(String key) {
    return Transformer.parseLong((String)customAttributes.get(key));
  }
  // endregion

  // region Iterator, size and other map related methods
  Iterator standardKeyIterator() {
    return standardAttributes.keySet().iterator();
  }

  Iterator customKeyIterator() {
    return customAttributes.keySet().iterator();
  }

  public int getStandardSize() {
    return standardAttributes.size();
  }

  public int getCustomSize() {
    return customAttributes.size();
  }

  /**
   * This returns the live map; writes through it bypass the standard-key guard in
   * setCustomAttribute.
   */
  public TreeMap getCustomMap() {
    return customAttributes;
  }

  public TreeMap getStandardMap() {
    return standardAttributes;
  }

  /**
   * Gets the names, i.e., keys, of all standard attributes in String array.
   * @return the standard attribute names
   */
  public String[] getStandardKeys() {
    Collection filteredKeys = standardAttributes.keySet();
    return (String[])filteredKeys.toArray((new String[0]));
  }

  /**
   * Gets the names, i.e., keys, of all custom attributes in String array.
   *
   * @return the custom names
   */
  public String[] getCustomKeys() {
    return (String[])customAttributes.keySet().toArray((new String[0]));
  }

  /**
   * Gets the names, i.e., keys of the product, of all custom attributes in String array.
   * with the specified prefix.
   * @param prefix with which to filter names. A null  or empty string denotes no filtering.
   * @return the custom names
   */
  public String[] getCustomKeys(String prefix) {
    String[] allKeys = this.getCustomKeys();
    String[] keys = allKeys;
    // A null or empty prefix returns all custom keys unfiltered.
    if (null != prefix && ( ! "".equals(prefix))) {
      Collection matchingKeys = new ArrayList();

      for (int i = 0; i < keys.length; ++i) {
        String key = keys[i];
        if (key.startsWith(prefix)) {
          matchingKeys.add(key);
        }
      }
      keys = (String[])matchingKeys.toArray((new String[matchingKeys.size()]));
    }
    return keys;
  }
  // endregion

  // region Setters
  /*
   * Sets and attribute value as a name, key value and pair. If a value already exists with the name
   * of the key, the new value replaces the old one.
   *
   * @param key key the attribute name
   *
   * @param value the new value. If value is null or length of zero and the key is present, it will
   *        remove the custom attribute.
   */
  public void setCustomAttribute(String key, String value) {
    // Standard attributes can never be shadowed or changed through this method.
    if (standardAttributes.containsKey(key))
      return;
    // A null or empty value removes an existing key. For an absent key it is stored as given, so
    // the key then exists with that null or empty value.
    if ((null != value && 0 != value.length()) || !customAttributes.containsKey(key)) {
      customAttributes.put(key, value);
    } else
      customAttributes.remove(key);
  }
  // endregion

  public boolean descendantOf(Product pInfo) {
    // True only when both standard maps have the same key count and every value of this map equals
    // the other's.
    int otherStdSize = pInfo.getStandardKeys().length;
    if (this.getStandardSize() != otherStdSize)
      return false;
    for (Iterator iterator = standardKeyIterator(); iterator.hasNext();) {
      String key = (String)iterator.next();
      String otherVal = pInfo.getStandardAttributeValue(key);
      if ((null == otherVal) || !getStandardAttributeValue(key).equals(otherVal))
        return false;
    }
    return true;
  }

  /**
   * Determines if the this product is newer than the other
   * @param other  the other product
   * @return true if candidate is newer than the other
   */
  boolean supersedes(OrderedProductInfo other) {
    // Different products never supersede each other. For the same SKU, update level or expiry
    // decides.
    if (getProductId() != other.getProductId()) {
      return false;
    }
    boolean trumps = false;
    if (getSkuId() == other.getSkuId()) {
      if (descendantOf(other)) {
        String currentLevel = getCurrentUpdateLevel();
        String otherLevel = other.getCurrentUpdateLevel();
        if (null != currentLevel) {
          trumps = isNewerVersion(currentLevel, otherLevel);
        } else {
          trumps = getExpDate() > other.getExpDate();
        }
      } else if (serialDescendantOf(other)) {
        trumps = true;
      }
    }
    // A permanent license supersedes a temporary one even across SKUs. The exception is an e-slip,
    // which it supersedes only when it is its serial descendant.
    if (! isTemporary() && other.isTemporary()) {
      if (other.isESlip() && this.serialDescendantOf(other)) {
        trumps = true;
      } else if (! other.isESlip()) trumps = true;
    }
    return trumps;
  }

/**
 * Determines if the current version is of greater value than the other version
 * @param currentVersion  the current version
 * @param otherVersion   the other version to compare with
 * @return  true if the current version takes precedence
 */

private boolean isNewerVersion(String currentVersion, String otherVersion) {
  boolean result = false;
  // A non-null level beats a missing one, and equal strings never supersede.
  if (otherVersion == null ) {
    return currentVersion != null;
  } else if (currentVersion == null) { // other cannot be null
    return false;
    } else if (currentVersion.equals(otherVersion)) { // both not null here
      return false;
    }
  int[] current = parseVersion(currentVersion);
  int[] other = parseVersion(otherVersion);
  for (int i = 0; i < other.length; ++i) {
    if (current.length > i) {
      if (current[i] != other[i]) {
        // Sub-versions are compared numerically, so 1.10 is newer than 1.9.
        result = ( current[i] > other[i]); // first differing sub-version decides
        break;
      }
    } else {
      result = true;
    }
  }
  return result;
}

/**
 * Parses the product update level in delimited integer subversions such
 * as 1 , 2 or 2.1 A sub-version that is not a number is read as 0.
 * @param origVersion  the version including period delimiters
 * @return the numerical format in an integer array
 */

private int[] parseVersion(String origVersion) {
  StringTokenizer decoder = new StringTokenizer(origVersion, ".");
  int[] newVersion = new int[decoder.countTokens()];
  int i = 0;
  while (decoder.hasMoreTokens()) {
    // StringTokenizer skips empty tokens, so "1..2" parses as [1, 2]. Non-numeric parts become 0.
    newVersion[i++] = Transformer.parseInt(decoder.nextToken(), 0);// ignore all underlying errors
  }
  return newVersion;
}

  /**
   * Products with the same product ID share a hash code regardless of SKU or serial.
   */
  public int hashCode() {
    return getProductId();
  }

  public boolean isEnterpriseInfoExactDate() {
    if (this.isEnterpriseInfo())
      return this.getStandardAttributeValue("xpdate") != null;
    else
      return false;
  }

  /**
   * The expiration date of the eslip subscription license.
   * @return  the expiration date
   */

  public long getESlipSubscriptionExpirationDate() {
    return this.getCustomAttributeLongValue("eslipsubexpdate");
  }

  /**
   * Sets the pointer of this record to the package
   * containing it.
   * @param licensePackage  the package that contains this record
   */
  public void setOwnerPackage(LicensePackage licensePackage) {
    this.ownerPackage = licensePackage;
  }

  /**
   * Gets the pointer of this record to the package
   * containing it
   * @return the package that contains this record
   */
  public LicensePackage getOwnerPackage() {
    return this.ownerPackage;
  }
}

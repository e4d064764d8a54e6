/*
 * Defines the shared vocabulary for license data: dotted envelope tag names, short attribute keys
 * and value strings, and int codes for signature protocols, term types, platforms, duplicate
 * grouping, server, license and pool types. Every member except the two label arrays is a
 * compile-time constant, so Java copies its value into each class that uses it, and a changed
 * value reaches those classes only after they are recompiled. The two arrays are filled through
 * Messages.getString while ParamData is initialized, so the first access to either array loads the
 * Messages bundle.
 */
package com.tormevo.sanctuary.srs.v8.common;

/**
 * Shared constants for envelope tags and license attributes.
 */
public class ParamData
{
  // Commonly used Envelope tags
  public static final String ENVELOPE_LICENSEDPERSON = "licensed.person";

  public static final String ENVELOPE_LICENSEDCOMPANY = "licensed.company";

  public static final String ENVELOPE_LICENSEDSERIAL = "licensed.serialno";

  /**
   * The three "nodelock." tags (session, node and physical further down) differ only after the
   * prefix, so any code matching on the prefix alone would treat them as one group.
   */
  public static final String ENVELOPE_SESSIONLOCK = "nodelock.session";

  public static final String ENVELOPE_NODELOCK = "nodelock.node";

  public static final String ENVELOPE_SILENTIMPORT = "import.silent";

  public static final String ENVELOPE_IMPORTABLE = "import.allowed";

  public static final String ENVELOPE_EXPORTABLE = "export.allowed";

  public static final String ENVELOPE_MAXINSTALLS = "constraint.maxinstalls";

  public static final String ENVELOPE_MAXUSERS = "constraint.users";

  public static final String ENVELOPE_OWNERFIRSTNAME = "e.first";

  public static final String ENVELOPE_OWNERLASTNAME = "e.last";

  public static final String ENVELOPE_LOGIN = "e.login";

  /**
   * Three separate signature tags share the "e." prefix with login, port and protocol; each string
   * is distinct, so they can be stored side by side under one envelope.
   */
  public static final String ENVELOPE_SIGN = "e.sign";
  
  public static final String ENVELOPE_SIGN2 = "e.sign2";
  
  public static final String ENVELOPE_SIGN3 = "e.sign3";

  public static final String ENVELOPE_PROTOCOL = "e.pt";

  public static final String ENVELOPE_PACKAGETITLE = "e.pkg";

  public static final String ENVELOPE_OEMTYPE = "oem.type";

  public static final String ENVELOPE_OEMPATH = "oem.path";

  public static final String ENVELOPE_OEMPRODUCT = "oem.product";

  public static final String ENVELOPE_OEMVENDOR = "oem.vendor";

  public static final String ENVELOPE_ROLE_ID = "role.id";

  public static final String ENVELOPE_ROLE_LABEL = "role.lbl";
  
  public static final String ENVELOPE_PORT = "e.port";
  
  public static final String ENVELOPE_BASE_VERSION = "e.base";
  
  public static final String ENVELOPE_BELISE_LOCK = "nodelock.physical";
  
  public static final String ENVELOPE_BACKUP_LOCK = "backuplock.physical";
  
  public static final String ENVELOPE_REPORT_ACCESS = "srep.access";

  public static final String ENVELOPE_BACKUP_GRACE_PERIOD = "backup.graceperiod";

  public static final String ENVELOPE_BACKUP_HEARTBEAT = "backup.heartbeat";
  
  public static final String ENVELOPE_VENDOR_NAME = "vendor.name";
  
  public static final String ENVELOPE_AWS_OWNER_HASH = "lock.ownerid";
  
  public static final String ENVELOPE_AWB_NODELOCK = "lock.nodes";

  // Signature Protocols
  public static final int SIGN2_EXCLUSIVE_PROTOCOL = 1;
  /**
   * The protocol codes 1, 6 and 10 are not contiguous, so they cannot be used as array indexes the
   * way term types are.
   */
  public static final int SIGN_PROTOCOL = 6;
  public static final int RSA_SIGN_PROTOCOL = 10;
  /**
   * The blank marker is the one-character string "0", not an empty string, so checks must compare
   * against this value rather than test for emptiness.
   */
  public static final String BLANK_SIGN = "0";
  
  // common attributes
  public static final String ATTR_TERMTYPE = "termtype";
  /**
   * A constant expression that evaluates to "termtype_label", the same suffix as
   * ATTR_LABELPOSTFIX; changing either suffix alone makes ATTR_TERMTYPE + ATTR_LABELPOSTFIX differ
   * from this key.
   */
  public static final String ATTR_TERMTYPE_LABEL = ATTR_TERMTYPE + "_label";
  public static final String ATTR_EXP_DATE = "xpdate";
  public static final String ATTR_EXP_DAYS = "xpdays";
  public static final String ATTR_NONCOMMERCIAL = "noncommercial";
  public static final String ATTR_LABELPOSTFIX = "_label";
  public static final String ATTR_SERIALNO = "serialno";
  public static final String ATTR_KEY = "key";
  public static final String ATTR_TEMPORARY = "templicense";
  public static final String ATTR_TRIAL = "trial";
  public static final String ATTR_FREE = "free";
  public static final String ATTR_NAGGY = "naggy";
  public static final String ATTR_EXPORTABLE = "exportable";
  public static final String ATTR_UPGRADE = "upgrade";
  public static final String ATTR_UPDATE_CHECK="updatestart";
  public static final String ATTR_UPDATE_NAG_INT="updatenagint";
  public static final String ATTR_UPDATE_TYPE_ID = "utid";
  public static final String ATTR_UPDATE_LAST = "lastupdate";
  public static final String ATTR_UPDATE_LEVEL = "updatelevel";
  public static final String ATTR_MAINTANANCE_EXP = "med";
  public static final String ATTR_VENDOR_ID = "vid";
  public static final String ATTR_INTERNALUSE = "internaluse";
  public static final String ATTR_ISBETA = "beta";
  public static final String ATTR_EXPIRED = "xprd";
  public static final String ATTR_ENABLED = "nbld";
  public static final String ATTR_TRANSIENT = "tnst";
  public static final String ATTR_DATE_CREATED = "crd";
  /**
   * Unlike most keys here, a few use mixed case ("FirstRegistered", "updateKey",
   * "eSlipRenewalInterval", "MyTools", "UserCount"), and String.equals is case-sensitive, so the
   * casing must be kept exactly.
   */
  public static final String ATTR_FIRST_REGISTERED = "FirstRegistered";
  public final static String ATTR_PRODUCTID = "productid";
  public final static String ATTR_PRODUCTSKU = "productsku";
  public static final String ATTR_PLATFORM = "platform";
  public static final String ATTR_HOSTPRODUCTID = "hostpid";
  public static final String ATTR_HOSTSKUID = "hostskuid";
  public static final String ATTR_IS_SUITE_CONFIG = "mastersuite";
  public static final String ATTR_LICENSE_EXCLUDE = "license.exclude";
  public static final String ATTR_TITLE = "title";
  public static final String ATTR_PRODUCT = "product";
  public static final String ATTR_VERSION = "version";
  public static final String ATTR_SKU = "sku";
  public static final String ATTR_ALT_PRODUCT_LABEL = "altlabel";
  public static final String ATTR_ALT_SKU_LABEL = "altskulabel";
  public static final String ATTR_CUSTOM_SUITE_ID = "csid";
  public static final String ATTR_CUSTOM_PKG_TITLE= "pkgtitle";
  public static final String ATTR_ADD_ON = "addon";
  public static final String ATTR_RANDOM_KEY = "rndkey";
  public static final String ATTR_CONTACT_ID = "contactid";
  public static final String ATTR_UPDATE_KEY="updateKey";
  public static final String ATTR_HTBT_STATUS="hbtv";
  public static final String ATTR_ACTIVE="active";
  public static final String ATTR_SILENT_ACTIVATION = "silent_activation";
  public static final String ATTR_ESLIP_RENEWAL_INTERVAL = "eSlipRenewalInterval";
  public static final String ATTR_ESLIP_RENEWAL_DAYS = "eSlipRenewalDays";
  public static final String ATTR_SLIP_FILENAME = "slipFileName";
  public static final String ATTR_MY_TOOLS = "MyTools";
  public static final String ATTR_CONNECTIONS = "connections";
  public static final String ATTR_CONNECTIONS_MULT = "connectionsMultiply";
  public static final String ATTR_USER_COUNT = "UserCount";

  public static final String ATTR_USER_COUNT_MULT = "userCountMultiply";

  public static final String ATTR_MAX_USERS = "maxusers";

  public static final String ATTR_VENDOR_VERSION_DESCRIPTION = "versionname";

  public static final int DEFAULT_ESLIP_RENEWAL_DAYS = 3;

  public static final String ATTR_SKOVR = "skovr";
  /**
   * These yes/no codes are ints 0 and 1, while the PREREG pair below uses the strings "1" and "0";
   * comparing one kind with the other needs an explicit conversion.
   */
  public static final int SKOVR_NO = 0;
  public static final int SKOVR_YES = 1;

  public static final String PREREG_YES = "1";
  public static final String PREREG_NO = "0";

  // used for license manager
  public static final int LICENSE_MANAGER_PID = -5120302;
  /**
   * Both ids are negative, so they can never equal a zero or positive product or SKU id.
   */
  public static final int LICENSE_MANAGER_SKU = -234302;

  /**
   * These literals are not passed through Messages, so they stay the same in every locale, whereas
   * commercialLabel below takes its "No" and "Yes" from the bundle.
   */
  public static final String Yes = "Yes";
  public static final String No = "No";
  public static final String On = "On";
  public static final String Off = "Off";
  public static final String STRICT_ENFORCEMENT = "Strict";
  public static final String FLEXIBLE_ENFORCEMENT = "Flexible";
  public static final String MY_TOOLS_VENDOR = "V";

  // Term types
  public static final int TERM_TYPE_INFINITE = 0;
  /**
   * Term type codes run 0 to 9 without gaps, which lets termTypeLabel below be indexed directly by
   * code.
   */
  public static final int TERM_TYPE_EXACTDATE = 1;
  public static final int TERM_TYPE_DAYSFROMINSTALL = 2;
  public static final int TERM_TYPE_DAYSFROMREGISTER = 3;
  public static final int TERM_TYPE_THREE_MONTHS = 4;
  public static final int TERM_TYPE_SIX_MONTHS = 5;
  public static final int TERM_TYPE_12_MONTHS = 6;
  public static final int TERM_TYPE_ENTERPRISE = 7;
  public static final int TERM_TYPE_INFINITE_UNLOCKED = 8;
  public static final int TERM_TYPE_ONE_MONTH = 9;
  
  /**
   * Holds eight labels, so it maps only codes 0 (TERM_TYPE_INFINITE) through 7
   * (TERM_TYPE_ENTERPRISE); for example, index 7 gives the "FloatingLicense" text. Each getString
   * call runs during class initialization, so a key missing from the bundle shows up here as
   * "!Key!" rather than as an error.
   */
  public static final String termTypeLabel[] = { Messages.getString("Unlimited"), Messages.getString("ExactDate"), Messages.getString("DaysFromInstall"), //$NON-NLS-1$
      Messages.getString("DaysFromReg"), Messages.getString("3Months"), Messages.getString("6Months"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      Messages.getString("12Months"), Messages.getString("FloatingLicense") }; //$NON-NLS-1$ //$NON-NLS-2$

  // Standard license types
  public static final int NONCOMM_NO = 0;
  public static final int NONCOMM_YES = 1;
  /**
   * Indexed by NONCOMM_NO (0) and NONCOMM_YES (1): index 0 holds the bundle's "No" text and index
   * 1 its "Yes" text, so the order must follow those two codes.
   */
  public static final String[] commercialLabel =
  { Messages.getString("No"), Messages.getString("Yes") };

  // Platform types
  public static final int PLATFORM_ALL = 0;
  /**
   * Platform codes are not contiguous: 7 to 14 and 16 to 19 have no name in this class.
   */
  public static final int PLATFORM_WIN32 = 1;
  public static final int PLATFORM_SOLARIS = 2;
  public static final int PLATFORM_LINUX = 3;
  public static final int PLATFORM_MAC = 4;
  public static final int PLATFORM_HPUX = 5;
  public static final int PLATFORM_AIX = 6;
  public static final int PLATFORM_DELPHI = 15;
  public static final int PLATFORM_IOS = 20;
  public static final int PLATFORM_ANDROID = 21;

  /**
   * Short keys for server, backup, pool and deployment settings; rx1 to rx5 are kept as they
   * stand.
   */
  public static final String gracePeriod = "rmtm";
  public static final String serverIp = "sip";
  public static final String serverPort = "sprt";
  public static final String backupIp = "bsip";
  public static final String backupPort = "bsprt";
  public static final String heartBeat = "hbeat";
  public static final String serverType = "styp";
  public static final String licenseType = "ltyp";
  public static final String poolVersion = "pver";
  public static final String borrowStoreName = "bsn";
  public static final String deploymentType = "dploy";
  public static final String rx1 = "rx1";
  public static final String rx2 = "rx2";
  public static final String rx3 = "rx3";
  public static final String rx4 = "rx4";
  public static final String rx5 = "rx5";
  /**
   * A char rather than a String; none of the key strings defined in this class contains a colon.
   */
  public static final char RESERVED_DELIMITER = ':';
  // LM Attributes
  public static final String numNamed = "nnmd";
  public static final String numFloating = "nflt";
  public static final String dupNamed = "dupnmd";
  public static final String dupFloating = "dupflt";
  public static final String entryGracePeriod = "lftm";
  public static final String maxDays = "maxd";
  public static final String guid = "crtd";
  public static final String combine = "cmbn";
  public static final String fqdn = "fqdn";
  public static final String cert = "cert";
  public static final String onlineLimit = "olmt";

  /**
   * DUP_USER (0x01) and DUP_HOST (0x02) are single bits, and DUP_UH equals their OR (0x01 | 0x02 =
   * 0x03). DUP_SITE is 0x00, so it sets no bit. DUP_NONE is bit 27, well above these low bits; for
   * example, DUP_NONE | DUP_HOST gives 0x08000002, and the low bits can still be read back.
   */
  public static final int DUP_NONE = 0x08000000;
  public static final int DUP_SITE = 0x00;
  public static final int DUP_USER = 0x01;
  public static final int DUP_HOST = 0x02;
  public static final int DUP_UH = 0x03;

  public static final int ADD_ON_SET = 0x01;
  public static final int ADD_ON_NONE = 0x00;

  /**
   * Server and license types use -1 for "none", keeping it apart from the zero-based real codes;
   * LICTYPE_ANY (2) follows the named type.
   */
  public static final int SERVER_NONE = -1;
  public static final int SERVER_BELISE = 0;
  public static final int SERVER_FLEXLM = 1;
  public static final int LICTYPE_NONE = -1;
  public static final int LICTYPE_FLOATING = 0;
  public static final int LICTYPE_NAMED = 1;
  public static final int LICTYPE_ANY = 2;

  /**
   * Pool codes instead use 0 for "none", so a "none" check cannot share one sentinel value across
   * server, license and pool types.
   */
  public static final int POOL_NONE = 0;
  public static final int POOL_1 = 1;
  public static final int POOL_2 = 2;
  
  /**
   * Three states: -1 for ignore, 0 for off and 1 for on, so a check for "not on" must allow both
   * -1 and 0.
   */
  public static final int FQDN_IGNORE = -1;
  public static final int FQDN_OFF = 0;
  public static final int FQDN_ON = 1;
  
  public static final int DTYPE_NONE = 0;
  public static final int DTYPE_V1 = 1;

  public static final String ATTR_LOCK_NAME = "locflag";
  public static final String ATTR_AA_LEVEL = "aalevel";
  public static final String CUSTOM_VALUE = "custom";

  
  
  public static final String ATTR_AA_SUBSCRIPTION_EXP_DATE = "aasubexpdate";

  public final static String ATTR_AA_INSTANTON = "aainstanton";
  
  public final static String ESLIP_SUBSCRIPTION_EXP_DATE = "eslipsubexpdate";

  public final static String ATTR_TYPE_CERTIFICATION = "certification_only";

  /**
   * Declared long, so it can be used in long arithmetic or comparisons without a cast.
   */
  public final static long DEFAULT_AW_TRIAL_LICENSE_COUNT = 50;
  public final static String ATTR_SUBSCRIPTION_MACHINE_STATE = "sub.machinestate";
  public final static String SUBSCRIPTION_SECONDARY_MACHINE_VALUE = "secondary";
  public final static String SUBSCRIPTION_MAIN_MACHINE_VALUE = "primary";
  public final static String ATTR_SUBSCRIPTION_EXP_DATE = "sub.expdate";
  public final static String ATTR_LICENSE_CHECK_FREQUENCY = "verifyfreq";
  /**
   * Every operand is long, so the product is computed in long arithmetic: 1000 × 60 × 60 × 24 × 3
   * = 259,200,000 ms. That value still fits an int, but 25 days (2,160,000,000 ms) would exceed
   * Integer.MAX_VALUE, so the L suffixes keep larger spans from wrapping.
   */
  public final static long SUBSCRIPTION_CHECK_FREQUENCY_DEFAULT_VALUE = 1000L * 60L * 60L * 24L * 3L; //3 days
  /**
   * An int default of 3, kept separate from the long frequency above.
   */
  public final static int SUBSCRIPTION_MAX_ACTIVE_MACHINES_DEFAULT_VALUE = 3;
}

/*
 * Holds the shared vocabulary of a registration and update protocol as constants: the string keys
 * under which request and response values are named, a few fixed values those keys can take, and
 * the integer codes for registration types, trigger actions, update types and errors. The class
 * has no state or behaviour, and every member is a public static final field read by name. Two key
 * families sit side by side: readable PARM_ keys in the registration blocks and short PARAM_ keys
 * in the update server block. Some numbers and strings repeat across groups, so a value has to be
 * read together with the group it belongs to.
 */
package com.tormevo.sanctuary.srs.v8.common;

/**
 * Every field is a constant variable in the Java sense (a final primitive or String set from a
 * constant expression). Classes that use one carry its value with them, so after changing a value,
 * rebuild every class that refers to it, not just this one.
 */
public class RegData {

	/**
	 * Kept as text, not an int; Integer.parseInt turns it into 370 when a number is needed.
	 */
	public static final String BLOCK_VERSION = "370";
	
	public static final String PARM_BLOCK_VERSION = "version";
	public static final String PARM_FORMAT_VER = "formatver";
	public static final String PARM_FORMAT_VER_VALUE = "Durango";
	public static final String PARM_CALLER_PRODUCT = "callerprod";
	public static final String PARM_SECURE = "sec5";

	/**
	 * The three register types are distinct powers of two (1, 2, 4), so any mix of them can be
	 * ORed into one int and each tested with a mask. For example 1 | 4 = 5, and 5 & 2 = 0 shows
	 * UPDATE is absent. Choosing 3 for a new type would break this, because 3 equals REGISTER |
	 * UPDATE.
	 */
	public static final int REG_TYPE_REGISTER = 1;
	public static final int REG_TYPE_UPDATE = 2;
	public static final int REG_TYPE_ACTIVATE_ESLIP = 4;
	
	// member info
	public static final String PARM_MEMBER_USERNAME = "username";
	public static final String PARM_MEMBER_EMAIL = "email";
	public static final String PARM_MEMBER_PASSWORD = "password";
	public static final String PARM_ESLIP_ACTIVATION = "eslipactivation";

	// software/hardware info
	public static final String PARM_HOSTNAME = "hostname";
	public static final String PARM_OS_USERNAME = "osusername";
	public static final String PARM_TEMP_ESLIP = "tempeslip";
	public static final String PARM_PREREGATTEMPT = "prereg";
	public static final String PARM_SERIAL_NUMBER = "serialnumber";
	public static final String PARM_AUTH_KEY = "serialkey";
	
	// response info
	public static final String PARM_ACTION = "action";
	public static final String PARM_ERROR = "error";
	public static final String PARM_ERROR_IDX = "erridx";
	public static final String PARM_RESULT = "result";
	public static final String PARM_SUCCESS = "success";
	public static final String PARM_MESSAGE = "message";
	public static final String PARM_CODE = "code";
	public static final String ACTION_REGISTER_EXISTING = "registerexisting";
	public static final String ACTION_REGISTER_NEW = "registernew";
	public static final String ACTION_REGISTER_UNKNOWN = "registerunknown";
	public static final String PARM_ADDITIONAL_INFO_MAX_INSTALLS = "maxinstalls";
	public static final String PARM_ADDITIONAL_INFO_PRODUCT_EXPIRED = "productexpired";
		
	// other information
	public static final String PARM_REG_METHOD = "regmethod";
	public static final String PARM_USED_PROXY = "usedproxy";
	
	public static final String PARM_CONTACT_COMPANY = "company";
	public static final String PARM_CONTACT_PHONE = "phone";
	public static final String PARM_CONTACT_FAX = "fax";
	public static final String PARM_CONTACT_FIRSTNAME = "firstname";
	public static final String PARM_CONTACT_LASTNAME = "lastname";
	
	public static final String PARM_CONTACT_ALLOWBYEMAIL = "contactbyemail";
	public static final String PARM_CONTACT_ALLOWBYPHONE = "contactbyphone";
	public static final String PARM_CONTACT_ALLOWBYFAX = "contactbyfax";
	public static final String PARM_CONTACT_ALLOWBYPOSTAL = "contactbypostal";
	public static final String PARM_CONTACT_ALLOWCOMMUNITYNEWS = "subscribenews";
	/**
	 * String.equals is case-sensitive, so "Yes" or "YES" matches neither constant. Only the exact
	 * lowercase text equals ALLOW_YES or ALLOW_NO.
	 */
	public static final String ALLOW_YES = "yes";
	public static final String ALLOW_NO = "no";
	
	// user info
	public static final String PARM_CONTACT_PASSPHRASE = "passphrase";
	public static final String PARM_CONTACT_NICKNAME = "nickname";
	public static final String PARM_CONTACT_TITLE = "title";
	public static final String PARM_CONTACT_SALUTATION = "salutation";
	public static final String PARM_CONTACT_ADDRESS1 = "address1";
	public static final String PARM_CONTACT_ADDRESS2 = "address2";
	public static final String PARM_CONTACT_CITY = "city";
	public static final String PARM_CONTACT_STATE = "state";
	public static final String PARM_CONTACT_OTHERLOCATION = "otherlocation";
	public static final String PARM_CONTACT_POSTALCODE = "postalcode";
	public static final String PARM_CONTACT_COUNTRY = "country";
	public static final String PARM_CONTACT_LOCALE = "locale";
	public static final String PARM_CONTACT_ANONYMOUS = "anonymous";
	
	// other info
	public static final String PARM_OTHER_PLATFORM_RAW_NAME = "platformraw";
	public static final String PARM_OTHER_PLATFORM_BASE = "platformbase";
	public static final String PARM_OTHER_PLATFORM_MAJOR = "platformmajor";
	public static final String PARM_OTHER_PLATFORM_MINOR = "platformminor";
	public static final String PARM_OTHER_PLATFORM_BUILD = "platformbuild";

	public static final String PARM_OTHER_LANGUAGE = "localization";
	public static final String PARM_OTHER_REGION = "region";
	public static final String PARM_OTHER_ENCODING = "encoding";
	public static final String PARM_OTHER_CLIENT_ID = "clientid";
	public static final String PARM_OTHER_CLIENT_VERSION = "clientversion";
	public static final String PARM_OTHER_CLIENT_BUILD = "clientbuild";
	public static final String PARM_OTHER_CLIENT_SKU = "clientsku";
	public static final String PARM_OTHER_ISTRIAL = "istrial";
	
	// vm information
	public static final String PARM_VM_TYPE = "vmtype";
	public static final String PARM_VM_MFG_DESC = "vmmfgdesc";
	public static final String PARM_ROUTING_IP = "routeip";
	public static final String PARM_ROUTING_HOST = "routehost";
	
	// serial/slip information
	// serial info
	public static final String PARM_SERIAL_COUNT = "serialcount";

	// public slip info
	public static final String PARM_SLIP_COUNT = "slipcount";
	public static final String PARM_SLIP_NUM = "slip";
	public static final String PARM_SLIP_NAME_NUM = "slipname";
	public static final String PARM_SESSION_LOCK = "sessionlock";
	public static final String PARM_NODE_LOCK = "nodelock";
	public static final String PARM_LICENSE_TYPE = "ltype";
	
	// default expiry days
	public static final int DEFAULT_EXPIRY_DAYS = 15;

	// error code constants
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_DEBUG = 2;
	public static final int ERROR_REQUIRED_DATA_MISSING = 3;
	public static final int ERROR_CANT_CONNECT = 4;
	public static final int ERROR_STREAMING_ERROR = 5;
	public static final int ERROR_NO_INTERNET = 6;
	public static final int ERROR_CANT_FIND_SERVER = 7;
	public static final int ERROR_CONNECTION_DROPPED = 8;
	public static final int ERROR_COMMUNITY_SITE_DOWN = 9;
	public static final int ERROR_INVALID_COMMUNITY_MEMBER = 10;
	public static final int ERROR_INVALID_REQUEST_KEYPAIR = 11;
	public static final int ERROR_REQUEST_KEYPAIR_USAGE_EXCEEDED = 12;
	public static final int ERROR_REQUEST_KEYPAIR_IN_USE_BY_OTHER = 13;
	public static final int ERROR_NEWMEMBER_USERNAME_IN_USE = 14;
	public static final int ERROR_NEWMEMBER_EMAIL_IN_USE = 15;
	public static final int ERROR_NEWMEMBER_DATA_MISSING = 16;
	public static final int ERROR_UPGRADE_FAILED = 17; 
	public static final int ERROR_INVALID_CUSTOM_CONFIG_SELECTION = 18;
	/**
	 * The registration error numbers skip 19, 24, 25 and 37 to 39. 19, 24 and 25 are not free,
	 * though, because the update response codes further down already use them.
	 */
	public static final int ERROR_REQUEST_PASSCODE_USAGE_EXCEEDED = 20;
	public static final int ERROR_PRODUCT_NOT_VALID_FOR_SERIAL = 21;
	public static final int ERROR_INVALID_COUNTRY_EXISTING_USER_ACCOUNT = 22;
	public static final int ERROR_INVALID_COUNTRY_NEW_USER_ACCOUNT = 23;
	public static final int ERROR_DEACTIVATED_SEAT_FOR_E_SLIP = 26;
	public static final int ERROR_EXCEEDED_SEAT_COUNT_E_SLIP = 27;
	public static final int ERROR_E_SLIP_NO_DIRECT_REGISTRATION = 28;
	public static final int ERROR_MEMBER_COUNTRY_BLOCKED = 29;
	public static final int ERROR_NEWMEMBER_USERNAME_AND_EMAIL_IN_USE = 30;
	public static final int ERROR_MAX_INSTALL_COUNT_ONE = 31;
	public static final int ERROR_NEWMEMBER_USERNAME_DEACTIVATED = 32;
	public static final int ERROR_NEWMEMBER_EMAIL_DEACTIVATED = 33;
	public static final int ERROR_NEWMEMBER_USERNAME_AND_EMAIL_DEACTIVATED = 34;
	public static final int ERROR_REGISTRATION_IN_MAINTENANCE_MODE = 35;
	public static final int ERROR_SUPERKEY_DEPLOYMENT_LICENSE_EXPIRED = 36;
	
	/**
	 * Plain text with no placeholders. Only the ERROR_REGISTRATION_IN_MAINTENANCE_MODE constant's
	 * name links it to that error; nothing in the code does.
	 */
	public static final String UNDER_MAINTENANCE_MESSAGE = "The registration system is currently under maintenance.  Please try hosting your licenses again at a later time.";
	/**
	 * {0} is java.text.MessageFormat pattern syntax. MessageFormat.format(EXCEEDING_SERIAL_LIMIT,
	 * 1000) in an English locale gives "There is a limit of 1,000 serial numbers…", because
	 * numeric arguments get locale grouping. A single quote added to this text would start a
	 * quoted section in MessageFormat and hide the placeholder.
	 */
	public static final String EXCEEDING_SERIAL_LIMIT = "There is a limit of {0} serial numbers that can be submitted to this service at any time.";
	/**
	 * Subscription codes begin again at 40 and run without gaps through 59.
	 */
	public static final int ERROR_SUBSCRIPTION_CANCELLED = 40;
	public static final int ERROR_SUBSCRIPTION_EXPIRED = 41;
	public static final int ERROR_SUB_MAIN_MACHINE_ALREADY_REGISTERED = 42;
	public static final int ERROR_SUB_TRANSFERRED_FROM_PRIMARY = 43;
	public static final int ERROR_SUB_TRANSFERRED_TO_PRIMARY = 44;
	public static final int ERROR_SUB_MISSING_SERIAL_NUMBER_PARAM = 45;
	public static final int ERROR_SUB_LICENSE_EXPIRED = 46;
	public static final int ERROR_SUB_EDN_ACCOUNT_INVALID = 47;
	public static final int ERROR_SUB_EDN_ACCOUNT_DISABLED = 48;
	public static final int ERROR_SUB_INTERNAL = 49;
	public static final int ERROR_SUB_SERIAL_INVALID = 50;
	public static final int ERROR_SUB_SERIAL_DISABLED = 51;
	public static final int ERROR_SUB_MISSING_MACHINE_INFO_PARAM = 52;
	public static final int ERROR_SUB_MISSING_REG_CODE_PARAM = 53;
	public static final int ERROR_SUB_MISSING_HOST_NAME_PARAM = 54;
	public static final int ERROR_SUB_MISSING_IP_ADDRESS_PARAM = 55;
	public static final int ERROR_SUB_MISSING_SUB_INFO_PARAM = 56;
	public static final int ERROR_SUBSCRIPTION_NOT_STARTED = 57;
	public static final int ERROR_SUB_SERIAL_TRANSFERRED = 58;
	public static final int ERROR_PERM_SUBSCRIPTION_CANCELLED = 59;
	
	/**
	 * Codes from here on use separate numeric blocks: 101, 301 to 303, 351, 401 to 403 and 10000.
	 * These sit well outside 0 to 59 and outside the update response range of 18 to 26.
	 */
	public static final int ERROR_WRONG_LICENSE = 101;
	
	public static final int ERROR_PRODUCT_EXPIRED = 301;
	public static final int ERROR_PLATFORM_MISMATCH = 302;
	public static final int ERROR_DEPLOYMENT_TEST_EXPIRED = 303;		// deployment license has expired

	public static final int ERROR_INTERNAL_SN = 351;		// internal server problem
	public static final int EMAIL_REG_FWD_DISABLED = 401;

    public static final int ERROR_TRIAL_ISSUED_FOR_DIFFERENT_MEMBER      = 402; // A trial serial is already issued to another member for the product
    public static final int ERROR_TRIAL_ISSUED_FOR_PRODUCT               = 403; // A trial serial has already been issued for the product

	public static final int ERROR_SERVER = 10000;

	public static final String PARM_REMOTE_KEY_PAIRS = "remote_key_pairs";
	public static final String PARM_LOCAL_KEY_PAIRS = "local_key_pairs";
	public static final String PARM_FROM_HEADER = "relay_address";

	// update server params
	public static final String PARAM_UPDATE_SUITE = "sn";
	public static final String PARAM_REGKEY = "rk";
	public static final String PARAM_USERNAME = "un";
	public static final String PARAM_PASSWORD = "pw";
	public static final String PARAM_EMAIL = "eml";
	public static final String PARAM_SECURITY_TOKEN = "st";
	public static final String PARAM_UPDATE_TYPE = "tat";
	/**
	 * Same string as PARAM_SECURITY_TOKEN. By value the two constants are interchangeable, so one
	 * parameter named "st" cannot carry both a token and a service type at once.
	 */
	public static final String PARAM_SERVICE_TYPE = "st";
	public static final String PARAM_TRIGGER_TYPE = "tt";
	public static final String PARAM_LAST_UPDATE = "lu";
	public static final String PARAM_UPDATE_PREVIEW = "pv";
	public static final String PARAM_UPDATE_AVAILABLE = "ua";
	public static final String PARAM_UPDATE_PACKAGE = "upkg";
	public static final String PARAM_UPDATE_ID = "uid";
	public static final String PARAM_PACKAGE = "pkg";
	public static final String PARAM_LAST_ERROR_CODE = "lec";
	public static final String PARAM_LAST_ERROR_MSG = "lem";
	public static final String PARAM_UPDATE_SLIP = "uslip";
	public static final String PARAM_CREATION_DATE = "cdate";
	public static final String PARAM_MAINTENANCE_EXPIRATION = "med";
	public static final String PARAM_UPDATE_LEVEL = "ulvl";

	/**
	 * Ends in an underscore, unlike the other keys, and is paired with a separate total key.
	 * Appending an index such as 3 would give "profile_3". The adapter keys below follow the same
	 * prefix-plus-total shape.
	 */
	public static final String PARAM_PROFILE = "profile_";  
	public static final String PARAM_PROFILE_TOTAL = "proftot";

	public static final String PARAM_LICENSE_ADAPTERS = "license_";  
	public static final String PARAM_LICENSE_ADAPTERS_TOTAL = "licensetot";

	public static final String PARAM_SESSION_ADAPTERS = "session_";  
	public static final String PARAM_SESSION_ADAPTERS_TOTAL = "sessiontot";

	public static final String PARAM_ERROR_ADAPTERS = "error_";  
	public static final String PARAM_ERROR_ADAPTERS_TOTAL = "errortot";

	/**
	 * These keys use underscores and whole words rather than the short abbreviations around them.
	 */
	public static final String PARAM_CUSTOM_CONFIG_COUNT = "custom_config_count";  
	public static final String PARAM_POSSIBLE_CUSTOM_CONFIGS = "possible_custom_configs";  
	public static final String PARAM_POSSIBLE_CUSTOM_CONFIGS_ID = "possible_custom_configs_id";  
	public static final String PARAM_SELECTED_CUSTOM_CONFIGS = "selected_custom_configs";  
	public static final String PARAM_SELECTED_CUSTOM_CONFIGS_ID = "selected_custom_configs_id";

	public static final String PARAM_TRIAL_REQUESTED_BEFORE = "trial_requested_before";

	// update types
	public static final int UPDATE_TYPE_UNKNOWN = -1;
	public static final int UPDATE_TYPE_FREE_UPDATES = 1;
	public static final int UPDATE_TYPE_PAID_UPDATES = 2;

	// Trigger methods types
	public static final int TRIGGER_TYPE_UNKNOWN = 0;
	public static final int TRIGGER_ACTION_DOWNGRADE = 1;
	public static final int TRIGGER_ACTION_UPDATE = 2;
	public static final int TRIGGER_ACTION_UPDATE_QUERY_ONLY = 3;
	public static final int TRIGGER_ACTION_SERVER_SERIAL_INFO_EXTENDED = 4;
	public static final int TRIGGER_ACTION_SERVER_SERIAL_INFO = 5;
	public static final int TRIGGER_ACTION_REQUEST_TRIAL_SLIPS = 6;
	public static final int TRIGGER_ACTION_RENEW_ESLIPS = 7;

	public static final int TRIGGER_ACTION_UNKNOWN = 0;

	// response values
	public static final int ERROR_NO_UPDATES_AVAILABLE = 18;
	public static final int ERROR_UPDATE_NOT_PERMISSABLE = 19;
	public static final int ERROR_INVALID_SERIAL_NUMBER = 20;
	public static final int ERROR_NO_LICENSES_FOR_SERIAL = 21;
	public static final int ERROR_NO_LICENSE_MANAGER_CODE = 22;
	public static final int ERROR_NO_LICENSES_FOR_SUITE = 23;
	public static final int ERROR_NO_REQUEST_GENERATED = 24;
	public static final int ERROR_INVALID_UPDATE_REQUEST = 25;
	public static final int ERROR_NOT_IMPLEMENTED_YET = 26;

	/**
	 * Feature ids 1 and 2 are the same numbers as the update types and several trigger actions.
	 * They only mean a feature where a feature id is expected.
	 */
	public static final int FEATURE_ID_UPDATE = 1;
	public static final int FEATURE_ID_REGISTER = 2;
	
	public static final int VENDOR_SERIAL_PRODUCT_ID = 701;
	/**
	 * An edition id of 0 equals the default of an unassigned int.
	 */
	public static final int VENDOR_SERIAL_EDITION_ID = 0;

	/**
	 * Declared long, unlike the int ids above. Comparing it with an int such as 3 widens the int,
	 * so 3 == VENDOR_HARD_CODED_ID is true. Assigning it to an int variable needs an explicit
	 * cast.
	 */
	public static final long VENDOR_HARD_CODED_ID = 3;
	
}

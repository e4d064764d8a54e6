/*
 * Gathers the shared constants of the licensing code: charset names, file names and extensions,
 * key-value keys, system property keys, localized UI labels and the parts of an update-site query.
 * Most are compile-time string constants, but the labels are looked up through Messages.getString
 * once, when the class initializes, and keep those values for the life of the class.
 */
package com.tormevo.sanctuary.lm.util;

/**
 * Holds constants for the license data storage, file names and UI labels.
 */
public class Data {

  // single-byte encoding used for responses
  private static final String RESPONSE_CHARSET = "ISO-8859-1";
  /**
   * The slip and data-block encodings below are both set from this one name, so changing it
   * changes how both are read and written.
   */
  private static final String UTF8_CHARSET = "UTF-8";
  public static final String ENCODE_SLIPS = UTF8_CHARSET; // encoding for reading and writing slips
  public static final String ENCODE_DATABLOCK = UTF8_CHARSET; // encoding for the data block
  /**
   * ISO-8859-1 maps every byte value to exactly one char, so any response bytes decode and
   * re-encode without loss.
   */
  public static final String ENCODE_RESPONSE = RESPONSE_CHARSET;

  // file names and extensions
  public static final String ACTIVATION_SLIP = "reg";
  public static final String DEFAULT_SLIP = "def";

  public static final String HIDDEN_SLIP = ".";
  public static final String INFO_DIR = ".licenses";
  public static final String INFO = "vendorsoft";
  public static final String INFO_EXT = ".lic";
  public static final String SLIP_EXT = ".slip";
  public static final String TXT_EXT = ".txt";
  public static final String EML_EXT = ".eml";

  public static final String PACKAGE_FILE = "vendorsoft.pkg";
  /**
   * INFO followed by INFO_EXT spells this same name, so changing one of them without the other
   * makes them disagree.
   */
  public static final String LICENSE_FILE = "vendorsoft.lic";
  /**
   * Built by constant concatenation, so the header text follows whatever LICENSE_FILE is set to.
   */
  public static final String PKG_FILE_HDR = "Package Titles for licenses in " + LICENSE_FILE + " file";
  // file extension for corrupted files
  public static final String CORRUPTED = ".corrupted";

  // base-32 alphabet
  public static final String ALPHABET32 = "ABC2DE34FGHJKLM5NPQRST6U7VWX8YZ9";

  // keys for key-value pairs

  public final static String EmailId = "emid"; // email value
  public final static String PhoneId = "phid"; // phone value
  public final static String LicenseHtml = "license.html"; // link to the license
  public final static String MobileSet = "mobileset"; // set of mobile packages
  public final static String WebServices = "webservices"; // set of web services packages
  public final static String LicDelimiter = "_";
  public final static String DefaultEmail = "reg@licensing.example";
  public final static String DefaultUrl = "http://reg.licensing.example";

  public final static String RegProperties = "reg.properties";
  // system property keys
  public static final String USER_HOME = "user.home";
  public static final String USER_NAME = "user.name";
  /**
   * Java does not expand %NAME% references itself, so this is a literal string until some code
   * substitutes the variable's value.
   */
  public static final String ALL_USER_DIR = "%ALLUSERSPROFILE%";
  public static final int COMMON_APP_DATA_CSIDL = 35;
  public static final String VENDOR_CERT_PREFIX = "V"; //vendor license store prefix
  public static final String ADMINISTRATOR_USER = "Administrator";
  public static final String ROOT_USER = "root";
  
  /**
   * These labels are not compile-time constants, so reading any of them runs class initialization
   * and the Messages lookups, while literal constants such as ENCODE_SLIPS are inlined at compile
   * time and do not. A locale change after the class has loaded does not change them.
   */
  public static final String FirstName = Messages.getString("SanctuaryFirstName"); //$NON-NLS-1$
  public static final String LastName = Messages.getString("SanctuaryLastName"); //$NON-NLS-1$
  public static final String Company = Messages.getString("SanctuaryCompany"); //$NON-NLS-1$
  public static final String UserId = Messages.getString("SanctuaryLogin"); //$NON-NLS-1$
  public static final String Password = Messages.getString("SanctuaryPassword"); //$NON-NLS-1$
  public static final String Email = Messages.getString("SanctuaryEmail"); //$NON-NLS-1$
  public static final String JobTitle = Messages.getString("SanctuaryTitle"); //$NON-NLS-1$
  public static final String Phone = Messages.getString("SanctuaryPhone"); //$NON-NLS-1$
  public static final String Fax = Messages.getString("SanctuaryFax"); //$NON-NLS-1$
  public static final String Address = Messages.getString("SanctuaryAddress"); //$NON-NLS-1$
  public static final String City = Messages.getString("SanctuaryCity"); //$NON-NLS-1$
  public static final String State = Messages.getString("SanctuaryState"); //$NON-NLS-1$
  public static final String Region = Messages.getString("SanctuaryRegion"); //$NON-NLS-1$
  public static final String PostalCode = Messages.getString("SanctuaryCode"); //$NON-NLS-1$
  public static final String Country = Messages.getString("SanctuaryCountry"); //$NON-NLS-1$
  public static final String Locale = Messages.getString("SanctuaryLocale"); //$NON-NLS-1$
  public static final String Required = Messages.getString("RequiredFields"); //$NON-NLS-1$
  
  
  public static final String UseProxy = Messages.getString("SanctuaryUsesProxy"); //$NON-NLS-1$
  public static final String ProxyHost = Messages.getString("SanctuaryHost"); //$NON-NLS-1$
  public static final String ProxyPort = Messages.getString("SanctuaryPort"); //$NON-NLS-1$
  
  public static final String NA = Messages.getString("SanctuaryNA"); //$NON-NLS-1$
  public static final String Star = "*"; //$NON-NLS-1$
  /**
   * A fixed run of ten asterisks whose length does not depend on any input.
   */
  public static final String Stars = "**********";
  
  public static final String titleEmail = Messages.getString("titleMail");
  public static final String titlePhone = Messages.getString("titlePhone");
  public static final String titleFax = Messages.getString("titleFax");
  public static final String titlePostal = Messages.getString("titlePostal");
  public static final String titleCommunityNews = Messages.getString("titleCommunityNews2");
  
  public static final String ContactByEmail = Messages.getString("SanctuaryByMail");
  public static final String ContactByPhone = Messages.getString("SanctuaryByPhone");
  public static final String ContactByFax = Messages.getString("SanctuaryByFax");
  public static final String ContactByPostal = Messages.getString("SanctuaryByPostal");
  public static final String CommunityNews = Messages.getString("CommunityNews2");
  
  public static final String CORRUPTED_FILE = Messages.getString("CorruptedLicenseFile");

  // slip data delimiter
  public static final String SLIP_DELIMITER = "-----";
  
  public static final String ADDON_PREFIX = "ao_";
  public static int COMPANY_BORLAND = 2;
  public static int COMPANY_TORMEVO = 1;
  
  public static final String UPDATE_SITE_URL = "https://reg.licensing.example/srs6/el/license_update.jsp"; 
  // Update site query parameters (using query string format)
  public static final String UPD_URL_PARAM_LOGIN = "l";
  public static final String UPD_URL_PARAM_PWD = "p";
  public static final String UPD_URL_PARAM_CERTS = "certs";
  /**
   * In query-string form these give the update URL, then '?', then l=login, then '&' and
   * p=password, then '&' and certs=value, with '?' only before the first pair and '&' before each
   * later pair.
   */
  public static final char UPD_URL_PARAM_DELIM = '=';
  public static final char UPD_URL_QUERY_START = '?';
  public static final char UPD_URL_QUERY_APPEND = '&';
}

/*
 * Holds the state of one registration wizard session and links the wizard, the license manager and
 * the registration client. One of the init overloads must run first, because almost every method
 * delegates to licenseManager. The init overloads store the caller product, SKU and optional
 * family of caller IDs, the serials, the root directory and a fresh proxy holder, then load the
 * optional reg.properties file. getDataBlock builds a request from the user info, session code,
 * platform and the first unregistered serial; doRegister submits it, imports the returned slip,
 * checks the resulting license and records any failure in the lastError fields. A non-null
 * callerIds puts the status, name and serial queries into family mode; otherwise they use callerId
 * and callerSku.
 */
package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.IProductChangeListener;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.mgr.SignedSlip;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.sui.wizard.Icons;
import com.tormevo.sanctuary.lm.sui.wizard.PaddedIcon;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.StringQuad;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.ExtendedUserInfo;
import com.tormevo.sanctuary.srs.v8.common.PlatformInfo;
import com.tormevo.sanctuary.srs.v8.common.RegParams;
import com.tormevo.sanctuary.srs.v8.common.SerialEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

public class SanctuaryState
implements SanctLicenseState
{
	/**
	 * Both icons are static, so all instances share them; they are created lazily under the class
	 * lock by getWizardIcon and getSmallWizardIcon.
	 */
	private static Icon wizardIconLarge = null;
	private static Icon wizardIconSmall = null;
	static String     wizardTitle = Messages.getString("SanctuaryWizardTitle");
	/**
	 * Assigned only by init; the many methods that dereference it fail with a NullPointerException
	 * if init has not run.
	 */
	private SanctLicenseManager licenseManager = null;
	/**
	 * When non-null, products are matched against any of these IDs, and callerId/callerSku are
	 * used only where a method reads them directly.
	 */
	private int[] callerIds;
	private int callerId;    // product ID of host
	private int callerSku;   // SKU (edition) of host
	private File rootDir = null;

	/**
	 * Starts at 4 and is only stored and returned here; nothing in this class branches on it.
	 */
	private int registrationMethod = 4;
	/**
	 * Chooses the short RegParams or the full ExtendedUserInfo in requests, member type 1 or 0,
	 * and which blocks getSummary prints.
	 */
	private boolean existingMember = false;
	private SerialEntry serverSession = null;
	/**
	 * Holds the proxy settings as first=host, second=port, third=user and fourth=password.
	 * doRegister and getSummary call equals on first, so first must be non-null when they run.
	 */
	public StringQuad dataProxy = null;
	
	public boolean registered = false;
	public boolean saveData = true; 
	/**
	 * lastError, lastErrorDetail, lastErrorCode and lastErrorIndex are reset at the start of each
	 * doRegister; lastErrorIndex stays -1 unless a client error index is copied in.
	 */
	public String lastError = ""; 
	private String lastErrorDetail = "";
	public int lastErrorCode = 0;
	public int lastErrorIndex = -1;
	public SerialNumber[] serialSet = null;
	/**
	 * Null when reg.properties is missing or unreadable; getWebRegUrl and getEmailAddress then use
	 * their defaults.
	 */
	private Properties regProperties = null;
	/**
	 * Package titles of the slips imported by the most recent doRegister; the list is cleared
	 * before each import batch.
	 */
	public Vector importedSlips = null;
	/**
	 * Cached by getDataBlock or setUnregisteredSerial; once it is non-null, getUnregisteredSerial
	 * returns it without asking the license manager again.
	 */
	private String unregisteredSerial = null;
	/**
	 * When true, doRegister skips the existing-license check it otherwise runs for a caller SKU of
	 * -1.
	 */
	private boolean registerOnly = false;
	
	  // add more data for the registration
  private Properties additionalInfo = new Properties();
	
  private static final String initMessage = "Initializing the Examplesoft registration wizard.";

  /**
   * Default constructor.
   */
  public SanctuaryState() {
  }

	public SanctuaryState(SanctLicenseManager licenseManager,
	                      int callerId, int callerSku)
	{
		init(licenseManager, callerId, callerSku);
	}
	
        public SanctuaryState(SanctLicenseManager licenseManager,
	                      int callerId, int callerSku, SerialNumber[] serials)
	{
		init(licenseManager, callerId, callerSku, serials);
	}	
	
	/**
	 * registerOnly is set before init, and init does not reset it; the -1 ID and SKU put the
	 * instance in single-product mode with no SKU.
	 */
	public SanctuaryState(SanctLicenseManager licenseManager, SerialNumber[] serials)
	{
		// Initialize but do not enforce registration.
		registerOnly = true;
		init(licenseManager, -1, -1, serials);
	}	
	
	public void init(SanctLicenseManager licenseManager, int callerId, int callerSku)
	{
		init(licenseManager, callerId, callerSku, null);
	}

	public void init(SanctLicenseManager licenseManager, int callerId,
					 int callerSku, SerialNumber[] serialSet)
	{
		init(licenseManager, null, callerId, callerSku, serialSet, null);
	}
	
	/**
	 * Every other constructor and init overload funnels here, passing null for the values it
	 * lacks. A null serialSet pulls the unregistered serials from the manager, and a null rootDir
	 * takes the manager's root directory.
	 */
	public void init(SanctLicenseManager licenseManager, int[] callerIds, int callerId,
	 			 int callerSku, SerialNumber[] serialSet, File rootDir)
	{
		this.licenseManager = licenseManager;
		this.callerId = callerId;
		this.callerSku = callerSku;
		this.callerIds = callerIds;

		if (serialSet == null) {
			this.serialSet = getUnregisteredSerialSet();
		}
		else {
			this.serialSet = serialSet;
		}

		if (rootDir == null)
			this.rootDir = licenseManager.getRootDir();
		else 
			this.rootDir = rootDir;

		// A fresh holder replaces any proxy set earlier, so proxy setters must be called after
		// init.
		this.dataProxy = new StringQuad();
		existingMember = false;

		// Must follow the rootDir assignment, because loadRegProperties resolves reg.properties
		// through getRootDir().
		loadRegProperties();
		
		// Any titles collected before a re-init are dropped.
		importedSlips = new Vector();
		
		RegistrationLogger.info(initMessage);
	}
	
	public int getCallerId() {
		return callerId;
	}
	
	public int getCallerSku() {
		return callerSku;
	}
	
	public int[] getCallerIds() {
		return callerIds;
	}

	/**
	 * Joins the family IDs with commas, for example {12, 34} gives "12,34". A null or empty array
	 * falls back to the single caller ID, for example "12". getDataBlock sends the result as the
	 * request tag.
	 */
	public String getCallerIdsAsString() {
		String result = null;
		
		int[] allCallerIds = getCallerIds();
		if ((allCallerIds != null) && (allCallerIds.length != 0)) {
			StringBuilder callerIdString = new StringBuilder(16);

			for (int i = 0; i < allCallerIds.length; i++) {
				callerIdString.append(allCallerIds[i]);
				if (i < allCallerIds.length - 1)
					callerIdString.append(',');
			}
			result = callerIdString.toString();
		}
		else {
			result = Integer.toString(getCallerId());
		}
		
		return result;
	}

	public static synchronized Icon getWizardIcon() 
	{
        if (wizardIconLarge == null) {
			// The large icon is wrapped in a PaddedIcon with 30 passed as its padding argument;
			// the small one is used as loaded.
			wizardIconLarge = new PaddedIcon(Icons.loadIcon(SanctuaryState.class, 
					"SanctuaryWizardLarge.gif"), 30);
		}
		return wizardIconLarge;
	}

	public static synchronized Icon getSmallWizardIcon() 
	{
        if (wizardIconSmall == null) {
			wizardIconSmall = 
				Icons.loadIcon(SanctuaryState.class, "SanctuaryWizard.gif");
		}
		return wizardIconSmall;
	}

	public String getDataBlock(RegistrationClient reqBuilder)
	{
		return getDataBlock(reqBuilder, -1);
	}

	public String getDataBlock(RegistrationClient reqBuilder, int timeout)
	{
		return getDataBlock(reqBuilder, "I", timeout);
	}
	
	/**
	 * Existing members send only user ID, email and password. New users send the full profile read
	 * from the Registrant's keyed values. Both variants read from the shared Registrant that the
	 * license manager holds.
	 */
	private RegParams getRegistrationInfo()
	{
		Registrant r = this.getUserInfo();
		RegParams params = null;
		if (existingMember) {
			params = new RegParams(r.getUserId(), r.getEmail(), r.getPwd());
		}
		else {
			ExtendedUserInfo exParams = new ExtendedUserInfo(r.getUserId(), r.getEmail(),
				r.getPwd(), r.getFirstName(), r.getLastName());
			exParams.address1 = r.getValue("ad");
			exParams.city = r.getValue("ct");
			exParams.company = r.getValue("co");
			exParams.contactByEmail = r.getBooleanValue("cbe");
			exParams.contactByFax = r.getBooleanValue("cbf");
			exParams.contactByPhone = r.getBooleanValue("cbp");
			exParams.contactByPostal = r.getBooleanValue("cbm");
			exParams.country = r.getValue("ctr");
			exParams.fax = r.getValue("fx");
			exParams.otherLocation = r.getValue("rg");
			exParams.phone = r.getValue("ph");
			exParams.postalCode = r.getValue("zip");
			exParams.state = r.getValue("st");
			exParams.title = r.getValue("jt");
			exParams.subscribeNews = r.getBooleanValue("cnn");
			params = exParams;
		}
		return params;
	}	
	
	public Vector getImportedSlips() {
		
		return importedSlips;
	}
	
	public SerialNumber[] getSerialSet() { return serialSet; }

	public String getLastError() { return lastError; }
	public int getLastErrorCode() { return lastErrorCode; }
	public int getLastErrorIndex() { return lastErrorIndex; }

	public boolean getSaveData() { return saveData; }
	
	public void setSaveData(boolean saveData) {
	  this.saveData = saveData;
	}
	
	public boolean getRegistered() { return registered; }
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
	public void setProxyHost(String host) { dataProxy.first = host; }
	public void setProxyPort(String port) { dataProxy.second = port; }
	public void setProxyUserName(String user) { dataProxy.third = user; }
	public void setProxyPassword(String pass) { dataProxy.fourth = pass;}
		
	//============================================================
	public String getDataBlock(RegistrationClient reqBuilder, String action)
	{
		return getDataBlock(reqBuilder, action, -1);
	}
	
	public String getDataBlock(String action)
	{
		RegistrationClient reqBuilder = new RegistrationClient();
		return getDataBlock(reqBuilder, action);
	}	
	
	/**
	 * Fills the client with the platform, the member type (1 for existing members, 0 otherwise),
	 * the license manager's session ID as session lock, the member data and the caller IDs as tag.
	 * Only the first unregistered serial is sent, paired with "NULL". Returns null when there is
	 * no unregistered serial, so callers must handle a null block.
	 */
	public String getDataBlock(RegistrationClient reqBuilder, 
							   String action, int timeout)
	{
		PlatformInfo platform = new PlatformInfo();

		reqBuilder.setMemberType(existingMember ? 1 : 0);
		reqBuilder.setSessionLock(getSessionCode());
		// The cast runs only in the new-member branch, where getRegistrationInfo always builds an
		// ExtendedUserInfo, so it cannot fail.
		reqBuilder.setMember(existingMember ? getRegistrationInfo(): 
											(ExtendedUserInfo)getRegistrationInfo());
		reqBuilder.setPlatform(platform);
		reqBuilder.setRequestTag(getCallerIdsAsString());

		// Also caches the serial in the field, which doRegister later uses for the add-on product
		// lookup.
		unregisteredSerial = getUnregisteredSerial();
		if (unregisteredSerial != null) {
			SerialEntry[] sequence = new SerialEntry[1];
			sequence[0] = new SerialEntry(unregisteredSerial, "NULL");
			
			return reqBuilder.buildRequest(sequence, action);
		}

		return null;
	}
	
	//============================================================
	public boolean doRegister()
	{
		int numSucceeded = 0;
		int numError = 0;
		lastErrorCode = 0;
		lastError = "";
		lastErrorDetail = "";
		lastErrorIndex = -1;
		ArrayList result = new ArrayList();
		StringQuad proxy = null;

		// An empty host means a direct connection, so the client gets a null proxy.
		if (!this.dataProxy.first.equals("")) {
		  proxy = dataProxy;
		} 
		
		//	Now request the registration
		RegistrationClient reqBuilder = new RegistrationClient();
		reqBuilder.setProxy(proxy);
		// Only the first slip of a successful response is kept; a response without slips counts as
		// an error, just like a failed submit.
		if (reqBuilder.submit(getDataBlock(reqBuilder))) {
			SignedSlip[] slips = reqBuilder.getSlips();
			if (slips != null)
				result.add(slips[0]);
			else
				numError++;
		}
		else {
			numError++;
		}
		
		if (result.size() != 0) {
			numSucceeded = 0;
			// Cleared here so the list holds only the packages from this call.
			importedSlips.removeAllElements();
			for (int i = 0, len = result.size(); i != len; ++i) {
				SignedSlip slip = (SignedSlip)(result.get(i));
				numSucceeded = 0;
				lastError = "";
				try {
					// The manager must also be a SlipManager, or the cast throws a
					// ClassCastException; that exception is caught below like any import failure.
					licenseManager.importSlip(slip, false);
					((SlipManager) licenseManager).writeSlipToFile(slip);
					++numSucceeded;
					
					// get package name from the slip
					String packageName = slip.getPackageTitle();
					
					if ((packageName != null) && (packageName.length() > 0)) {
						
						importedSlips.addElement(packageName);
					}					
				}
				catch (Exception e) {
					// An import failure appends the message and the slip's serial to lastError and
					// continues with the next slip instead of aborting.
					lastErrorCode = 101;
					
					lastError += e.getMessage() + " " + slip.getEnvelopeValue("licensed.serialno") + '\n';
					RegistrationLogger.error("Error while registering license: " + lastError);
				}
			}

			// With a known SKU, the host license is checked after import. The direct product
			// lookup comes first; if it finds nothing, all add-ons are imported and the product is
			// looked up by the serial that was sent.
			if (callerSku != -1) {
				Product pInfo = licenseManager.getProductInfo(callerId, callerSku);
				if (pInfo == null) {
					licenseManager.importAllAddOns();
					pInfo = licenseManager.getAddOnProductInfo(unregisteredSerial);
					if (pInfo == null) {
						lastErrorCode = 101;
						lastError += 7013;
						RegistrationLogger.error("Error while registering license: " + lastError);
						return false;
					}
				}
				// A nagging license that is not an enterprise license is rejected, with a
				// product-and-SKU label formatted into the wrong-license template.
				if (!pInfo.isEnterpriseInfo() && pInfo.isNaggy()) {
					lastErrorCode = 101;
					String wrongLicenseTemplate = Messages.getString("WrongLicenseError");
					String remedy = Messages.getString("SerialMismatchSingle");
					Messages.getString("SerialMismatchMulti");
					String prodIdSku = pInfo.getProductIdLabel() + " " + pInfo.getSkuLabel();
					lastError += MessageFormat.format(wrongLicenseTemplate, remedy, prodIdSku);
					RegistrationLogger.error("Error while registering license: " + lastError);
					return false;
				}
				// The expiry check applies to non-enterprise licenses and to enterprise licenses
				// with an exact date. For example, 0 days left fails, while 1 day left passes.
				if (((!pInfo.isEnterpriseInfo()) || pInfo.isEnterpriseInfoExactDate())
						&& pInfo.getDaysLeft() <= 0) {
					lastErrorCode = 101;
					lastError += MessageFormat.format(Messages.getString("ExpiredKey"), pInfo.getSerialNo());
					RegistrationLogger.error("Error while registering license: " + lastError);
					return false;
				}

			}
			else if (!registerOnly){
				/*
				 * When the user makes first registration, check whether the current user has existing license.
				 */
				String serialList = "";	
				// With no SKU and not register-only, all licenses of the caller are gathered; in
				// family mode only active ones are kept.
				Product[] pInfo = null;
				if (callerIds != null) {
					pInfo = getFilteredProducts(false, true);
				}
				else {
					pInfo = licenseManager.getProductInfoSet(callerId, false);
				}
				if (pInfo != null) {
					boolean existingPermanentLicenseSorAnticipates = false;
					int count = 0;
					for (Product pi : pInfo) {
					    if (callerId == pi.getProductId()) {
							// A license is good if it is enterprise without an exact date or has
							// days left. Otherwise its label is remembered (the last one wins) and
							// counted. Error 301 arises only when no good license exists and at
							// least one bad one does; for example, two expired licenses give count
							// 2 and the second one's label.
							if (((pi.isEnterpriseInfo()) && !pi.isEnterpriseInfoExactDate()) || pi.getDaysLeft() > 0) {
								existingPermanentLicenseSorAnticipates = true;
							}
							else {
								serialList = pi.getProductIdLabel();
								count++;
							}
					    }
					}
					if (!existingPermanentLicenseSorAnticipates && count != 0) {
						lastErrorCode = 301;
						lastError += MessageFormat.format(Messages.getString("ExistingSerial"), 301, serialList);
						RegistrationLogger.error("Error while registering license: "  + lastError);
						return false;
					}
				}
				// Success here needs at least one license found; a null or empty set appends 7013
				// to lastError instead.
				if (pInfo != null && pInfo.length != 0) {
					RegistrationLogger.success("Examplesoft product registration was completed successfully");
					return true;
				}
				lastErrorCode = 101;
				lastError += 7013;
				RegistrationLogger.error("Error while registering license: " + lastError);
				return false;
			}

		}

		// numError is nonzero only when no slip was obtained, so the client's error text, code,
		// detail and index make up the whole error report.
		if (numError != 0) {
			lastError = reqBuilder.getErrorText();
			lastErrorCode = reqBuilder.getErrorCode();			
			lastErrorDetail = reqBuilder.getErrorMessage();
			lastErrorIndex = reqBuilder.getErrorIndex();
			RegistrationLogger.error("Registration error occurred: " + lastError);
		}
		if (numSucceeded > 0) {
			RegistrationLogger.success("Examplesoft product registration was completed successfully");
		}

		// result holds at most one slip, so numSucceeded is 0 or 1 at this point.
		return numSucceeded > 0 ? true : false;
	}		
		
    @Override
    public void shutDown()
    {
    }

	/**
	 * The same value is sent as the session lock in getDataBlock and shown in the summary when
	 * reason is 7.
	 */
	public int getSessionCode() { return licenseManager.getSessionId(); }
	public int getRegistrationMethod() { return registrationMethod; }
	@Override
	public void setRegistrationMethod(int method) { registrationMethod = method; }

	/**
	 * Updates both the field and the Registrant's "mb" value; setMemberStatus updates only the
	 * field.
	 */
	@Override
	public void setExistingMember(boolean existingMember)
	{
		this.existingMember = existingMember;
		getUserInfo().setValue("mb", existingMember);
	}

	public Registrant getUserInfo() {
		return licenseManager.getUserInfo(); 
	}

	public void setUserInfo(Registrant info) 
	{ 
		licenseManager.setUserInfo(info); 
	}
	
	/**
	 * True only when the first name is non-null and non-empty.
	 */
	public boolean isUserInfo()
	{
		boolean result = false;
		String firstName = getUserInfo().getFirstName();
		result = (firstName != null) && !firstName.equals("");
		return result;
	}
	
        /**
         * True when either the user ID or the email is non-empty.
         */
        public boolean isMemberInfo()
        {
		boolean result = false;
		String userId = getUserInfo().getUserId();
		String userMail = getUserInfo().getEmail();
		result = ((userId != null) && !userId.equals("")) ||
				 ((userMail != null) && !userMail.equals("")); 
		return result;
        }

	/**
	 * A null or empty serial returns 8, and a serial the manager refuses to store returns 5.
	 * Otherwise serialSet is refreshed from the manager, a sync is attempted (a failure is only
	 * printed) and the manager's error code for that serial is returned.
	 */
	public int getSerialStatus(String aSerialNo) {
		if ((aSerialNo != null) && !aSerialNo.equals("")) {
		        if (licenseManager.putSerial(aSerialNo, true) == null) {
  		 		return 5;
		        }
			serialSet = licenseManager.getUnregisteredSerialSet();
			try {
				licenseManager.synch();
			}
			catch(SanctException ex) {
				ex.printStackTrace();
			}
			return licenseManager.getSerialError(aSerialNo);
		}

		return 8;
	}	
	
  public boolean isValidEmailFormat(String email)
  {
    int posAt = email.indexOf("@");
    int posDot = email.indexOf(".", posAt);
    int posComa = email.indexOf(",");
    int posSpace = email.indexOf(" ");
    int posLastDot = email.lastIndexOf(".") + 1;
    int len = email.length();

    return (posAt > 0
      && posDot > posAt + 1
      && posComa == -1
      && posSpace == -1
      && (len - posLastDot) >= 2
      && (len - posLastDot) <= 3);
  }

	/**
	 * registered becomes true only if the import did not throw.
	 */
	public void importSlip(File file) throws SanctException {
		licenseManager.importSlip(file, false);
		registered = true;
	}
	
	public void importSlip(String signedSlip) throws SanctException {
		licenseManager.importSlip(signedSlip, false);
		registered = true;
	}

	/**
	 * A temporary listener collects the products added during this import and drops any removed
	 * again, so a product added and then removed is not returned. The method is synchronized, so
	 * concurrent calls on one instance do not share the listener window.
	 */
	public synchronized Collection<Product> importSlipAndGetImportedProducts(File file) throws SanctException {
		final Set importedProducts = new HashSet();
		IProductChangeListener prodListener = new IProductChangeListener() {
		  @Override
		  public void handleEvent(int event, Product p)
		  {
		    // 1 = product added, 2 = product removed
		    if (1 == event) {
		      importedProducts.add(p);
		    }
		    else if (2 == event) {
		      importedProducts.remove(p);
		    }
		  }
		  @Override
		  public void handleEvent(int event, SerialNumber p) {}
		  @Override
		  public void handleEventSlipImported() {}
		};
		licenseManager.addListener(prodListener);
		importSlip(file);
		licenseManager.removeListener(prodListener);
		return importedProducts;
	}
	
	File getRootDir()
	{
		return rootDir;
	}

	//============================================================
	@Override
	public String getSummary(int reason, boolean includeNonWorkedSerials)
	{
		StringBuffer buffer = new StringBuffer();
		String s = "";
		
		for (int i = 0; i < serialSet.length; i++) {
			buffer.append(Messages.getString("SerialNumberField")).append(serialSet[i].getSerial()).append('\n');
		}
		buffer.append('\n');
		
		if (reason == 7)
		    buffer.append(Messages.getString("System Registration Key")).append(getSessionCode()).append('\n');	
		
		buffer.append('\n');
		
		Registrant reg = getUserInfo();
		buffer.append(Data.FirstName).append(formatValue(reg.getFirstName())).append('\n');
		buffer.append(Data.LastName).append(formatValue(reg.getLastName())).append('\n');
		buffer.append(Data.Company).append(formatValue(reg.getCompany())).append('\n');
		buffer.append('\n');
		
		s = existingMember ? "Yes" : "No";
		buffer.append(Messages.getString("ExistingAccount")).append(s).append('\n');
		
		buffer.append(Data.UserId).append(formatValue(reg.getUserId())).append('\n');
		buffer.append(Data.Email).append(formatValue(reg.getEmail())).append('\n');

		buffer.append('\n');
		
		if (!existingMember) {
			buffer.append(Data.Country).append(formatValue(reg.getValue("ctr"))).append('\n');

			buffer.append('\n');
			buffer.append(Messages.getString("ContactingOpt")).append('\n');
			
			s = reg.getBooleanValue("cbe") ? "Yes" : "No";
			buffer.append(Data.titleEmail).append(s).append('\n');
			
			buffer.append('\n');
		}
		
		if (reason == 4) {
		  String proxyHost = dataProxy.first;

			boolean useProxy = !proxyHost.equals("");
			buffer.append(Data.UseProxy).append(useProxy ? "Yes" : "No").append('\n');
			
			if (useProxy) {
			  String proxyPort = dataProxy.second;
				buffer.append(Data.ProxyHost).append(proxyHost).append('\n');
				buffer.append(Data.ProxyPort).append(proxyPort).append('\n');
	
			  String user = dataProxy.third;
				boolean isAuth = user != null && !user.equals("");
				buffer.append(Messages.getString("UsesAuthentication")).append(isAuth ? "Yes" : "No").append('\n');
				if (isAuth) {
					buffer.append(Messages.getString("ProxyUserNameField")).append(user).append('\n');
					// Only a fixed mask is written, never the stored password.
					buffer.append(Messages.getString("ProxyPasswordField")).append("**********").append('\n');
				}
			}
			  
			buffer.append('\n');
		}

		buffer.append(Messages.getString("OSField")).append(System.getProperty("os.name")).append('\n');
		buffer.append(Messages.getString("LocaleField")).append(Locale.getDefault().getDisplayName()).append('\n');

		RegistrationLogger.info("");
		RegistrationLogger.info("Examplesoft registration summary information.");
		RegistrationLogger.info(buffer.toString());
		RegistrationLogger.info("");
		
		return buffer.toString();
	}

	/**
	 * Null, empty or whitespace-only values become Data.NA; for example, "  " prints as Data.NA.
	 */
	String formatValue(String s)
	{
		if (s == null || s.trim().length() <= 0) {
			s = Data.NA;
		}
		return s;
	}

	/**
	 * Returns an empty list when callerSku is -1. The host product is listed only when its
	 * getLserverType is -1 and it is nagging or has no days left. Enabled temporary products whose
	 * ID differs from the caller's are always added.
	 */
	public Vector getProductNames()
	{
		Vector vect = new Vector();
		if (callerSku == -1) {
			return vect;
		}
		Product ip = licenseManager.getProductInfo(callerId, callerSku);
		boolean hostInfoRetry = false;
		if (ip != null) {
			hostInfoRetry = ip.getLserverType() != -1 ? true : false;
		}
		if (hostInfoRetry == false && ip != null && (ip.isNaggy() || ip.getDaysLeft() <= 0)) {
			vect.addElement(ip.getProductIdLabel() + " " + ip.getSkuLabel());
		}
		// add temporary
		Product pis[] = licenseManager.getTempProductInfoSet(callerId, callerSku, false);
		if (pis != null && pis.length > 0) {
			for (int i = 0; i < pis.length; i++) {
				Product pi = pis[i];
				if (pi.getProductId() != callerId && pi.isEnabled()) {
				  vect.addElement(pi.getProductIdLabel() + " " + pi.getSkuLabel());
				}
			}
		}		
		return vect;
	}
	
	boolean hasProductNames()
	{
		return getProductNames().size() > 0;
	}

	public String getHostProductName() {
            return getPackageName();
	}
	
	/**
	 * Family mode joins the names of the family's products. Single mode with a SKU names that one
	 * product; otherwise it names the first of the caller's licenses. A null result falls back to
	 * the fixed default name.
	 */
	public String getPackageName()
	{
		String packageName = null;
	
		if (callerIds != null) {
			Product[] prodInfos = getFilteredProducts(false, false);
			if (prodInfos != null && prodInfos.length > 0) {
				// Use a Map to hold IDs and names of products in the
				// family to eliminate duplicates.
				Map<Integer, String> productIdToNameMap = new HashMap<Integer, String>();
				for (Product product : prodInfos) {
					// There can be several keys for the same product, so we show the
					// non-temporary keys for a product if they exist.
					boolean tempKey = product.isTemporary();
					boolean inMap = productIdToNameMap.containsKey(product.getProductId());
					// A product ID is taken on first sight and can be overwritten only by a
					// non-temporary key. For example, temporary then permanent shows the permanent
					// name, while permanent then temporary keeps the permanent one.
					boolean shouldUse = !inMap || (inMap && !tempKey);
					if (shouldUse) {
						String productName = getProductDisplayName(product);
						productIdToNameMap.put(product.getProductId(), productName);
					}
				}
				StringBuilder packageNameBuilder = new StringBuilder(64);
				String[] productNames = productIdToNameMap.values().toArray(new String[0]);
				// Sorting makes the order independent of HashMap iteration; for example, {"B",
				// "A"} becomes "A, B".
				Arrays.sort(productNames);
				for (int i = 0; i < productNames.length; i++) {
					packageNameBuilder.append(productNames[i]);
					if (i < productNames.length - 1) {
						packageNameBuilder.append(", ");
					}
				}
				
				packageName = packageNameBuilder.toString();
			}
		}
		else if (callerSku >= 0) {
			// If no product matches, getProductDisplayName returns null and the default name below
			// is used.
			Product productInfo = licenseManager.getProductInfo(callerId, callerSku);
			packageName = getProductDisplayName(productInfo);
		}
		else {
			Product[] prodInfos = licenseManager.getProductInfoSet(callerId, true);
			if (prodInfos != null && prodInfos.length > 0) {
				packageName = getProductDisplayName(prodInfos[0]);
			}
		}
		// If product name cannot be obtained, fall back to a default name.
		if (packageName == null) {
		    packageName = "Examplesoft";
		}
		return packageName;
	}

	/**
	 * Temporary products prefer their "pkgtitle" attribute and fall back to the ID label when it
	 * is absent; a null product gives null.
	 */
	private String getProductDisplayName(Product product) {
		String productName = null;
		if (product != null) {
			if (product.isTemporary()) {
				productName = product.getCustomAttributeValue("pkgtitle");
			}
			if (productName == null) {
				productName = product.getProductIdLabel();
			}
		}
		return productName;
	}

	/**
	 * In family mode, any active non-temporary product counts as registered. In single mode, a
	 * lookup exception is printed to stderr and treated as not found. A product whose
	 * getLserverType is not -1 counts unless it is an expired exact-date enterprise license; any
	 * other product needs to be non-nagging with days left.
	 */
	public boolean isHostProductRegistered() {
		if (callerIds != null) {
			Product[] prodInfos = getFilteredProducts(false, true);
			if (prodInfos == null || prodInfos.length == 0) {
				return false;
			} else {
				for (Product product: prodInfos) {
					if (!product.isTemporary()) {
						return true;
					}
				}
				return false;
			}
		} else {
			Product ip = null;
			try {
				ip = findProduct(callerId, callerSku);
			} catch (SanctException se) {
				String warning = se.getMessage();
				if (warning == null || warning.length() == 0) 
					warning = se.toString();
				System.err.println(warning);
			}
			boolean useable = false;
			if (ip != null) {
				useable = ip.getLserverType() != -1 ? true : false;
			} 
			if (useable) {
				if (ip.isEnterpriseInfoExactDate() && ip.getDaysLeft() <= 0) {
					return false;
				}
				return true;
			}
			else if (ip != null && ( !ip.isNaggy() &&  ip.getDaysLeft() > 0 ))
				return true;
			else
				return false;			
		}
	}

	/**
	 * Family mode delegates to isHostProductRegistered. Otherwise, any of the caller's licenses
	 * qualifies: exact-date enterprise licenses need days left, and the rest pass if permanent,
	 * enterprise or with days left.
	 */
	public boolean isRegisteredProductInFamily() {
		if (callerIds != null) {
			return isHostProductRegistered();
		} else {
			Product ips[] = licenseManager.getProductInfoSet(callerId, false);
			if (ips == null || ips.length == 0) {
				return false;
			}
			for (int i = 0; i < ips.length; i++) {
				Product ip = ips[i];
				if (ip.isEnterpriseInfoExactDate()) {
					if (ip.getDaysLeft() > 0) {
						return true;
					}
				} else if (ip.isPermanent() || ip.isEnterpriseInfo() || ip.getDaysLeft() > 0) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns null for product IDs of 0 or below. Without a SKU, it picks the first non-nagging
	 * license with days left and re-fetches it by its own ID and SKU. The set returned by
	 * getProductInfoSet must be non-null, because the loop reads its length.
	 */
	private Product findProduct(int productId, int skuId) throws SanctException {
		if (productId <= 0)
			return null;

		Product result = null;
		if (skuId >= 0) {
			result = licenseManager.getProductInfo(productId, skuId);
		} else {
			Product ip = null;
			Product[] ips = licenseManager.getProductInfoSet(productId, false);
			for (int i = 0; i < ips.length; i++) {
				ip = ips[i];
				if (ip != null && !ip.isNaggy() && ip.getDaysLeft() > 0) {
					ip = ips[i];
					break;
				}
				// Clearing ip here means it is non-null after the loop only when the break was
				// reached.
				ip = null;
			}
			if (ip != null) 
				result = licenseManager.getProductInfo(ip.getProductId(), ip.getSkuId());
		}
		return result;
	}
	
	
	/**
	 * Family mode needs at least one active temporary product. Single mode needs days left and,
	 * for a nagging license, at least one serial in serialSet.
	 */
	public boolean canRegisterLater()
	{
		boolean result = false;
		if (callerIds != null) {
			Product[] prodInfos = getFilteredProducts(true, true);
			result = (prodInfos != null && prodInfos.length > 0);
		} else {
			Product productInfo = licenseManager.getProductInfo(callerId, callerSku);
			if (productInfo != null && productInfo.getDaysLeft() > 0) {
				if (productInfo.isNaggy()) {
					result = serialSet.length > 0;
				}
				else {
					result = true;
				}
			}
		}

		return result;
	}

	public SerialNumber[] getUnregisteredSerialSet() {
		return licenseManager.getUnregisteredSerialSet();
	}

	/**
	 * The cached serial wins. Family mode takes the first unregistered serial the manager holds,
	 * and single mode asks the manager for the caller's serial.
	 */
	public String getUnregisteredSerial() {
		String result = null;
		if (unregisteredSerial != null) {
			result = unregisteredSerial;
		}
		else {
			if (callerIds != null) {
				SerialNumber[] serials = licenseManager.getUnregisteredSerialSet();
				if ((serials != null) && (serials.length > 0)) {
					result = serials[0].getSerial();
				}
			}
			else {
				result = licenseManager.getUnregisteredSerial(callerId, callerSku);
			}
		}

		return result;
	}

	/**
	 * When no caller product is known (no family and an ID of 0 or below), the host product and
	 * SKU are taken from the serial. A serial that cannot be parsed is still stored, and the
	 * caller fields are left unchanged.
	 */
	public void setUnregisteredSerial(String serial) {
		unregisteredSerial = serial;
		try {
			SerialNumber serNum = new Serial(unregisteredSerial);
			if (callerIds == null && callerId <= 0) {
				callerId = serNum.getHostProductId();
				callerSku = serNum.getHostSkuId();
			}			
		} catch (Throwable t) {
			// Ignore.
		}
	}
	
	/**
	 * Matches the serial's host product ID against any family ID or the single caller ID; an
	 * unparsable serial gives false.
	 */
	public boolean isSerialForProduct(String serial) {
		try {
			SerialNumber serNum = new Serial(serial);
			if (callerIds != null) {
				for (int curCallerId: callerIds) {
					if (serNum.getHostProductId() == curCallerId) {
						return true;
					}
				}
				return false;
			} else {
				return (serNum.getHostProductId() == callerId);
			}
		} catch (Throwable t) {
			// Ignore.
			return false;
		}
	}

	public void removeSerial(String serialNo)
	{
		licenseManager.removeSerial(serialNo);
	}
	
	/**
	 * Reads reg.properties from the root directory; a missing or unreadable file leaves
	 * regProperties null.
	 */
	void loadRegProperties() 
	{
		BufferedInputStream bInStream = null;
		File f = null;

		try {
			f = new File(getRootDir(), "reg.properties");
			if (f != null && f.exists()) {
				regProperties = new Properties();
				bInStream = new BufferedInputStream(new FileInputStream(f));
				regProperties.load(bInStream);
			} 
			else {
				regProperties = null;
			}
		}
		catch(FileNotFoundException ex) {
			regProperties = null;
		}
		catch(IOException ex) {
            regProperties = null;
		}

	}
	
	/**
	 * Uses the "url" property and falls back to the built-in address when the file or the key is
	 * absent.
	 */
	public String getWebRegUrl()
	{
		String url = null;
		if (regProperties != null) 
			url = regProperties.getProperty("url");
		if (url == null) 
			url = "http://registration.example";
		return url;
	}

	/**
	 * Passes 30 to Checksum.breakLines as its line-break argument.
	 */
	public String smtpBreakup(String code)
	{
		return Checksum.breakLines(code, 30);
	}

	/**
	 * Uses the "email" property and falls back to the built-in address when the file or the key is
	 * absent.
	 */
	public String getEmailAddress()
	{
		String mailAddr = null;
		if (regProperties != null) 
			mailAddr = regProperties.getProperty("email");
		if (mailAddr == null) 
			mailAddr = "registration@vendor.example";		
		return mailAddr;
	}
	
	String getLicensePageName()
	{	  
		return "license.html";
	}
	
	/**
	 * An empty set gives false. The loop stops at the first serial that is not preassigned, so
	 * {yes, no, yes} gives false after two checks.
	 */
	boolean allSerialsPreassigned()
	{
		boolean result = serialSet.length != 0;
		for (int i = 0; result == true && i < serialSet.length; ++i) {
			result = serialSet[i].isPreassigned();
		}
		return result;
	}
	
	public void setMemberStatus(boolean existingMember)
	{
		this.existingMember = existingMember;
	}
	
	/**
	 * Stores the caller's object itself, so later changes the caller makes to it show up here.
	 */
	public void setProxyInfo(StringQuad proxyInfo)
	{
		dataProxy = proxyInfo;
	}
	
	public StringQuad getProxyInfo()
	 {
		 return dataProxy;
	 }

	public void setRegisterOnly(boolean registerOnly) {
		this.registerOnly = registerOnly;
	}
	
	public boolean isRegisterOnly() {
		return registerOnly;
	}

	/**
	 * For a non-English default locale such as "de", privacy_de.html is tried first, then
	 * privacy.html. The returned file may not exist.
	 */
	public File getPrivacyFile()
	{
		String fileName = "privacy";
		String extension = ".html";
		String language = java.util.Locale.getDefault().getLanguage();
		File file = null;
		if (!language.equals (java.util.Locale.ENGLISH.getLanguage())) {
			file = new File(getRootDir(), fileName + "_" + language + extension);
		}
		if (file == null || !file.exists()) {
			file = new File(getRootDir(), fileName + extension);
		}
		return file;
	}
	
	/**
	 * Follows the same locale-then-default order as getPrivacyFile, then falls back to a classpath
	 * resource next to this class. It returns null when that lookup throws, including when
	 * getResource finds nothing and getFile is called on null.
	 */
	@Override
	public File getListFile(String baseName)
	{
		String extension = ".list";
		String fileName = baseName + extension;
		String language = java.util.Locale.getDefault().getLanguage();
		File file = null;
		if (!language.equals (java.util.Locale.ENGLISH.getLanguage())) {
			file = new File(getRootDir(), baseName + "_" + language + extension);
		}
		if (file == null || !file.exists()) {
			file = new File(getRootDir(), fileName);
		}
		if (!file.exists()) {
			try {
				file = new File(SanctuaryState.class.getResource(fileName).getFile());
			}
			catch(Exception e) {
				return null;
			}
		}
		return file;
	}
	
    /**
     * The log is opened and rotated before logging starts.
     */
    public void startLogging() 
    {
        RegistrationLogger.openAndRotate();
        RegistrationLogger.start();
    }

    public void stopLogging() 
    {
        RegistrationLogger.stop();
    }	
    
    /**
     * Returns null without a manager or outside family mode. The filter accepts a product whose ID
     * matches any caller ID and that passes the requested checks; for example, (true, true) needs
     * a product that is both temporary and active.
     */
    private Product[] getFilteredProducts(final boolean temporaryOnlyFlag, final boolean activeOnlyFlag) {
    	
    	if (licenseManager == null) {
    		return null;
    	}
    	if (callerIds == null) {
    		return null;
    	}
    	return licenseManager.getProductInfoSet(new ILicenseFilter() {      
			@Override
			public boolean accept(Product product) {
				for (int curCallerId: callerIds) {
				    if (curCallerId == product.getProductId()) {
					    boolean passedFilters = true;
					    if (temporaryOnlyFlag) {
						    boolean isTemporary = product.isTemporary();
					        passedFilters = passedFilters && isTemporary;
                        }
                        if (activeOnlyFlag) {
                        	boolean isActive = licenseManager.isActive(product); 
                            passedFilters = passedFilters && isActive;
                        }
                        if (passedFilters) {
	                    return true;
	                    }
				    }
				}
				return false;
    		}
    	});
    }
        
    /**
     * The returned Properties is the live field, not a copy.
     */
    public Properties getAdditionalInfo() {
    	
      return additionalInfo;
    }    
}

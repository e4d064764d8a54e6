/*
 * Sends license registration requests to a registrar over HTTP and parses the replies. Callers set
 * member, platform, proxy, lock and route data through setters. They then call buildRequest or
 * buildInternetRequest, which turns that data into key=value form lines, wraps them in a
 * checksum-and-size envelope and passes the result through Checksum.encode. That string goes to
 * submit or submitRequest, and the reply's sec5 value is unwrapped the same way, checked, loaded
 * as properties and split into an error code, extra response properties and signed slips. Each
 * build or submit starts with reset, so the error fields and slips describe only the latest call.
 */
package com.tormevo.sanctuary.srs.v8.client;

import com.tormevo.sanctuary.lm.log.RegistrationLogger;
import com.tormevo.sanctuary.lm.mgr.SignedSlip;
import com.tormevo.sanctuary.lm.mgr.VerifiedSlip;
import com.tormevo.sanctuary.lm.util.StringQuad;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.PlatformInfo;
import com.tormevo.sanctuary.srs.v8.common.ExtendedUserInfo;
import com.tormevo.sanctuary.srs.v8.common.RegData;
import com.tormevo.sanctuary.srs.v8.common.RegParams;
import com.tormevo.sanctuary.srs.v8.common.SerialEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import com.tormevo.sanctuary.util.Base64Codec;

public class RegistrationClient {
	
	/**
	 * Zero, the default, makes buildRequest accept only an ExtendedUserInfo member; any other
	 * value lets a RegParams of any kind, or null, through.
	 */
	private int memberType = 0;
	/**
	 * Proxy settings as connectViaProxy reads them: first is host, second port, third user name
	 * and fourth password; null means a direct connection.
	 */
	private StringQuad proxy = null;
	private PlatformInfo platform = null;
	private RegParams member = null;
	/**
	 * Sent as routeip only when not null; routeHost is sent only alongside it.
	 */
	private String routeIp = null;
	private String routeHost = null;
	/**
	 * Both locks are sent as decimal strings in the sessionlock and nodelock fields.
	 */
	private long sessionLock = 0;
	private long nodeLock = 0;
	/**
	 * Sent as the callerprod field of each request.
	 */
	private String requestTag = defaultRequestTag;
	//If set, allows null member to be passed in to buildInternetRequest
	private boolean memberInfoOptional = true;
	//If true, then UTF-8 encoding will be used, otherwise the platform default
	private boolean utf8 = true;


	/**
	 * Filled by submitRequest from the slip(n) entries; null after reset, and left partly filled
	 * if a later slip is missing.
	 */
	protected SignedSlip[] slips = null;
	/**
	 * Raw code from the last call; server codes may exceed 10000, which getErrorCode and
	 * getErrorText treat specially.
	 */
	private int errorCode = 0;
	protected String errorMessage = "";
	/**
	 * The server's erridx value, or -1 when absent or after reset.
	 */
	protected int errorIndex = -1;
	/**
	 * Set only on a streaming failure while building; getErrorText prefers it over the table text.
	 */
	protected String errorDetail = "";

	/**
	 * Text of the last slip read by submitRequest; reset does not clear it, but each parse of
	 * slips sets it to null first.
	 */
	private String lastSlipData;
	
	/**
	 * Reply fields other than error, message, erridx, formatver and slip entries; cleared and
	 * refilled only after a reply passes its checksum and format checks, so earlier failures leave
	 * the previous reply's fields in place.
	 */
	protected Properties responseProperties = new Properties ();
		
	private final static String httpScheme = "http://";

	/**
	 * Default registrar host, used by getRegistrarUrl and by the constructor's check; a value
	 * starting with localhost: triggers the debug banner.
	 */
	protected static String registrarHost = "license.registrar.example";

	protected static String registrarPath = "/srs6/Registrar8";

	
	private static final String defaultRequestTag = "0";

	/**
	 * Formats a message pattern with a single argument as its {0} placeholder.
	 */
	private static final String formatMessage(String str, Object arg) {
		
		return MessageFormat.format(str, new Object[] {arg});
	}
	
	
	/**
	 * Indexed by error code, 0 through 17; each pattern gets its own code as the argument, so a
	 * message can show its number. getErrorText and errorMessageFor read it only inside that
	 * range.
	 */
	private static final String [] errorMessages = { 
		formatMessage(Messages.getString("errmsg_NoError"), 0), 
		formatMessage(Messages.getString("errmsg_UnknownError"), 1), 
		formatMessage(Messages.getString("errmsg_UnknownErrorDebug"), 2),
		formatMessage(Messages.getString("errmsg_InternalRequiredData"), 3),
		formatMessage(Messages.getString("errmsg_CannotConnect"), 4),
		formatMessage(Messages.getString("errmsg_InternalStreamingError"), 5), 
		formatMessage(Messages.getString("errmsg_NoInternet"), 6),
		formatMessage(Messages.getString("errmsg_CannotFindServer"), 7),
		formatMessage(Messages.getString("errmsg_ConnectionFailed"), 8),
		formatMessage(Messages.getString("errmsg_CommunitySiteDown"), 9),
		formatMessage(Messages.getString("errmsg_InvalidCommunityMember"), 10),
		formatMessage(Messages.getString("errmsg_InvalidSerialNumber"), 11),
		formatMessage(Messages.getString("errmsg_UsageCountExceeded"), 12),
		formatMessage(Messages.getString("errmsg_SerialNumberInUse"), 13),
		formatMessage(Messages.getString("errmsg_UserNameInUse"), 14),
		formatMessage(Messages.getString("errmsg_EmailAddressInUse"), 15),
		formatMessage(Messages.getString("errmsg_RequiredDataMissing"), 16),
		formatMessage(Messages.getString("errmsg_UpgradeFailure"), 17),
	};
	
	/**
	 * Parallel lists: the key at an index pairs with the value at the same index, and buildRequest
	 * writes them in insertion order.
	 */
	private Vector formKeys = new Vector ();
	private Vector formValues = new Vector ();
	
	private static final String invalidUrlMessage = Messages.getString("InvalidRegServerURL");

	 /**
	  * Key whose value buildRequest keeps out of the log, along with passphrase.
	  */
	 private static final String PASSWORD_KEY = "password";

	/**
	 * Converts a boolean to yes/no
	 */
	private String yesNo (boolean value) {

		if (value)
			return "yes";
		return "no";
	}

	/**
	 * Clear the currentform values
	 */
	private void clearForm () {

		formKeys.clear();
		formValues.clear();
	}

	/**
	 * Add a form entry
	 */
	private void addFormField (String key, String value) {

		formKeys.add(key);
		formValues.add(value);
	}

	/**
	 * Opens the request body stream; an IOException is logged and turned into null, which every
	 * caller reads as a failed attempt.
	 */
	private static OutputStream openStream (HttpURLConnection connection) {

		OutputStream s = null;
		try {					
		
			s = connection.getOutputStream();
		}
		catch (IOException e) {
		
			RegistrationLogger.error("Error connecting to registration server:", e);
		}

		return s;
	}

	private static OutputStream connectWithProxyEnabled (HttpURLConnection urlCon) {
		
		OutputStream os = null;
		
		// proxySet is a JVM-wide system property, so the setting outlasts this call and is seen by
		// other code in the same process.
		System.getProperties().put("proxySet", "true");

		return openStream(urlCon);
	}

	private static OutputStream connectWithProxyDisabled (HttpURLConnection urlCon) {

		OutputStream os = null;

		// Only proxySet changes here; proxyHost and proxyPort values left by an earlier proxied
		// call stay in the system properties.
		System.getProperties().put("proxySet", "false");

		return openStream(urlCon);
	}
	/**
	 * Points the JVM's proxy properties at the configured host and port, then opens the stream,
	 * trying up to two forms of the Proxy-Authorization header when a user name is given.
	 */
	private OutputStream connectViaProxy (HttpURLConnection urlCon) {
		

		RegistrationLogger.info("Attempting proxy connection.");

		StringBuffer request = null;
		OutputStream os = null;		
 	 	String title = null;
 	 	String encodedLogon = "";		

		//If have userid/password to log on to proxy, then grab it
		if (proxy.third.length() > 0) {

			// Credentials are joined as user:password and Base64 encoded from the platform-default
			// bytes; user u and password p give the encoding of u:p.
			encodedLogon = proxy.third + ":" + proxy.fourth;

			encodedLogon = Base64Codec.encode(encodedLogon.getBytes());
		}	
		// Plain, http. and https. property names are all set, so whichever names the connection
		// layer reads see the same host and port; these persist for the whole JVM.
		System.getProperties().put("proxyHost", proxy.first);

		System.getProperties().put("proxyPort", proxy.second);

		System.getProperties().put("http.proxyHost", proxy.first);
		System.getProperties().put("http.proxyPort", proxy.second);
		
		System.getProperties().put("https.proxyHost", proxy.first);
		System.getProperties().put("https.proxyPort", proxy.second);
		
		if (!encodedLogon.equals(""))
			urlCon.setRequestProperty("Proxy-Authorization", "Basic " + encodedLogon);
			
		// The first attempt uses the standard Basic scheme prefix, or sends no header when no user
		// name was given.
		os = connectWithProxyEnabled(urlCon);

		if (os == null) {
			
			if (os == null && !encodedLogon.equals("")) {

				//Retry with the encoded logon but without the Basic scheme prefix.
				urlCon.setRequestProperty("Proxy-Authorization", encodedLogon);

				os = connectWithProxyEnabled(urlCon);
			}
		}
		// Null here means both attempts failed, or the single attempt made without credentials
		// failed.
		if (os == null) {

			RegistrationLogger.error("Connection via proxy failed.");
		}
		
		
		return os;
	}
	
	/**
	 * Posts the request, then unwraps the reply in stages: any stage that fails sets errorCode and
	 * errorMessage, logs, and returns false. True means the server reported code 0 and every slip
	 * counted in slipcount was read.
	 */
	public synchronized boolean submitRequest(URL url, String request) {

		// Clears the error fields and slips from the previous call before anything can fail.
		reset();

		OutputStream os = null;		

		StringBuffer sb = null;		
			
		Properties props = new Properties ();

		// The encoded block travels as the sec5 form field, and the reply carries its block under
		// the same key.
		request = "sec5=" + request;

		try {
							
			// A null URL is reported through the outer catch as ERROR_CANT_CONNECT with the
			// invalid-URL message.
			if (url == null)
				throw new Exception(invalidUrlMessage);			
			 		 	
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();

			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			// The length is counted in chars, after the sec5= prefix is added.
			urlCon.setRequestProperty("Content-length", String.valueOf(request.length()));


			
			if (proxy == null) {

				RegistrationLogger.info("Starting connection to Vendor registration server...");				

				os = connectWithProxyDisabled(urlCon);
			}
			else {

				RegistrationLogger.info("Starting proxy connection to Vendor registration server...");				

				os = connectViaProxy(urlCon);
			}

			if (os == null) {
					
				throw new IOException("All attempts to connect failed.");				
			}

			RegistrationLogger.info("Completed connection, getting registration results...");

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

			writer.write(request, 0, request.length());				
	
			// Closing the writer flushes the buffered body to the connection before getInputStream
			// reads the reply.
			writer.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));


			String line = "";

			String data = "";
			boolean isGotData = false;

			//Reads the whole response; the last sec5 line wins
			while (line != null) {

				line = reader.readLine();

				if (line != null) {

					
					// Lines without '=' are skipped; splitting at the first '=' keeps any later
					// '=' inside the value, so sec5=ab=c yields ab=c.
					int index = line.indexOf('=');

					if (index >= 0) {

						String key = line.substring(0, index);
						String value = line.substring(index+1);	
						
						if (key.equals("sec5")) {

							data = value;	
							isGotData = true;
						}
					}
				}
			}
			
			reader.close();

			if (isGotData) {

				// The block is unwrapped in the reverse order of buildRequest: Checksum.decode,
				// then chars back to bytes, then the checksum-and-size header.
				data = Checksum.decode(data);

				byte[] bytes = new byte[data.length()];

				// Each char keeps only its low 8 bits, matching the byte-to-char cast in
				// buildRequest, where byte 0xC3 became U+FFC3; here U+FFC3 goes back to 0xC3.
				for (int i = 0; i < data.length(); i++)
					bytes[i] = (byte) data.charAt(i);

				try {
								
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));

					// Header: a 4-byte big-endian checksum, then a 4-byte payload length. A
					// payload shorter than that length makes readFully throw EOFException,
					// reported as ERROR_STREAMING_ERROR; a negative length throws a non-IO
					// exception that the outer catch reports.
					int checksum = dis.readInt();			
					
					int size = dis.readInt();
				
					bytes = new byte[size];					
					

					dis.readFully(bytes);

					dis.close();
					
					// The checksum covers only the payload bytes, not the header.
					if (Checksum.responseChecksum(bytes) != checksum) {					
						
						errorCode = RegData.ERROR_UNKNOWN;
						errorMessage = "Decoding failure on returned data.";		
						
						RegistrationLogger.error(errorMessage);
						
						return false;
					}					
					
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			
					props = new Properties ();
	
					// Properties.load reads the payload as ISO 8859-1 key=value text.
					props.load(bais);
	
					String version = props.getProperty("formatver");	
	
					// Only the Durango format marker, the same one buildRequest sends, is
					// accepted; a missing or different formatver fails the call.
					if (version != null && version.equals("Durango")) {

						

					}
					else {
						
						errorCode = RegData.ERROR_UNKNOWN;
						errorMessage = "Server returned data in invalid format.";
						
						RegistrationLogger.error(errorMessage);
						
						return false;
					}
				}  	
				catch (IOException e) {

					errorCode = RegData.ERROR_STREAMING_ERROR;
					errorMessage = e.getMessage();

					RegistrationLogger.error(errorMessage);

					return false;
				}	
			}
			else {

				errorCode = RegData.ERROR_UNKNOWN;
				errorMessage = "Server returned unrecognizable registration information.";
				
				RegistrationLogger.error(errorMessage);
				
				return false;				
			}
		

			//Filter out fields that are handled separately, which are the slip data
			//and a few others.
			
			responseProperties.clear();
			
			// Every key starting with slip, including slip(n) and slipname(n), is skipped before
			// this list is checked.
			String [] exclusions = {"error", "message", "erridx", "slipcount", "slipname", "formatver"};
			
			Iterator ki = props.keySet().iterator();
			
			while (ki.hasNext()) {
				
				String key = (String)ki.next();
				
				if (!key.startsWith("slip")) {
					
					boolean keep = true;
					
					for (int i = 0; i < exclusions.length; i++) {
					
						if (key.equals(exclusions[i])) {
							
							keep = false;
							
							break;
						}
					}

					if (keep) {

						responseProperties.setProperty(key, props.getProperty(key));					
					}
				}
			}

			String error = props.getProperty("error");		

			String message = props.getProperty("message");

			String index = props.getProperty("erridx");	  					

			if (error == null) {
				
				errorCode = RegData.ERROR_UNKNOWN;
				errorMessage = "Server returned no response code.";
				
				RegistrationLogger.error(errorMessage);
				
				return false;
			}
			else {
		  					
				// A missing erridx leaves errorIndex at -1.
				if (index == null)
		
					index = "-1";	
	
				try {
	
					// Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so
					// error=0x0C gives 12 and error=010 gives 8; any unparsable value falls to the
					// catch below.
					errorCode = Integer.decode(error).intValue();
				
					errorIndex = Integer.decode(index).intValue();
	
					errorMessage = message;				
						
					if (errorMessage == null)
		  					
						errorMessage = "";	  		
	
					// An empty message on a nonzero code is replaced, so code 12 gives "Server
					// returned an error code of 12". A nonzero code returns false here, before any
					// slip is read.
					if ("".equals(errorMessage) && errorCode != 0)
	  					
						errorMessage = "Server returned an error code of " + errorCode;
	
					if (errorCode != 0)
	  					
						return false;
					}	  					
	
					catch (Exception e) {
	  					
						errorCode = RegData.ERROR_UNKNOWN;
						errorMessage = "Server returned invalid response code.";
						
						RegistrationLogger.error(errorMessage);

						return false;
					} 			
	  		}
	  	
				try {
	  					
					String countStr = "";
	
					// A missing slipcount becomes an empty string, which Integer.decode rejects,
					// so a reply without it fails as an invalid slip count; a negative count fails
					// the same way through the array allocation.
					countStr = props.getProperty("slipcount");
	
					if (countStr == null)
						countStr = "";
	
					int count = Integer.decode(countStr).intValue();					
					
					slips = new SignedSlip[count];
					
					setLastSlipData(null);

					// Slips are read as slip(0), slip(1) and so on, with matching slipname(n) file
					// names; a missing name is passed on as null.
					for (int i = 0; i < count; i++) {
	
						String counts = "";
						
						counts = "" + i;
							
						String slip = props.getProperty("slip" + "(" + counts + ")");
	
						String name = props.getProperty("slipname" + "(" + counts + ")");

						
						// A missing slip stops the loop with the earlier entries already stored in
						// slips and the rest still null.
						if (slip == null) {
	  	
							errorCode = RegData.ERROR_UNKNOWN;
							errorMessage = "Server response did not include an expected slip.";
							
							RegistrationLogger.error(errorMessage);
							
							return false;
						}

						// lastSlipData ends up holding the last slip that was read.
						setLastSlipData(slip);
						
						
						// An exception from building or naming a slip is also caught below and
						// reported as an invalid slip count.
						slips[i] = new VerifiedSlip (slip);																												
						
						slips[i].setFileName(name);						
					}
				}
				catch (Exception e) {
	  					
					errorCode = RegData.ERROR_UNKNOWN;
					errorMessage = "Server returned invalid slip count.";
					
					RegistrationLogger.error(errorMessage);
					
					return false;
				}
				
				RegistrationLogger.info("Completed reading the results, now loading...");
				
				return true;
			}
	
		catch (Exception e) {

			// Any other failure, including a null URL, connection errors and a negative header
			// length, lands here as ERROR_CANT_CONNECT.
			errorCode = RegData.ERROR_CANT_CONNECT;
			errorMessage = e.getMessage();
			
			RegistrationLogger.error(errorMessage);
			
			return false;	  		  			
		}
    }

		
	/**
	 * Builds the URL from getRegistrarUrl; a malformed URL sets ERROR_CANT_CONNECT without
	 * logging. The nested call to the synchronized submitRequest reuses the lock already held.
	 */
	public synchronized boolean submit (String request) {

		try {

			return submitRequest(new URL(getRegistrarUrl()), request);
		}
		catch (Exception e) {
			
			errorCode = RegData.ERROR_CANT_CONNECT;
			errorMessage = e.getMessage();
			
			return false;
		}		
    }

	
	private void setLastSlipData(String data) {
		
		lastSlipData = data;
	}		
	
	public String getLastSlipData() {
		
		return lastSlipData;
	}		
	
	/**
	 * Builds a request marked with regmethod I; all of buildRequest's checks apply.
	 */
	public String buildInternetRequest(SerialEntry [] serialList) {

		return buildRequest(serialList, "I");
	}		

	/**
	 * Set the encoding mode for ambigous string data
	 * If true, then it will be encoded using UTF-8.  Otherwise it will be 
	 * encoded using the platform default encoding
	 */
	public synchronized void setUtf8Encoding(boolean value) {
		this.utf8 = value;
	}
	
	/**
	 *  Builds the encoded registration request.
	 *  You must set proxy values seperately.
	 */
	public synchronized String buildRequest(SerialEntry [] serialList, String requestVia) {

		// Returns the encoded block, or null with errorCode set. Because errors are cleared first,
		// a route warning left in errorMessage is the only message after a successful build.
		reset();
		
		if (member == null && !memberInfoOptional) {
			
			errorCode = RegData.ERROR_REQUIRED_DATA_MISSING;
			errorMessage = "Member Info was not set.";
			
			return null;
		}

		// With memberType 0 only an ExtendedUserInfo passes; a null member fails here too, since
		// null is not an instance of any type. The registerunknown and registerexisting actions
		// therefore need a nonzero member type.
		if (memberType == 0 && !(member instanceof ExtendedUserInfo)) {
			
			errorCode = RegData.ERROR_REQUIRED_DATA_MISSING;
			errorMessage = "Member Info set to wrong datatype, should be instance of NewMember.";
			
			return null;
		}
		
		RegistrationLogger.info("");
		RegistrationLogger.info("Sending following datablock to registration server:");
		RegistrationLogger.info("------Registration Data:------");
		
		String version = "370";
		String formatver = "Durango";
		
		clearForm();
		
		addFormField("version", version);
		
		addFormField("formatver", formatver);
		
		addFormField("callerprod", getRequestTag());		

		//Create the form
		
		addFormField("serialcount", String.valueOf(serialList.length));

		// Each serial adds an indexed pair; two serials give serialcount=2, then serialnumber(0),
		// serialkey(0), serialnumber(1) and serialkey(1).
		for (int i = 0; i < serialList.length; i++) {
			
			addFormField("serialnumber" + "(" + String.valueOf(i) + ")", serialList [i].getSerialNumber());			
			addFormField("serialkey" + "(" + String.valueOf(i) + ")", serialList [i].getSerialKey());
		}		

		addFormField("sessionlock", String.valueOf(sessionLock));			

		addFormField("nodelock", String.valueOf(nodeLock));
		
		ExtendedUserInfo newMem = null;

		// The member decides the action: null gives registerunknown, an ExtendedUserInfo gives
		// registernew, and any other RegParams gives registerexisting.
		if (member == null)	
			addFormField("action", "registerunknown");
		else if (member instanceof ExtendedUserInfo) {
			
			addFormField("action", "registernew");
			newMem = (ExtendedUserInfo) member;
		}
		else
			addFormField("action", "registerexisting");
					
		if (member != null) {
		
		    addFormField("username", member.userId);
			
			addFormField("email", member.email);
			
			// Fields are written as key=value with no escaping; a null value becomes the text null
			// through string concatenation.
			addFormField(PASSWORD_KEY, member.password);
			
			if (member instanceof ExtendedUserInfo) {

				addFormField("anonymous", yesNo(newMem.anonymous));
				addFormField("company", newMem.company);
				addFormField("phone", newMem.phone);
				addFormField("fax", newMem.fax);
				addFormField("firstname", newMem.firstName);
				addFormField("lastname", newMem.lastName);
				addFormField("contactbyemail", yesNo(newMem.contactByEmail));						   											
				addFormField("contactbyphone", yesNo(newMem.contactByPhone));						   											
				// This line also adds contactbypostal and subscribenews after contactbyfax.
				addFormField("contactbyfax", yesNo(newMem.contactByFax));						   															addFormField("contactbypostal", yesNo(newMem.contactByPostal));						   											addFormField("subscribenews", yesNo(newMem.subscribeNews));						   											
				addFormField("passphrase", newMem.passphrase);
				addFormField("nickname", newMem.nickname);
				addFormField("title", newMem.title);
				addFormField("salutation", newMem.salutation);
				addFormField("address1", newMem.address1);
				addFormField("address2", newMem.address2);
				addFormField("city", newMem.city);
				addFormField("state", newMem.state);
				addFormField("otherlocation", newMem.otherLocation);
				addFormField("postalcode", newMem.postalCode);
				addFormField("country", newMem.country);
				addFormField("locale", newMem.locale);
			}
		}
			
		addFormField("regmethod", requestVia);			

		if (platform != null) {
					
			addFormField("platformraw", platform.platformRaw);			
			addFormField("platformbase", platform.platformBase);						
			addFormField("platformmajor", platform.platformMajor);						
			addFormField("platformminor", platform.platformMinor);						
			addFormField("platformbuild", platform.platformBuild);						
			addFormField("localization", platform.localization);						
			addFormField("region", platform.region);						
			addFormField("encoding", platform.encoding);						
			addFormField("clientid", platform.clientId);						
			addFormField("clientversion", platform.clientVersion);						
			addFormField("clientbuild", platform.clientBuild);						
			addFormField("clientsku", platform.clientSku);						
			addFormField("istrial", yesNo(platform.trial));			
		}

		addFormField("usedproxy", yesNo(proxy != null));

		if (routeIp != null) {			
			
			// The warning goes only into errorMessage; errorCode stays 0 and the block is still
			// built.
			if (requestVia.equals("I"))
				errorMessage = "Warning: Registration set routeip/routehost when that normally is not set for Internet registrations.";	  	
			addFormField("routeip", routeIp);
			
			if (routeHost != null)
				addFormField("routehost", routeHost);			
		}

		BufferedWriter writer = null;
		
		try {
				
			ByteArrayOutputStream os = new ByteArrayOutputStream();	
			
			// Without UTF-8, OutputStreamWriter replaces characters that the platform charset
			// cannot map.
			if (utf8) {

				writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));		
			} else {
				writer = new BufferedWriter(new OutputStreamWriter(os));			
			}
			
			for (int i = 0; i < formKeys.size(); i++) {

				String key = (String) formKeys.elementAt(i);
				String value = (String) formValues.elementAt(i);
				
				String formLine = key + "=" + value; 

				//Secrets are kept out of the log
				if (!key.equals(PASSWORD_KEY) && !key.equals("passphrase")) {
					RegistrationLogger.info(formLine);

				}
				
				writer.write(formLine);
				// newLine writes the platform line separator, so lines end in \n or \r\n depending
				// on the host.
				writer.newLine();
			}
			writer.flush();					
			

			byte [] bytes = os.toByteArray();
			
			RegistrationLogger.info("------ End Registration Data ------");
			
			// Envelope: a big-endian int checksum of the form bytes, an int length, then the
			// bytes; a 300-byte form gives a 308-byte block.
			int checksum = Checksum.requestChecksum(bytes);

			int size = bytes.length;

			os = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(os);
			
			dos.writeInt(checksum);
			
			dos.writeInt(size);
			
			dos.write(bytes);
			
			dos.flush();

			bytes = os.toByteArray();		

			int len = bytes.length;

			char [] data = new char [len];			

			// The byte-to-char cast sign-extends, so 0x41 stays A while 0xC3 becomes U+FFC3; the
			// reverse cast in submitRequest recovers the low byte.
			for (int i = 0; i < len; i++)
				data [i] = (char) bytes [i];			 														
			
			return Checksum.encode(new String (data));		
			
		}  	
		catch (IOException e) {

			// errorDetail is set too, so getErrorText returns the exception text rather than the
			// table entry.
			errorCode = RegData.ERROR_STREAMING_ERROR;
			errorMessage = e.getMessage();
			errorDetail = e.getLocalizedMessage();
			
			RegistrationLogger.error("Error occurred creating datablock:" + errorMessage + "(" + errorCode + ")");
			
			return null;					
		}
		
    }

    public SignedSlip [] getSlips () {

    	return slips;
    }
    
    /**
     * Prints a banner when the registrar host is a localhost address; the check reads
     * registrarHost only, not the sanctuary.registrar override.
     */
    public RegistrationClient () {

    	if (registrarHost.startsWith("localhost:")) {
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("*** SANCTUARY IS SET FOR LOCAL DEBUG MODE ONLY ***");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    		System.out.println("**************************************************");
    	}

    }

	/**
	 * Get the url of the registration server.
	 */
	static protected String getRegistrarUrl() {

		// When set, the sanctuary.registrar system property replaces the whole URL built from
		// scheme, host and path.
		return System.getProperty("sanctuary.registrar", httpScheme + registrarHost + registrarPath);
	}
	
	/**
	 * Zero requires an ExtendedUserInfo member in buildRequest.
	 */
	public void setMemberType(int type) {
		memberType = type;
	}

	public void setRouteIp(String ip) {
				
		routeIp = ip;
	}
	
	public void setRouteHost(String host) {
		
		routeHost = host;
	}
	
	/**
	 * If proxy information needs to be set for the client to run internet based registrations, then this must be set.
	 */
	public void setProxy(StringQuad info) {
		
		// Null sends requests directly; otherwise connectViaProxy uses it, and usedproxy is sent
		// as yes.
		proxy = info;				
	}
		
	/**
	 * Sets the platform information sent with the request.
	 */
	public void setPlatform(PlatformInfo platform) {
		
		this.platform = platform;		
	}
	
	
	/**
	 * Sets the member data sent with the request.
	 */
	public void setMember(RegParams member) {
		
    	this.member = member;		
	}
	
	/**
	 * Sets the session lock sent with the request.
	 */
	public void setSessionLock(long sessionLock) {
		
		this.sessionLock = sessionLock;
	}
	
	/**
	 * Sets the node lock sent with the request.
	 */
	public void setNodeLock(long nodeLock) {
		
		this.nodeLock = nodeLock;
	}
		
    /**
     * Allows using a <CODE>null</CODE> value for member when calling buildInternetRequest.
     */
    public void setMemberInfoOptional() {
    	memberInfoOptional = true;    	
    }
    
	
	/**
	 *  Gets the error code from the last call.
	 */
	public int getErrorCode() {
				
		// Codes above 10000 are reported less 10000, so 10012 gives 12; 10000 and below are
		// returned as they are.
		int errorCode = this.errorCode;
		
		if (this.errorCode > 10000)
			errorCode = this.errorCode - 10000;
		
		return errorCode;
	}

	public int getErrorIndex() {
	  		
	   return errorIndex;
	}	
	
	/**
	 *  Gets the text of the error returned from the last call.
	 */
	public String getErrorText() {
				
		// Order of choice: a negative code gives null; a code of 10000 or more with a message
		// tries Checksum.translateErrorMessage; then errorDetail; then the table for codes 0 to
		// 17; then errorMessage, or the unknown-error text. So code 12 with no detail yields table
		// entry 12, and code 42 with message x yields x.
		if (errorCode >= 0) {							
			
			if(errorCode >= 10000 && errorMessage != null && errorMessage.length() > 0)
			{
				String msg = Checksum.translateErrorMessage(errorMessage);
				if(msg != null && msg.length() > 0)
					return msg;
			}
			
			if (errorDetail.length() > 0) {
				
				return errorDetail;
			}
			else if (errorCode < errorMessages.length) {
				
				return errorMessages [errorCode];
			}
			else {
				
				if (errorMessage != null && errorMessage.length() > 0)					   			
					return errorMessage;
				else
					return errorMessages [RegData.ERROR_UNKNOWN];		
			}
		}
		else
			return null;
	}

	/**
	 * Table lookup that needs no instance; codes outside 0 to 17 give null.
	 */
	public static String errorMessageFor (int errorCode) {
		
		if (errorCode >= 0 && errorCode < errorMessages.length) {
							
			return errorMessages [errorCode];
		}
		else
			return null;
	}	
	
	/**	
	 * Gets the error message from the last call.
	 */
	public String getErrorMessage() {
		
		return errorMessage;
	}	
	

	/**
	 * responseProperties and lastSlipData are not cleared here.
	 */
	public void reset() {

		errorCode = 0;
		errorMessage = "";
		errorIndex = -1;
		errorDetail = "";
		
		slips = null;
	}	

	/**
	 * This should be used to track the requsts from particular products.  It is not the same
	 * as the server version being used.
	 */
	public void setRequestTag(String tag) {
		requestTag = tag;		
	}

	public String getRequestTag() {
		return requestTag;
	}

	/**
	 * Returns the field itself, so its contents change with the next reply that passes the format
	 * check.
	 */
	public Properties getResponseProperties() {
		return responseProperties;		
	}
}

/*
 * Holds the outcome of a license update exchange: an update-available flag, an update type, an
 * optional security token and password, and collections of licenses, sessions and errors. It is
 * filled through the set overloads and the add methods, or by decoding an encoded string into
 * Properties and reading flat keys from it. toProperties writes those same keys into one
 * Properties object that the instance keeps and reuses, and the loading path clears that object
 * too. Each record list is stored as a count key plus numbered keys starting at 1, and writing and
 * loading share that numbering.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateLicense;
import com.tormevo.sanctuary.c8.ILicenseUpdateRequest;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;
import com.tormevo.sanctuary.util.Transformer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class SanctLicenseUpdateResponse implements ILicenseUpdateResponse {
    private boolean updateAvailable;
    private int updateType;
    private String securityToken;
    /**
     * Sessions are keyed by license identifier, so adding a second session with the same key
     * replaces the first.
     */
    private HashMap<String, ILicenseUpdateSession> sessions;
	private String password;
    
    /**
     * A HashSet drops licenses that are equal to one already held, and its iteration order is
     * unspecified, so the numbering written by writeLicenses need not follow insertion order.
     */
    private HashSet<ILicenseUpdateLicense> licenses;
    /**
     * Errors are keyed by license identifier, so only the last error stored for an identifier
     * survives.
     */
    private HashMap<String, ILicenseUpdateError> errors;
    private ILicenseUpdateRequest linkedRequest;
    
    /**
     * Output buffer shared by toProperties and loadRecords, created on first use and cleared on
     * each use.
     */
    private Properties properties;

	/**
	 * Selectors that tell loadRecords which count key, numbered key prefix and record type to use.
	 */
	private static final int SESSION_KIND = 1;
	private static final int LICENSE_KIND = 2;
	private static final int ERROR_KIND = 3;
    
    public SanctLicenseUpdateResponse() {
    }

	/**
	 * Decodes the encoded response into Properties and then fills this instance from them.
	 */
	public SanctLicenseUpdateResponse(String licenseResponse) {
		decodeAndLoad(licenseResponse);
	}
    
    public SanctLicenseUpdateResponse(int errorCode, String errorMessage, String licenseId) {
    	set(errorCode, errorMessage, licenseId);
    }

    public SanctLicenseUpdateResponse(boolean updateAvailable, String updatePreview, 
    		int updateId, int updateTypeReq, String updateLevel,
    		String sessionToken, String sessionKey, String originalId) {
    	set(updateAvailable, updatePreview, updateId, updateTypeReq, updateLevel, 
    			sessionToken, sessionKey, originalId);
    }

    public SanctLicenseUpdateResponse(boolean updateAvailable, String licenseBits, int updateId, int updateType) {
    	set(updateAvailable, licenseBits, updateId, updateType);
    }

    /**
     * Records one error under licenseId and leaves the flag, type, token and password unchanged.
     */
    public void set(int errorCode, String errorMessage, String licenseId) {
		LicenseUpdateErrorInfo errorInfo = new LicenseUpdateErrorInfo(errorMessage, errorCode, licenseId);
		if(errors == null) errors = new HashMap<String, ILicenseUpdateError>();
		errors.put(licenseId, errorInfo);
	}
    
    /**
     * Overwrites the flag, type, token and password, then adds one session keyed by originalId.
     */
    public void set(boolean updateAvailable, String updatePreview, 
    		int updateId, int updateTypeReq, String updateLevel,
    		String sessionToken, String sessionKey, String originalId) {
    	this.updateAvailable = updateAvailable;
        this.updateType = updateTypeReq;
        this.securityToken = sessionToken;
        this.password = sessionKey;
        UpdateSession sessionInfo = new UpdateSession(updatePreview, updateLevel, updateId, originalId);
        if(sessions == null) sessions = new HashMap<String, ILicenseUpdateSession>();
		sessions.put(originalId, sessionInfo);
    }
    
    /**
     * Changes only the flag and type and adds one license, leaving the token and password as they
     * were.
     */
    public void set(boolean updateAvailable, String licenseBits, int updateId, int updateType) {
    	this.updateAvailable = updateAvailable;
        this.updateType = updateType;
        UpdateLicense licenseInfo = new UpdateLicense(licenseBits, updateId);
        if(licenses == null) licenses = new HashSet<ILicenseUpdateLicense>();
        licenses.add(licenseInfo);
    }
    
    public void addLicense(ILicenseUpdateLicense license) {
    	if(license == null) return;
    	if(licenses == null) licenses = new HashSet<ILicenseUpdateLicense>();
    	licenses.add(license);
    }
    
    /**
     * Creates an empty set on first call, so callers get an empty array rather than null.
     */
    public ILicenseUpdateLicense[] getLicenses() {
    	if(licenses == null) licenses = new HashSet<ILicenseUpdateLicense>();
    	return licenses.toArray(new ILicenseUpdateLicense[licenses.size()]);
    }
    
    public void addSession(ILicenseUpdateSession session) {
    	if(session == null) return;
    	if (sessions == null) sessions = new HashMap<String,ILicenseUpdateSession>();
    	sessions.put(session.getLicenseIdentifier(), session);
	}

	public ILicenseUpdateSession[] getSessions() {
		if(sessions == null) sessions = new HashMap<String, ILicenseUpdateSession>();
		return sessions.values().toArray(new ILicenseUpdateSession[sessions.size()]);
	}

	/**
	 * Returns null both when no session was ever added and when none matches the identifier.
	 */
	public ILicenseUpdateSession getSession(String licenseIdentifier) {
		if(sessions == null) return null;
		return sessions.get(licenseIdentifier);
	}
	
	public void addError(ILicenseUpdateError e) {
		if(e == null) return;
		if(errors == null) errors = new HashMap<String, ILicenseUpdateError>();
		errors.put(e.getLicenseIdentifier(), e);
	}
	
	public ILicenseUpdateError[] getErrors() {
		if(errors == null) errors = new HashMap<String, ILicenseUpdateError>();
		return errors.values().toArray(new ILicenseUpdateError[errors.size()]);
	}
	
	public ILicenseUpdateError getError(String licenseId) {
		if(errors == null) return null;
		return errors.get(licenseId);
	}
    
	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}
	
	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public int getUpdateType() {
		return updateType;
	}
	
	public ILicenseUpdateRequest getLinkedRequest() {
		return linkedRequest;
	}
	
	public void linkRequest(ILicenseUpdateRequest request) {
		linkedRequest = request;
	}
	
	/**
	 * @return the security token
	 */
	public String getSecurityToken() {
		return securityToken;
	}

	/**
	 * @param token the security token to set
	 */
	public void setSecurityToken(String token) {
		securityToken = token;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	private void decodeAndLoad(String licenseResponse) {
		Properties props = PropertiesEncoderDecoder.decode(licenseResponse);
		fromProperties(props);
	}

	/**
	 * The record loaders add to the existing collections instead of replacing them, so calling
	 * this on a populated instance merges the old and new records. -1 is passed as the fallback
	 * for the "tat" key.
	 */
	public void fromProperties(Properties props) {
		String tokenProp = props.getProperty("st");
		String passProp = props.getProperty("password");
		updateAvailable = Transformer.parseBool(props.getProperty("ua"));
		updateType = Transformer.parseInt(props.getProperty("tat"), -1);
		// An empty token string is treated the same as an absent one, and toProperties omits null
		// values, so either case reads back as null.
		securityToken = tokenProp != null && tokenProp.equals("") ? null : tokenProp;
		password = passProp != null && passProp.equals("") ? null : passProp;
		loadSessions(props);
		loadLicenses(props);
		loadErrors(props);
	}

	/**
	 * For example, one license and no sessions or errors produce "ua", "tat", "licensetot"=1 and
	 * "license_1". The returned object is the shared buffer, so a later call to toProperties or
	 * fromProperties clears it.
	 */
	public Properties toProperties() {
		clearProperties();
		properties.setProperty("ua", Boolean.toString(updateAvailable));
		properties.setProperty("tat", Integer.toString(updateType));
		if(securityToken != null) properties.setProperty("st", securityToken);
		if(password != null) properties.setProperty("password", password);
		if (licenses != null && licenses.size() > 0) writeLicenses();
		if (sessions != null && sessions.size() > 0) writeSessions();
		if (errors != null && errors.size() > 0) writeErrors();
		return properties;
	}
    
    /**
     * Keys are numbered from 1 so that they match the 1..count loop in loadRecords, and each entry
     * is written as the record's toString text.
     */
    private void writeLicenses() {
		int i = 1;
		properties.setProperty("licensetot", Integer.toString(licenses.size()));
		Iterator it = licenses.iterator();
		while(it.hasNext()) {
			ILicenseUpdateLicense license = (ILicenseUpdateLicense) it.next();
			String key = "license_"+i;
			properties.setProperty(key, license.toString());
			i++;
		}
	}
    
    /**
     * Only the map values are written, so the session key must be recoverable from the session
     * text for addSession to rebuild it.
     */
    private void writeSessions() {
		int i = 1;
		properties.setProperty("sessiontot", Integer.toString(sessions.size()));
		Iterator it = sessions.values().iterator();
		while(it.hasNext()) {
			ILicenseUpdateSession session = (ILicenseUpdateSession) it.next();
			String key = "session_"+i;
			properties.setProperty(key, session.toString());
			i++;
		}
	}
    
    /**
     * Written the same way as sessions, and read back through addError keyed by each error's
     * license identifier.
     */
    private void writeErrors() {
		int i = 1;
		properties.setProperty("errortot", Integer.toString(errors.size()));
		Iterator it = errors.values().iterator();
		while(it.hasNext()) {
			ILicenseUpdateError error = (ILicenseUpdateError) it.next();
			String key = "error_"+i;
			properties.setProperty(key, error.toString());
			i++;
		}
	}
    
    private void loadSessions(Properties props) {
		loadRecords(props, SESSION_KIND);
	}
    
    private void loadLicenses(Properties props) {
		loadRecords(props, LICENSE_KIND);
	}
    
    private void loadErrors(Properties props) {
		loadRecords(props, ERROR_KIND);
	}

    /**
     * A kind that matches none of the three constants returns without reading anything.
     */
    private void loadRecords(Properties props, int recKind) {
    	clearProperties();
		int recTot = -1;
		String keyProp = null;
		if(recKind == LICENSE_KIND) {
			keyProp = "license_";
			// A missing or unparseable count falls back to 0, so no records of that kind are
			// loaded.
			recTot = Transformer.parseInt(props.getProperty("licensetot"), 0);
		} else if(recKind == SESSION_KIND) {
			keyProp = "session_";
			recTot = Transformer.parseInt(props.getProperty("sessiontot"), 0);
		} else if(recKind == ERROR_KIND) {
			keyProp = "error_";
			recTot = Transformer.parseInt(props.getProperty("errortot"), 0);
		} else return;
		// A gap in the numbering gives a null value, which is handed to the record constructor as
		// is.
		for(int i = 1; i <= recTot; i++) {
			String key = keyProp+i;
			String value = props.getProperty(key);
			try {
				if(recKind == LICENSE_KIND) addLicense(new UpdateLicense(value));
				else if(recKind == SESSION_KIND) addSession(new UpdateSession(value));
				else if(recKind == ERROR_KIND) addError(new LicenseUpdateErrorInfo(value));
			} catch (SanctException e) {
				// A record that fails to parse is printed and skipped, so the records after it
				// still load.
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Creates the buffer on first use and clears any previous contents, so output from an earlier
     * call never leaks into the next.
     */
    private void clearProperties() {
		if(properties == null) properties = new Properties();
		properties.clear();
	}

}

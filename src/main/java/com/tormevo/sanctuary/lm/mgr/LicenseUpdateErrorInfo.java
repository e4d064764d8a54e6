package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

public class LicenseUpdateErrorInfo implements ILicenseUpdateError {
	private String licenseIdentifier;

	private String lastErrorMessage;

	private int lastErrorCode;

	private Exception lastException;

	/**
	 * Constructor.
	 * Constructs LicenseUpdateErrorInfo object with the values passed as parameters.
	 */
	public LicenseUpdateErrorInfo(String lastErrorMessage, int lastErrorCode, String licenseIdentifier){
		this.lastErrorMessage = lastErrorMessage;
		this.lastErrorCode = lastErrorCode;
		this.licenseIdentifier = licenseIdentifier;
	}

	/**
	 * Constructor.
	 * Constructs LicenseUpdateErrorInfo object from the passed Exception and the other parameters.
	 */
	public LicenseUpdateErrorInfo(Exception ex, String lastErrorMessage, int lastErrorCode, String licenseIdentifier){
		lastException = ex;
		this.lastErrorMessage = lastErrorMessage;
		this.lastErrorCode = lastErrorCode;
		this.licenseIdentifier = licenseIdentifier;
	}
	/**
	 * Constructor.
	 * Constructs LicenseUpdateErrorInfo object from the passed string.
	 * @param errorString	String in the format returned from {@link #toString()}
	 * @throws SanctException Input string could not be parsed.
	 */
	public LicenseUpdateErrorInfo(String errorString) throws SanctException {
		parse(errorString);
	}


	public int getLastErrorCode() {
		return lastErrorCode;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public Exception getLastException() {
		return lastException;
	}

	/**
	 * Retrieves an license identifier associated with this LicenseUpdateErrorInfo object.
	 * @return String representing the license identifier
	 */
	public String getLicenseIdentifier(){
		return licenseIdentifier;
	}

	public void setLastErrorCode(int code){
		lastErrorCode = code;
	}

	public void setLastErrorMessage(String message){
		lastErrorMessage = message;
	}

	public void setLastException(Exception ex){
		lastException = ex;
	}

	public void setLicenseIdentifier(String identifier){
		licenseIdentifier = identifier;
	}

	/**
	 * Parses the values from the passed string into values of this object (internal use only)
	 * The string is expected to be in the format as output by {@link #toString()}
	 * @param errorString
	 * @throws SanctException if parsing failed.
	 */
	public void parse(String errorString) throws SanctException {
		String errorParts[] = errorString.split(":_:");
		if(errorParts.length != 3){
			// Malformed error string
			throw new SanctException(Messages.getString("SanctLicenseUpdateError.UPDATE_ERROR_RESPONSE_NOT_PARSABLE")); //$NON-NLS-1$
		}

		lastErrorMessage = errorParts[0];
		lastErrorCode = Transformer.parseInt(errorParts[1], 0);
		licenseIdentifier = errorParts[2];
	}

	/**
	 * Calculates and returns a hash code for this object based on {@link #toString()}
	 * @return A hash code
	 */
	public int hashCode(){
		return toString().hashCode();
	}

	/**
	 * Compares this object to another LicenseUpdateErrorInfo object by comparing their {@link #toString()} values.
	 * @param other	The object to compare with this one
	 * @return true if both objects are LicenseUpdateErrorInfo objects and have the same {@link #toString()} value, otherwise false.
	 */
	public boolean equals(Object other){
		if(other == null || !(other instanceof LicenseUpdateErrorInfo)){
			return false;
		}else{
			return ((LicenseUpdateErrorInfo)other).toString().equals(toString());
		}
	}

	/**
	 * Returns the string representation of this object.
	 * The returned representation can be parsed back to a valid LicenseUpdateErrorInfo
	 * object by using the {@link #parse(String)} method.
	 * In particular, the format will be ErrorMessage:_:ErrorCode:_:LicenseIdentifier.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();

		buf.append(lastErrorMessage).append(":_:") //$NON-NLS-1$
		.append(lastErrorCode).append(":_:") //$NON-NLS-1$
		.append(licenseIdentifier);

		return buf.toString();
	}

}

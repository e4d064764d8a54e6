package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateRequestProfile;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

/**
 * Represents the unique license profile sent to the US in a license update request.
 */
public class SanctLicenseUpdateRequestProfile implements ILicenseUpdateRequestProfile {

	// The suite id of the applications product suite
	private String suiteIdentifier;
	// The locally stored update level of the application.
	private String currentUpdateLevel;
	// The last updateid retrieved for the saved license.
	private int updateId;
	// The licensing terms of the existing license file
	private int licenseType;
	// When the license was created
	private long licenseCreationTime;
	// When the existing maintenance is over.
	private long maintenanceExpiration;
	// The contact id associated with this product
	private String contactId;
	// The type of update request
	private int registrationType;
	// The type of information to return
	private int strategy;

	public String getCurrentUpdateLevel() {
		return currentUpdateLevel;
	}

	public long getLicenseCreationTime() {
		return licenseCreationTime;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public long getMaintenanceExpiration() {
		return maintenanceExpiration;
	}

	public String getSuiteIdentifier() {
		return suiteIdentifier;
	}

	public int getUpdateId() {
		return updateId;
	}

	public int getRegistrationType() {
		return registrationType;
	}

	public int getStrategy() {
		return strategy;
	}

	/**
	 * Returns the contactId.
	 * 
	 * @return String
	 */
	public String getContactId() {
		return contactId;
	}

	public void setCurrentUpdateLevel(String currentUpdateLevel) {
		this.currentUpdateLevel = currentUpdateLevel;
	}

	public void setLicenseCreationTime(long licenseCreationTime) {
		this.licenseCreationTime = licenseCreationTime;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}

	public void setMaintenanceExpiration(long maintenanceExpiration) {
		this.maintenanceExpiration = maintenanceExpiration;
	}

	public void setSuiteIdentifier(String suiteIdentifier) {
		this.suiteIdentifier = suiteIdentifier;
	}

	public void setUpdateId(int updateId) {
		this.updateId = updateId;
	}

	public void setRegistrationType(int registrationType) {
		this.registrationType = registrationType;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}

	/**
	 * Sets the contactId.
	 * 
	 * @param contactId
	 *            The contactId to set
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Reads the profile from its seven ":_:" separated fields.
	 * 
	 * @param profile
	 * @throws SanctException
	 *             when the profile does not have seven fields
	 */
	public void parse(String profile) throws SanctException {
		String[] props = profile.split(":_:"); //$NON-NLS-1$

		// String.split drops trailing empty fields, so a profile whose contact id is empty yields
		// six fields and is rejected.
		if (props.length != 7)
			throw new SanctException(
					Messages.getString("SanctLicenseUpdateRequestProfile.UPDATE_ERROR_REQUEST_NOT_PARSABLE")); //$NON-NLS-1$

		suiteIdentifier = props[0];
		currentUpdateLevel = props[1];
		// Non-numeric values in the numeric fields become 0 instead of failing the parse.
		updateId = Transformer.parseInt(props[2], 0);
		licenseType = Transformer.parseInt(props[3], 0);
		licenseCreationTime = Transformer.parseLong(props[4], 0L);
		maintenanceExpiration = Transformer.parseLong(props[5], 0L);
		contactId = props[6];
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Equality and hashing use only the suite identifier, so two profiles for the same suite
		// count as equal whatever their other fields hold.
		return suiteIdentifier.hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof SanctLicenseUpdateRequestProfile)) return false;

		SanctLicenseUpdateRequestProfile profile = (SanctLicenseUpdateRequestProfile) obj;

		if (profile.getSuiteIdentifier() == null && getSuiteIdentifier() != null) return false;

		return profile.getSuiteIdentifier().equals(getSuiteIdentifier()) ? true : false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A null contact id is replaced with "0" in the field itself, so getContactId returns "0"
		// once toString has run.
		if (contactId == null) contactId = "0"; //$NON-NLS-1$

		sb.append(suiteIdentifier).append(":_:").append(currentUpdateLevel).append(":_:").append(updateId).append(
				":_:").append(licenseType).append(":_:").append(licenseCreationTime).append(":_:").append(
				maintenanceExpiration).append(":_:").append(contactId);

		return sb.toString();
	}
}

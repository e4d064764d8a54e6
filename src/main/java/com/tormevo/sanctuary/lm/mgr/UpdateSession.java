/*
 * Converts between an UpdateSession and text holding four fields joined by ":_:". parse splits the
 * text and requires exactly four pieces, reading the second as the numeric update id. toString
 * writes the fields back in the same order, and equals and hashCode compare that text. The setters
 * change the text and therefore the hash.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateRequest;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

/**
 * An update session holding preview, update id, update level and license
 * identifier, stored as four fields joined by ":_:".
 */
public class UpdateSession implements ILicenseUpdateSession {
	private String updatePreview;
	private int updateId;
	private String updateLevel;
	private String licenseIdentifier;
	private ILicenseUpdateRequest request;

	public UpdateSession(String updatePreview, String updateLevel, int updateId, String licenseIdentifier) {
	    setFields(updatePreview, updateLevel, updateId, licenseIdentifier);
	}
	
	public UpdateSession(String value) throws SanctException {
    	parse(value);
    }
	
	private void setFields(String updatePreview, String updateLevel, int updateId, String licenseIdentifier) {
        this.updatePreview= updatePreview;
        this.updateId= updateId;
        this.updateLevel= updateLevel;
        this.licenseIdentifier= licenseIdentifier;
	}
	
	public String getUpdatePreview() {
		return updatePreview;
	}

	public String getUpdateLevel() {
		return updateLevel;
	}

	public void setUpdateLevel(String updateLevel) {
		this.updateLevel= updateLevel;
	}

	public int getUpdateId() {
		return updateId;
	}

	/**
	 * Changing the id changes toString and hashCode, so a session should not be changed while it
	 * is a key in a hashed collection.
	 */
	public void setUpdateId(int updateId) {
		this.updateId= updateId;
	}

	public String getLicenseIdentifier() {
		return licenseIdentifier;
	}

	public void parse(String value) throws SanctException {
        // split takes a regular expression, but ":_:" has no special characters and matches
        // literally. Trailing empty strings are dropped, so "a:_:1:_:b:_:" with an empty
        // identifier gives three pieces and throws.
        String[] tokens= value.split(":_:");
        if (tokens.length != 4) {
           throw new SanctException(
           		Messages.getString("SanctLicenseUpdateSession.UPDATE_ERROR_PARSING_RESPONSE"));
        }

        updatePreview= tokens[0];
        // A non-numeric id is passed to Transformer.parseInt with 0 as its default.
        updateId= Transformer.parseInt(tokens[1], 0);
        updateLevel= tokens[2];
        licenseIdentifier= tokens[3];
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof UpdateSession) {
			UpdateSession l= (UpdateSession) o;
			return l.toString().equals(toString());
		}
		return false;
	}

	/**
	 * A field that itself contains ":_:" produces more than four pieces, so its output is rejected
	 * by parse.
	 */
	public String toString() {
		StringBuffer sb= new StringBuffer();
		sb.append(updatePreview);
		sb.append(":_:");
		sb.append(updateId);
		sb.append(":_:");
		sb.append(updateLevel);
		sb.append(":_:");
		sb.append(licenseIdentifier);
		return sb.toString();
	}
}

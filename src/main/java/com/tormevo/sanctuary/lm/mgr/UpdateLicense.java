/*
 * Converts between an UpdateLicense and the text form "bits:id". parse accepts exactly two
 * colon-separated tokens and throws SanctException otherwise. toString rebuilds the text, and
 * equals and hashCode both compare that text.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateLicense;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

import java.util.StringTokenizer;

/**
 * License bits together with an update id, stored as "bits:id".
 */
public class UpdateLicense implements ILicenseUpdateLicense {
	private String licenseBits;
	private int updateId;

	/**
	 * No validation is done here, so null bits print as "null" in toString.
	 */
	public UpdateLicense(String licenseBits, int updateId) {
		this.licenseBits= licenseBits;
		this.updateId= updateId;
	}

    protected UpdateLicense(String value) throws SanctException {
    	parse(value);
    }

	public String getLicenseBits() {
		return licenseBits;
	}

	public int getUpdateId() {
		return updateId;
	}

	public void parse(String value) throws SanctException {
		// StringTokenizer skips empty tokens, so "abc::5" still gives two tokens and parses. Bits
		// that contain a colon give three tokens and are rejected.
		StringTokenizer st= new StringTokenizer(value, ":");
        int tokenCount= st.countTokens();

        if(tokenCount != 2) {
           throw new SanctException(
           		Messages.getString("SanctLicenseUpdateLicense.UPDATE_ERROR_PARSING_RESPONSE"));
        }
        String token= null;
        int index= 0;
        while (st.hasMoreTokens()) {
            token=st.nextToken();
            if (index==0) {
            	licenseBits= token;
            } else if (index==1) {
            	// A non-numeric id is passed to Transformer.parseInt with 0 as its default.
            	updateId= Transformer.parseInt(token, 0);
            }
            index++;
        }
	}

	/**
	 * Built on the same text as equals, so equal licenses hash alike.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof UpdateLicense) {
			UpdateLicense l= (UpdateLicense) o;
			return l.toString().equals(toString());
		}
		return false;
	}

	public String toString() {
		StringBuffer sb= new StringBuffer();
		sb.append(licenseBits);
		sb.append(":");
		sb.append(updateId);
		return sb.toString();
	}
}

package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.srs.v8.common.SignatureVerifier;
import com.tormevo.sanctuary.srs.v8.common.VerificationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to supply slip verification services.
 */

public class VerifiedSlip extends SignedSlip {

    /**
     * Constructor to match super.
     */
    public VerifiedSlip() {
        super();
    }

    /**
     * Constructor to create a signed slip instance from a stream.
     *
     * @param in an input stream of the slip
     */
    public VerifiedSlip(InputStream in) throws IOException {
        super(in);
    }
    
    /**
     * Constructor to create a signed slip instance from a string.
     *
     * @param readLine String representing the slip
	 *
     * @exception SlipException thrown on error
     * @exception IOException thrown on I/O failure
     */
	public VerifiedSlip(String readLine) throws IOException, SlipException {
		super(readLine);
	}

    /**
     * Verifies the signature information contained in the slip using the
     * underlying signature verifier.
     *
     * @param verifyVersion a flag specifying whether or not to 
     *                      verify the embedded signature version string
     * @return {@code true} if slip-verification succeeds
     * @exception SlipException thrown on error                      
     */
    public boolean verifySignature(boolean verifyVersion) throws SanctException {
        try {
            return SignatureVerifier.verify(this, verifyVersion);
        } catch (VerificationException ex) {
            throw new SlipException(7013);
        }
    }
    
    /**
     * Verifies the signature information contained in the slip.
     *
     * @return {@code true} if slip-verification succeeds
     * @exception SlipException thrown on error                      
     */
	public boolean verify() throws SanctException {
	    return verifySignature(false);
	}
}

/*
 * Checks the e3 signature on a slip envelope by RSA-decrypting its "e.sign3" value with one of two
 * embedded public keys and comparing the result with a block rebuilt from the envelope itself.
 * verify picks the key and builds the PublicKey. verifyWithKey decrypts, hashes the serialized
 * envelope and compares. prependDigest assembles the expected block. The envelope's map is shared
 * state: the three signature fields are set to "0" while the envelope is hashed, then restored.
 */
package com.tormevo.sanctuary.srs.v8.common;

import com.tormevo.sanctuary.util.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * SignatureVerifier validates the signature found on slips.
 */
public class SignatureVerifier {
    private static final String transformation = "RSA/ECB/PKCS1Padding";
    private static final String digestAlgorithm = "SHA1";
    /**
     * Number of trailing decrypted bytes kept as the signature; with the 20-byte SHA-1 digest the
     * expected decrypted block is 220 bytes long.
     */
    private static final int signatureLength = 200;
    /**
     * Base64 of an X.509-encoded RSA public key, used when verify is called with newKey true.
     */
    private static final String alternatePublicKey =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjCJwTgP2wnHfT3Pa"
                + "XZS0WizCPCZI4UgFVaBaxqmHygruu41O/9AjFKoGkkvhThG7gaHEB/Q6wkUBmL9l"
                + "98ibDS+VVlgVYjQUm7Iy5BkDuXvTpruqFU8K9mZ19TMucEjIMQ7y0OWccQtsFCqs"
                + "SbHpxqL8KQNy+JzEme38n+FhevvIYDJkRcfRP1d8WHk2oGcLFp40b0OTL2I2iGe4"
                + "FBUluDqZpfS8gDtxEv/U3BdfyAh3F1yAj3pzUjqLAvUH9+W+x3dCXBh9GonfRBDW"
                + "k2340RB/9HCoZ/CGuCzBqhIOBFeJcajzbx/2xE/nrqAhQ5Hom0Cn86A+ujJqlW/s"
                + "gUjMHQIDAQAB";
    /**
     * Base64 of an X.509-encoded RSA public key, used by default.
     */
    private static final String defaultPublicKey =
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAowEcYFw0I3E4QyvYBAhp"
                    + "+9UlAtoPoC4Ne7E4TtWdPKIlosynbY7tgo5BOz86HATO65r4FJepQ4o4VKG+uIgv"
                    + "4XB7lOVbp9d2TmYYU7D21dz37im3YDDCMzEu+6wl5MK6FwyLMFnSH/aZdQTEuK6G"
                    + "AW3qCqzFiWLOLQjQTolGENnYen4CiwSOzpEh2w5/HeWT5hA+KxvhoZt5yhXfT/By"
                    + "AFejHlgYjqfd6R0OeRbZNacoPfnDyMTXAPGLJQ5G/1VqFRf2fu4mgtUt9KMB5JkO"
                    + "8qFSCG1E5H2m3efOKLiHOCod4w+rk0QrmiAQSIW6QBxqaC/CuufBknZEygml/ILk"
                    + "0wIDAQAB";

    /**
     * Verifies the signature found on slips.
     * @param envelope the slip envelope to check
     * @param newKey whether to use the alternate public key
     * @return true if the signature is valid.
     * @throws VerificationException
     */
    public static boolean verify(EnvelopeStreamable envelope, boolean newKey) throws VerificationException {

        try {
            String ePublicKey = SignatureVerifier.defaultPublicKey;
            if(newKey)
            {
                ePublicKey = alternatePublicKey;
            }
            // A decoding IOException is the only failure that leaves this method as an exception,
            // through the outer catch.
            byte[] publicKeyData = Base64Codec.decode(ePublicKey);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyData);
            try
            {
                // Asks for the SunRsaSign provider by name; if that provider is absent, the
                // exception lands in the catch below.
                KeyFactory keyFactory = KeyFactory.getInstance("RSA", "SunRsaSign");
                PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
                // Any exception from this block, including a VerificationException from
                // verifyWithKey, is caught below, so key or signature failures end in a false
                // return rather than a throw.
                return verifyWithKey(envelope, publicKey);
            }
            catch(Exception ex)
            {
                //ignore
            }
        }
        catch(IOException ioe)
        {
            throw new VerificationException("Invalid signature. " + ioe.getMessage());
        }

        return false;
    }

    /**
     * Verifies the signature found on slips.
     * @param envelope the slip envelope to check
     * @return true if the signature is valid.
     * @throws VerificationException
     */
    public static boolean verify(EnvelopeStreamable envelope) throws VerificationException
    {
        return SignatureVerifier.verify(envelope, false);
    }

    private static boolean verifyWithKey(EnvelopeStreamable envelope, PublicKey publicKey) throws VerificationException {
        try {
            String messageDigest = (String)envelope.getEnvelope().get("e.sign3");

            // A missing or empty e.sign3 means the slip lacks an e3 signature; this throws rather
            // than returning false.
            if(messageDigest == null || messageDigest.equals(""))
            {
                throw new VerificationException("Slip has not been signed using e3 protocol.");
            }

            byte[] message = Base64Codec.decode(messageDigest);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decryptedMessage = cipher.doFinal(message);
            byte[] cliSignature = new byte[signatureLength];
            // Keeps the last 200 bytes of the decrypted block; a block shorter than 200 makes
            // arraycopy throw, which becomes a VerificationException below.
            System.arraycopy(decryptedMessage, decryptedMessage.length - cliSignature.length, cliSignature, 0, cliSignature.length);

            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            md.reset();

            // Saves all three signature fields and replaces them with "0", so the serialized
            // envelope that gets hashed never contains the signature values being checked.
            String sig1 = (String)envelope.getEnvelope().get("e.sign");
            String sig2 = (String)envelope.getEnvelope().get("e.sign2");
            String sig3 = (String)envelope.getEnvelope().get("e.sign3");
            envelope.getEnvelope().put("e.sign", "0");
            envelope.getEnvelope().put("e.sign2", "0");
            envelope.getEnvelope().put("e.sign3", "0");

            InputStream envelopeStream = null;
            byte[] envelopeBuf = new byte[2048];
            try{
                envelopeStream = envelope.toStream();
                // Feeds the serialized envelope into SHA-1 in chunks of up to 2048 bytes.
                while(envelopeStream.available() != 0){
                    int length = envelopeStream.read(envelopeBuf);
                    md.update(envelopeBuf, 0, length);
                }
            } finally{
                // the signature fields are put back whether or not the slip verifies
                envelope.getEnvelope().put("e.sign", sig1);
                envelope.getEnvelope().put("e.sign2", sig2);
                envelope.getEnvelope().put("e.sign3", sig3);
                if (envelopeStream != null)
                    envelopeStream.close();
            }
            // Expected block: 20-byte digest followed by the 200 kept bytes, 220 bytes in all.
            byte[] envelopeDigest = SignatureVerifier.prependDigest(md, cliSignature);

            // Because the tail of decryptedMessage was copied into the expected block, this passes
            // only when the decrypted block is 220 bytes long and its first 20 bytes equal the
            // envelope digest; a 256-byte block, for example, fails the length test and throws.
            if (envelopeDigest != null && decryptedMessage != null &&
                    envelopeDigest.length != 0 && decryptedMessage.length != 0 &&
                    envelopeDigest.length == decryptedMessage.length &&
                    Arrays.equals(envelopeDigest, decryptedMessage)){
                return true;
            }
            else
                throw new VerificationException("Invalid signature detected.");
        } catch (VerificationException e) {
            // Rethrows this method's own errors unchanged, so only other exceptions are wrapped
            // below.
            throw e;
        } catch (Exception e) {
            throw new VerificationException ("Failed to verify the signature.  "+e.getMessage());
        }
    }

    private static byte[] prependDigest(MessageDigest md, byte[] signature) {

        byte[] digest = md.digest();
        byte[] string = new byte[digest.length + signature.length];
        System.arraycopy(digest, 0, string, 0, digest.length);
        System.arraycopy(signature, 0, string, digest.length, signature.length);
        return string;
    }
}

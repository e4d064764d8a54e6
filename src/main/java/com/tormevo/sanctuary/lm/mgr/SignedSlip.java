/*
 * Reads, holds and re-serializes a license package made of an envelope of string properties plus
 * products, each carried as a standard and a custom string map. The binary form is an int
 * checksum, an int body length, then a masked UTF-8 body of line-based maps; the string
 * constructor first runs Checksum.decode and turns each char into a byte. Reading checks the
 * checksum, parses the body into fresh maps, and keeps the framed bytes in slipBytes for
 * writeSlipToFile. Writing rebuilds the body from values and the product maps, and toString wraps
 * that in Checksum.encode.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.EnvelopeStreamable;
import com.tormevo.sanctuary.srs.v8.common.PiKey;
import com.tormevo.sanctuary.srs.v8.common.SlipVerifier;
import com.tormevo.sanctuary.srs.v8.common.VerificationException;
import com.tormevo.sanctuary.util.Transformer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class SignedSlip extends StringPropertyMap implements LicensePackage, EnvelopeStreamable {
    /**
     * productsById is keyed by Integer product id, so a repeated id keeps only the last product;
     * productsByKey is keyed by PiKey(product id, sku id) and sets the order used by
     * getProductLicenses and by write.
     */
    protected TreeMap productsById = new TreeMap(), productsByKey = new TreeMap();
    /**
     * Stays null until readSlip completes, since it is assigned only after the body parses.
     */
    protected byte[] slipBytes = null;
    private String fileName;
    
    public SignedSlip() {
    }

    public SignedSlip(InputStream source) throws IOException {    
        readSlip(source);
    }

    /** 
     * Creates a SignedSlip from an encoded slip string.
     * 
     * Throws an IOException if the slip readSlip fails, and
     * a SlipException if the slip data is invalid. 
     * */
    public SignedSlip(String source) throws IOException, SlipException {
        try {
            String transDecode = Checksum.decode(source);
            // The (byte) cast keeps the low 8 bits of each char, which undoes the char widening in
            // toEncodedString.
            byte[] sourceBytes = new byte[transDecode.length()];
            for (int i = 0; i < transDecode.length(); i++)
                sourceBytes[i] = (byte) transDecode.charAt(i);
            readSlip(new ByteArrayInputStream(sourceBytes)); 
        } catch (IllegalArgumentException illegX) {
            // Decoding and index errors from the encoded string surface as SlipException code
            // 7002.
            throw new SlipException(7002);
        } catch (StringIndexOutOfBoundsException strOutX) {
            throw new SlipException(7002);
        }
    }

    public void setReferences(SignedSlip slip) {
        // Assigns references, so this slip and the source share the same maps and byte array
        // afterwards.
        productsById = slip.productsById;
        productsByKey = slip.productsByKey;
        slipBytes = slip.slipBytes;
        values = slip.values;
    }

    private void readSlip(InputStream source) throws IOException {
        DataInputStream dataSource = new DataInputStream(source);
        slipBytes = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(baos);
        
        // data format: checksum=int,size=int,data...
        int checksum = dataSource.readInt();
        int bytes = dataSource.readInt();

        // The header is echoed into baos so slipBytes reproduces the exact framing that was read.
        dataOut.writeInt(checksum);
        dataOut.writeInt(bytes);

        // Rejects a negative length or one over 1,000,000 before allocating the buffer.
        if (bytes < 0 || bytes > 1000 * 1000)
            throw new IOException(Data.CORRUPTED_FILE);

        byte[] message = new byte[bytes];
        dataSource.readFully(message);
        dataSource.close();

        // The masked bytes must be copied into baos here, before computeChecksum rewrites message
        // in place.
        dataOut.write(message);
        dataOut.close();
        // computeChecksum unmasks message while hashing the stored bytes, so readBody below
        // receives the plain UTF-8 body; this call must come before readBody.
        if (computeChecksum(message) != checksum)
            throw new IOException(Data.CORRUPTED_FILE);
        readBody(new ByteArrayInputStream(message));
        slipBytes = baos.toByteArray();
    }

    private void readBody(InputStream source) throws IOException {
        BufferedReader read = new BufferedReader(new InputStreamReader(source, "UTF-8"));
        try {
            TreeMap newEnvelope = new TreeMap();
            TreeMap prodsById = new TreeMap();
            TreeMap prodsByKey = new TreeMap();
            readEnvelope(read, newEnvelope);
            // After the envelope comes a line with the product count, then two maps per product.
            int pcount = Integer.parseInt(read.readLine());
            for (int i = 0; i < pcount; i++) {
                OrderedProductInfo p = readProductInfo(read);               
                p.setOwnerPackage(this);
                prodsById.put(new Integer(p.getProductId()), p);
                prodsByKey.put(new PiKey(p.getProductId(), p.getSkuId()), p);
            }
            // Fields are replaced only after the whole body parses; any exception, such as a bad
            // number or a null line at end of input, becomes CORRUPTED_FILE and leaves the old
            // contents.
            values = newEnvelope;
            productsById = prodsById;
            productsByKey = prodsByKey;
            
        } catch (Exception x) {
            throw new IOException(Data.CORRUPTED_FILE);
        }
    }

    /**
     * Only for the two owner-name keys and licensed.company is the value replaced by
     * Checksum.decodeValue, and only when that result is non-empty; otherwise the stored text is
     * kept as is.
     */
    private String normalizeEnvelopeValue(String key, String value) {
		if (value != null) {
			if (value.length() > 0) {
				if (key.equals("e.first") || key.equals("e.last") || key.equals("licensed.company")) {
					String decodedValue = Checksum.decodeValue(value);
					if (decodedValue != null && decodedValue.length() > 0) {
						value = decodedValue;
					}
				}
			}
		}
		return value;
	}
    
    private void readEnvelope(BufferedReader read, TreeMap map) throws IOException {
        // Map layout is a count line followed by key and value lines, e.g. "2\na\nx\nb\ny\n"
        // yields a=x and b=y.
        int envVars = Integer.parseInt(read.readLine());
        String key, value;
        for (int i = 0; i < envVars; i++) {
            key = read.readLine();
            value = normalizeEnvelopeValue(key, read.readLine());
            map.put(key, value);
        }
    }
    
    private OrderedProductInfo readProductInfo(BufferedReader read) throws IOException {
        TreeMap stdProps = new TreeMap();
        TreeMap customProps = new TreeMap();        
        readEnvelope(read, stdProps);
        readEnvelope(read, customProps);
        OrderedProductInfo info = new OrderedProductInfo(stdProps, customProps);  
        return info;
    }

    public boolean verify() throws SanctException {
        // A failed signature check is reported as SlipException 7013.
        try { return SlipVerifier.verifySignature(this); } 
        catch (VerificationException badSig)
        { throw new SlipException(7013); }
    }
    
    protected static final int CHECKSUM_SEED = -403099198;

    private static int computeChecksum(byte[] message) {
        int initialChecksum = CHECKSUM_SEED;
        final int step = 8;
        for (int i = 0; i < message.length; i++) { 
            // Takes the top byte of the running state (bits 24 to 31) as the 0..255 mask for this
            // byte.
            int orValue = 0xff & initialChecksum >> (3 * step);            
            byte leadChar = message[i];
            message[i] ^= orValue;
            // The state absorbs the stored (masked) byte, matching computeChecksumInPlace, which
            // absorbs the byte after masking.
            initialChecksum = initialChecksum ^ leadChar;
            initialChecksum ^= initialChecksum << step;
            initialChecksum ^= initialChecksum << (2 * step);
            initialChecksum ^= initialChecksum << (3 * step);
        }
        return initialChecksum;
    }

    public Iterator getEnvelopeProperties() {
    	return values.keySet().iterator();
    }
    
    public String getEnvelopeValue(String key) {
    	return get(key);
    }

    private int getEnvelopeInt(String key) {
	    return Transformer.parseInt(get(key));
    }

    public String getOwnerFirstName() { 
    	return get("e.first"); 
    }
    
    public String getOwnerLastName() { 
    	return get("e.last"); 
    }
    
    public String getLicensedCompany() { 
    	return get("licensed.company"); 
    }
    
    public String getSerialNumber() { 
    	return get("licensed.serialno"); 
    }
    
    public long getSessionLock() {
        return getEnvelopeInt("nodelock.session");
    }
    
    public boolean isSessionLocked() { 
    	long sessionLock = getSessionLock();
    	// Both 0 and -1 mean no session lock.
    	return sessionLock != 0 && sessionLock != -1;
    }

    public long getNodeLock() {
        return getEnvelopeInt("nodelock.node");
    }
    
    public boolean isNodeLocked() {
    	long nodeLock = getNodeLock();
    	return nodeLock != 0 && nodeLock != -1;
    }

    public boolean isImportable() {
    	int v = getEnvelopeInt("import.allowed");
    	return v > 0 ? true : false;
    }

	public boolean isExportable() {
		// Exportable needs the envelope flag and every product to be exportable; with no products
		// only the flag counts.
		boolean val = getEnvelopeInt("export.allowed") > 0;
		if (val) {
			Product[] prods = getProductLicenses();
			if(prods != null) {
				for(int i = 0; i < prods.length; i++) val &= prods[i].isExportable();
			}
		}
		return val;
	}
	
	public boolean isSilentImport() {
		int v = getEnvelopeInt("import.silent");
		return v > 0 ? true : false;
	}

    public String getPackageTitle() { 
    	return get("e.pkg"); 
    }
    
    public Product[] getProductLicenses() { 
    	Collection values = productsByKey.values();
    	// Order follows the PiKey keys, not the order products were read.
    	return (Product[]) values.toArray(new OrderedProductInfo[values.size()]); 
    }
    
    public OrderedProductInfo[] getProductLicenseImpls() { 
    	Collection values = productsByKey.values();
    	return (OrderedProductInfo[]) values.toArray(new OrderedProductInfo[values.size()]); 
    }

    private OrderedProductInfo[] getProductInfosById() { 
    	Collection values = productsById.values();
    	return (OrderedProductInfo[]) values.toArray(new OrderedProductInfo[values.size()]); 
    }

    private InputStream toProductStream(OrderedProductInfo[] prods) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeProducts(baos, prods);
        baos.close();
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public String toString() {
    	return toEncodedString();
    }
    
    protected String toEncodedString() {
        try {
            ByteArrayInputStream streamEncoded = (ByteArrayInputStream) toStream(true);
            // available() on a ByteArrayInputStream is the full remaining count, so the single
            // read takes every byte.
            byte[] encodedBytes = new byte[streamEncoded.available()];
            streamEncoded.read(encodedBytes);
            int lenEncoded = encodedBytes.length;
            char[] chars = new char[lenEncoded];
            // Negative bytes become chars 0xFF80 to 0xFFFF; the string constructor's byte cast
            // restores them.
            for (int i = 0; i < lenEncoded; i++)
                chars[i] = (char) encodedBytes[i];
            String encoded = new String(chars);
            String transEncoded = Checksum.encode(encoded);
            return transEncoded;
        } catch (Exception illback) {
        }
        // Any failure while encoding yields null instead of an exception.
        return null;
    }
    
    public InputStream toStream(boolean useChecksum) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(baos, useChecksum);
        baos.close();
        return new ByteArrayInputStream(baos.toByteArray());
    }
    
    protected static int computeChecksumInPlace(byte[] message) {
        int initialChecksum = CHECKSUM_SEED;
        final int step = 8;
        for (int i = 0; i < message.length; i++) { 
            // Masks the plain byte first, then the state absorbs the masked result, so reading
            // with computeChecksum reproduces the same checksum.
            message[i] ^= 0xff & initialChecksum >> (3 * step);            
            initialChecksum ^= message[i];
            initialChecksum ^= initialChecksum << step;
            initialChecksum ^= initialChecksum << (2 * step);
            initialChecksum ^= initialChecksum << (3 * step);
        }
        return initialChecksum;
    }

    public void write(OutputStream baos, boolean useChecksum) throws IOException {
    	write(baos, useChecksum, true);
    }
    
    /**
     * With closeStream false the caller's stream stays open, for writing more after the slip.
     */
    public void write(OutputStream baos, boolean useChecksum, boolean closeStream) throws IOException {
        DataOutputStream dataOut = new DataOutputStream(baos);
        
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        writeBody(bodyStream);
        bodyStream.close();
        byte[] body = bodyStream.toByteArray();

        // Without the checksum the body is written unmasked and the output starts with the length,
        // which is not the framing readSlip expects.
        if (useChecksum)
            dataOut.writeInt(computeChecksumInPlace(body));
        dataOut.writeInt(body.length);
        dataOut.write(body);
        if(closeStream) dataOut.close();
    }

    private void writeBody(OutputStream baos) throws IOException {
    	BufferedWriter bodyOut = new BufferedWriter(new OutputStreamWriter(baos, "UTF-8"));
        OrderedProductInfo p[] = getProductLicenseImpls();
        // Body order mirrors readBody: envelope map, product count, then each product's two maps.
        writeMap(bodyOut, values);
        bodyOut.write(Integer.toString(p.length));
        bodyOut.write('\n');
        for (int i = 0; i < p.length; i++)
            writeProductInfo(bodyOut, p[i]);
        bodyOut.close();
    }

    /**
     * Writes the signed SLIP to a file
     * @throws SlipException
     */
	public void writeSlipToFile(File path) throws SlipException {
         try {
			FileOutputStream fos = new FileOutputStream(path);
			// Writes the bytes captured by readSlip, not a fresh serialization, so envelope or
			// product changes made since reading are not included.
			fos.write(slipBytes);
			fos.close();
		 } catch (Exception x) {
            throw new SlipException(7028, path.getName());
		}
	}    
    
    /**
     * Frames as length plus an unmasked body, with no checksum field.
     */
    private void writeProducts(OutputStream baos, OrderedProductInfo prods[]) throws IOException {
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        writeProductList(bodyStream, prods);
        bodyStream.close();
        DataOutputStream dataOut = new DataOutputStream(baos);
        byte[] body = bodyStream.toByteArray();
        dataOut.writeInt(body.length);
        dataOut.write(body);
        dataOut.close();
    }

    private void writeProductList(OutputStream baos, OrderedProductInfo p[]) throws IOException {
    	BufferedWriter bodyOut = new BufferedWriter(new OutputStreamWriter(baos, "UTF-8"));
        writeMap(bodyOut, values);
        bodyOut.write(Integer.toString(p.length));
        bodyOut.write('\n');
        for (int i = 0; i < p.length; i++)
            writeProductInfo(bodyOut, p[i]);
        bodyOut.close();
    }

    private void writeMap(BufferedWriter bodyOut, TreeMap map) throws IOException {
        bodyOut.write(Integer.toString(map.size()));
        bodyOut.write('\n');
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = (String) map.get(key);
            // A key or value containing a newline would shift the reader's key and value pairing.
            bodyOut.write(key);
            bodyOut.write('\n');
            bodyOut.write(value);
            bodyOut.write('\n');
        }
    }

    private void writeProductInfo(BufferedWriter bodyOut, OrderedProductInfo info) throws IOException {
        writeMap(bodyOut, info.getStandardMap());
        writeMap(bodyOut, info.getCustomMap());
    }

    public TreeMap getEnvelope() {
        return values;
    }

    public InputStream toStream() throws IOException {
        // Products are ordered by PiKey here and by product id in toLegacyStream; the id map holds
        // one product per id.
        return toProductStream(getProductLicenseImpls());
    }

    public InputStream toLegacyStream() throws IOException {
        return toProductStream(getProductInfosById());
    }
    
    public boolean isAddOn() {
    	// Reads the same export.allowed key as isExportable, without the per-product check.
    	return getEnvelopeInt("export.allowed") > 0;
    }
    
    public boolean equals(Object o) {
    	if (this == o)
    		return true;
    	else if (!(o instanceof SignedSlip))
    		return false;

    	SignedSlip otherSlip = (SignedSlip) o;
    	// Equality uses only the first product's random key, compared case-insensitively, so both
    	// slips need at least one product.
    	return otherSlip.getProductLicenses()[0].getRandomKey()
    			.equalsIgnoreCase(getProductLicenses()[0].getRandomKey());
    }

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}

package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.srs.v8.common.Checksum;
import com.tormevo.sanctuary.srs.v8.common.PiKey;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * License data made of deployment-level key/value pairs, held in the inherited values table, plus
 * product entries keyed by a PiKey of product id and SKU.
 */
public class LicenseFile extends ValueTable
{

	/** Product entries keyed by product id and SKU */
	protected HashMap entries; // product settings

	/**
	 * Holds the checksum and length header followed by the data bytes in their masked form, as
	 * read; openStream hands these out only when export is allowed.
	 */
	protected byte[] rawData; // used for export

	/*
	 * ----- seed for checksum -----
	 */
	protected static final int checksumSeed = 0xE7F931C2;

//---------------------------------- constants ------------------------------

	static public final String licensedPerson = "licensed.person"; //$NON-NLS-1$

	static public final String licensedCompany = "licensed.company"; //$NON-NLS-1$

	static public final String licensedSerialNo = "licensed.serialno"; //$NON-NLS-1$

	static public final String nodelockSession = "nodelock.session"; //$NON-NLS-1$

	static public final String nodelockPhysical = "nodelock.physical"; //$NON-NLS-1$

	static public final String importSilent = "import.silent"; //$NON-NLS-1$

	static public final String importAllowed = "import.allowed"; //$NON-NLS-1$

	static public final String exportAllowed = "export.allowed"; //$NON-NLS-1$

	static public final String constraintMaxInstalls = "constraint.maxinstalls"; //$NON-NLS-1$

	static public final String constraintUsers = "constraint.users"; //$NON-NLS-1$

	public LicenseFile()
	{
		super();
		entries = new HashMap();
		rawData = null;
	}

//---- LicenseFile(InputStream) ------------------------------------------

	/** load license data from a stream */
	public LicenseFile(InputStream is) throws IOException
	{
		super();
		entries = new HashMap();
		rawData = null;
		load(is);
	}

	public LicenseFile(String licenseTxt) throws IOException, SlipException
	{
		super();
		// IllegalArgumentException and StringIndexOutOfBoundsException from decoding or loading
		// become CORRUPTED_LICENSE; an IOException from load passes through unchanged.
		try
		{
			// Each decoded char is cut to its low 8 bits when copied into the byte array, so chars
			// above 0xFF lose their high bits.
			String result = Checksum.decode(licenseTxt);
	
			byte[] bytes = new byte[result.length()];
	
			for (int i = 0; i < result.length(); i++)
			{
				bytes[i] = (byte) result.charAt(i);
			}
	
			entries = new HashMap();
			rawData = null;
	
			InputStream stream = new ByteArrayInputStream(bytes);
	
			load(stream);
		}
		catch (IllegalArgumentException e)
		{
			throw new SlipException(SlipException.CORRUPTED_LICENSE);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			throw new SlipException(SlipException.CORRUPTED_LICENSE);
		}
	}

	/**
	 * Assigns references rather than copying, so both objects share the same tables and byte array
	 * afterwards.
	 */
	public void copyFrom(LicenseFile license)
	{
		super.values = license.values;
		this.entries = license.entries;
		this.rawData = license.rawData;
	}

	// ---- load(InputStream) ----------------------------------------------

	/** loads license data from a stream, verifies the checksum */
	private void load(InputStream inputStream) throws IOException
	{

		// Layout is an int checksum, an int length (both big-endian), then length masked data
		// bytes.
		DataInputStream dis = new DataInputStream(inputStream);
		rawData = null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);

		int checksum = dis.readInt(); // read checksum
		int length = dis.readInt(); // read data size

		dos.writeInt(checksum);
		dos.writeInt(length);

		// Rejects lengths over 1,000,000 before the buffer is allocated.
		if (length > 1000000) /* more than 1MB = impossible */
			throw new IOException(Data.CORRUPTED_FILE);

		byte[] data = new byte[length];
		dis.readFully(data); // read license data

		// Closing the wrapper also closes the caller's stream.
		dis.close();

		// The copy has to come before checksum(), because checksum() unmasks data in place;
		// rawData keeps the masked bytes so load can read them again.
		dos.write(data);
		dos.close();

		if (checksum(data) != checksum)
			// corrupted
			throw new IOException(Data.CORRUPTED_FILE);

		ByteArrayInputStream is = new ByteArrayInputStream(data);

		loadEntries(is); // load all product keys

		// Set only after parsing succeeds; on any failure rawData stays null from the reset above.
		rawData = os.toByteArray(); // save all contents for later export
	}

	/**
	 * Expected layout is the deployment pairs, a line with the entry count, then two pair blocks
	 * per entry. The tables are replaced only after everything is read, so a failed read leaves
	 * the earlier values and entries in place. Any exception, including a missing count line,
	 * becomes CORRUPTED_FILE.
	 */
	private void loadEntries(InputStream is) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		try
		{
			Hashtable table = new Hashtable();
			HashMap map = new HashMap();

			readPairs(reader, table); // read high-level table
			int entries = Integer.parseInt(reader.readLine());
			for (int i = 0; i < entries; i++)
			{
				// read all product keys
				LicenseProperties ls = readEntry(reader);
				// When two entries share a product id and SKU, the later one replaces the earlier.
				map.put(new PiKey(ls.getProductId(), ls.getProductSku()), ls);
			}
			values = table;
			this.entries = map;
		}
		catch (Exception e) /* read failed */
		{
			throw new IOException(Data.CORRUPTED_FILE);
		}
	}

	/** reads a the next set of key-value entries from a reader */
	private void readPairs(BufferedReader reader, Hashtable table) throws IOException
	{
		// A count line comes first, then a key line and a value line for each pair. A duplicate
		// key keeps the last value. Running out of lines gives null, which Hashtable rejects with
		// an exception.
		int size = Integer.parseInt(reader.readLine()); // count of key-value
														// pairs
		for (int i = 0; i < size; i++)
			table.put(reader.readLine(), reader.readLine());
	}

	/** reads a the next product key entry from a reader */
	private LicenseProperties readEntry(BufferedReader reader) throws IOException
	{
		Hashtable table = new Hashtable();
		Hashtable entry = new Hashtable();
		readPairs(reader, table); // read key values
		readPairs(reader, entry); // read key settings
		return new LicenseProperties(table, entry);
	}

	/** calculates the checksum, unmasking the data in place */
	private static int checksum(byte[] data)
	{
		int sum = checksumSeed;

		for (int i = 0; i < data.length; i++)
		{
			byte b = data[i];
			data[i] ^= (sum >> 24) & 0xFF;
			sum ^= b;
			sum ^= sum << 8;
			sum ^= sum << 16;
			sum ^= sum << 24;
		}
		return sum;
	}

	// ------------------- accessor functions and helpers -------------------

	// get all deployment keys
	public Enumeration getKeys()
	{
		return values.keys();
	}

	// get a deployment key value by name
	public String getString(String key)
	{
		return getValue(key);
	}

	// get int value, or -1 if it is not a number
	private int getIntValue(String key)
	{
		String value = getValue(key);
		try
		{
			return new Integer(value).intValue();
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	// get value for licensed.person key
	public String getLicensedPerson()
	{
		return getValue(licensedPerson);
	}

	// get value for company field
	public String getLicensedCompany()
	{
		return getValue(licensedCompany);
	}

	// get value for serial number field
	String getLicensedSerialNo()
	{
		return getValue(licensedSerialNo);
	}

	public long getNodelockSession()
	{
		return getIntValue(nodelockSession);
	}

	/**
	 * Both 0 and -1 mean no session lock, so a missing or non-numeric value counts as absent.
	 */
	public boolean hasNodelockSession()
	{
		long s = getNodelockSession();
		return s != 0 && s != -1;
	}

	/** returns value for nodelock.physical key */
	public long getNodelockPhysical()
	{
		return getIntValue(nodelockPhysical);
	}

	/** returns true if physical nodelock key is present */
	public boolean hasNodelockPhysical()
	{
		long s = getNodelockPhysical();
		return s != 0 && s != -1;
	}

	/** true if import is allowed */
	public boolean isImportAllowed()
	{
		return getIntValue(importAllowed) > 0;
	}

	/** true if export is allowed */
	public boolean isExportAllowed()
	{

		// Export needs the flag above zero and every product entry exportable; with no entries,
		// only the flag counts.
		boolean isAllowed = getIntValue(exportAllowed) > 0;

		if (isAllowed)
		{
			final LicenseProperties[] entries = getEntries();

			if (entries != null)
				for (int index = 0; index < entries.length; index++)
					isAllowed &= entries[index].isExportable();
		}

		return isAllowed;
	}

	/** true if imported will be silent */
	public boolean isImportSilent()
	{
		return getIntValue(importSilent) > 0;
	}

	/** gets an array with entries */
	public LicenseProperties[] getEntries()
	{
		Collection c = entries.values();
		return (LicenseProperties[]) c.toArray(new LicenseProperties[c.size()]);
	}

	/**
	 * Returns null instead of throwing when export is not allowed; otherwise streams the header
	 * and masked bytes.
	 */
	public InputStream openStream() throws IOException
	{
		if (isExportAllowed())
			return new ByteArrayInputStream(rawData);
		else
			return null;
	}

	@Override
	public String toString()
	{
		return null;
	}
}

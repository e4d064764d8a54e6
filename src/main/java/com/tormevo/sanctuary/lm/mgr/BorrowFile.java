package com.tormevo.sanctuary.lm.mgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The lease ("borrow") file of a network product: the product's first and
 * last use, and who holds its license, for how long.
 */
public class BorrowFile
{
	private final File file;

	private final Properties values = new Properties();

	public BorrowFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/** Reads the file; a file that does not exist yet leaves the lease empty. */
	public void load() throws IOException
	{
		values.clear();
		if (file.exists())
		{
			InputStream in = new FileInputStream(file);
			try
			{
				values.load(in);
			}
			finally
			{
				in.close();
			}
		}
	}

	public void store() throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			values.store(out, null);
		}
		finally
		{
			out.close();
		}
	}

	private long getLong(String key)
	{
		try
		{
			return Long.parseLong(values.getProperty(key, "0"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** Stores the product's first use. */
	public void setExpirationTime(long value)
	{
		values.setProperty("firstused", Long.toString(value));
	}

	public long getExpirationTime()
	{
		return getLong("firstused");
	}

	/** Stores the product's last use. */
	public void setSecretKey(long value)
	{
		values.setProperty("lastused", Long.toString(value));
	}

	public long getSecretKey()
	{
		return getLong("lastused");
	}

	public void setUserName(String userName)
	{
		values.setProperty("user", userName == null ? "" : userName);
	}

	/** Stores the id of the license held. */
	public void setLicenseId(long licenseId)
	{
		values.setProperty("licenseid", Long.toString(licenseId));
	}

	/** Stores the borrowing type. */
	public void setBorrowingType(int borrowingType)
	{
		values.setProperty("borrowtype", Integer.toString(borrowingType));
	}

	public void setBorrowDuration(long duration)
	{
		values.setProperty("duration", Long.toString(duration));
	}

	public long getBorrowDuration()
	{
		return getLong("duration");
	}
}

package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.srs.v8.common.PiKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.TreeMap;

/**
 * Makes slips and serials for the tests, in the formats the code reads. A slip
 * made here carries no valid signature.
 */
public class TestSlips
{
	/** A one-product slip for the serial, product id and SKU id. */
	public static SignedSlip slip(String serial, int productId, int skuId)
	{
		SignedSlip slip = new SignedSlip();
		slip.put("licensed.serialno", serial);
		slip.put("e.sign3", "AAAA");
		TreeMap standard = new TreeMap();
		standard.put("product", "Product " + productId);
		standard.put("productid", Integer.toString(productId));
		standard.put("productsku", Integer.toString(skuId));
		standard.put("serialno", serial);
		standard.put("rndkey", "rk" + productId + "x" + skuId);
		standard.put("termtype", "0");
		standard.put("active", "T");
		OrderedProductInfo product = new OrderedProductInfo(standard, new TreeMap());
		slip.productsByKey.put(new PiKey(productId, skuId), product);
		return slip;
	}

	public static byte[] bytes(SignedSlip slip) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		slip.write(out, true);
		return out.toByteArray();
	}

	public static File file(File dir, String name, byte[] data) throws IOException
	{
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** A serial that passes the serial checksum. */
	public static String validSerial()
	{
		return validSerial(0);
	}

	/** The n-th of a fixed sequence of serials that pass the serial checksum. */
	public static String validSerial(int n)
	{
		final String alphabet = "ABC2DE34FGHJKLM5NPQRST6U7VWX8YZ9";
		Random random = new Random(7);
		while (true)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 20; i++)
			{
				sb.append(alphabet.charAt(random.nextInt(32)));
			}
			String serial = sb.substring(0, 4) + "-" + sb.substring(4, 10) + "-" + sb.substring(10, 16) + "-"
					+ sb.substring(16);
			try
			{
				new Serial(serial);
				if (n-- == 0)
				{
					return serial;
				}
			}
			catch (RuntimeException invalid)
			{
				// try the next one
			}
		}
	}
}

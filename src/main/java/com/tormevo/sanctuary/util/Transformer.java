/*
 * Converts strings to numbers or booleans, returning -1 (false for booleans) when the input is
 * null or does not parse; the two-argument overloads tell a real -1 from a failure by looking at
 * the input text.
 */
package com.tormevo.sanctuary.util;

/** Will be used to transform data of one type into another **/
public class Transformer {

	public static double parseDouble(String str) {
		double value = -1.0;
		try {
			if (str != null)
				value = Double.parseDouble(str);
		} catch (NumberFormatException e) {			
		}
		return value;
	}

	public static long parseLong(String str) {
		long value = -1;
		try {
			if (str != null)
				value = Long.parseLong(str);
		} catch (NumberFormatException e) {			
		}
		return value;
	}
	
	public static int parseInt(String str) {
		int value = -1;
		try {
			// Unlike the double and long parsers, this one screens out the empty string; either
			// way the result is -1.
			if (str != null  && !"".equals(str))
				value = Integer.parseInt(str);
		} catch (NumberFormatException e) {			
		}
		return value;
	}
	
	public static boolean parseBool(String str) {
		boolean value = false;
		
		if (str != null)
			value = Boolean.parseBoolean(str);				
		
		return value;
	}

	public static double parseDouble(String str, double defaultValue) {
		double value = parseDouble(str);
		// Only the exact texts "-1" and "-1.0" count as a real -1; "-1.00" parses to -1.0 yet
		// returns defaultValue.
		if (value != -1.0 || "-1".equals(str) || "-1.0".equals(str))
			return value;
		else
			return defaultValue;
	}

	public static long parseLong(String str, long defaultValue) {
		long value = parseLong(str);
		if (value != -1.0 || "-1".equals(str))
			return value;
		else
			return defaultValue;
	}	

	public static int parseInt(String str, int defaultValue) {
		int value = parseInt(str);
		if (value != -1 || "-1".equals(str))
			return value;
		else
			return defaultValue;
	}

	public static int safeLongToInt(final long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			// Out-of-range values map to -1, the same result as a genuine -1 input.
			return -1;
		}
		return (int) l;
	}
}

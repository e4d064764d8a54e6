package com.tormevo.sanctuary.util;

/** Will be used to transform data of one type into another **/
public class Transformer {

	public static double parseDouble(String str) {
		double _tmp = -1.0;
		try {
			if (str != null)
				_tmp = Double.parseDouble(str);
		} catch (NumberFormatException e) {			
		}
		return _tmp;
	}

	public static long parseLong(String str) {
		long _tmp = -1;
		try {
			if (str != null)
				_tmp = Long.parseLong(str);
		} catch (NumberFormatException e) {			
		}
		return _tmp;
	}
	
	public static int parseInt(String str) {
		int _tmp = -1;
		try {
			if (str != null  && !"".equals(str))
				_tmp = Integer.parseInt(str);
		} catch (NumberFormatException e) {			
		}
		return _tmp;
	}
	
	public static boolean parseBool(String str) {
		boolean _tmp = false;
		
		if (str != null)
			_tmp = Boolean.valueOf(str);				
		
		return _tmp;
	}

	public static double parseDouble(String str, double dVal) {
		double _tmp = parseDouble(str);
		if (_tmp != -1.0 || "-1".equals(str) || "-1.0".equals(str))
			return _tmp;
		else
			return dVal;
	}

	public static long parseLong(String str, long dVal) {
		long _tmp = parseLong(str);
		if (_tmp != -1.0 || "-1".equals(str))
			return _tmp;
		else
			return dVal;
	}	

	public static int parseInt(String str, int iVal) {
		int _tmp = parseInt(str);
		if (_tmp != -1 || "-1".equals(str))
			return _tmp;
		else
			return iVal;
	}

	public static int safeLongToInt(final long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) l;
	}
}

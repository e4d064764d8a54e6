package com.tormevo.sanctuary.lm.mgr;

import java.util.Hashtable;

/**
 * A table of string values by key.
 */
public class ValueTable
{
	protected Hashtable values = new Hashtable();

	public ValueTable()
	{
	}

	public String getValue(String key)
	{
		return (String) values.get(key);
	}
}

package com.tormevo.sanctuary.util;

/**
 * A mutable int usable as a map key: equal keys hold equal values.
 */
public class IntKey
{
	private int value;

	public IntKey()
	{
	}

	public IntKey(int value)
	{
		this.value = value;
	}

	public IntKey set(int value)
	{
		this.value = value;
		return this;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IntKey && ((IntKey) other).value == value;
	}

	@Override
	public int hashCode()
	{
		return value;
	}
}

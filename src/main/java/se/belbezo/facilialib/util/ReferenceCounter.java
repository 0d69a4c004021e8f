/*
 * Keeps an int count starting at zero; increment and decrement change it by one and return the new
 * value.
 */
package se.belbezo.facilialib.util;

/**
 * A mutable count of references.
 */
public class ReferenceCounter
{
	private int count;

	public int increment()
	{
		return ++count;
	}

	public int decrement()
	{
		return --count;
	}

	public int getCount()
	{
		return count;
	}

	@Override
	public String toString()
	{
		return String.valueOf(count);
	}
}

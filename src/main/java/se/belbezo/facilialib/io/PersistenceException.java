/*
 * A checked exception for failed reading or writing of objects, built from a message, a cause, or
 * both.
 */
package se.belbezo.facilialib.io;

/**
 * Reading or writing an object failed.
 */
public class PersistenceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message)
	{
		super(message);
	}

	public PersistenceException(Throwable cause)
	{
		super(cause);
	}

	public PersistenceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

package se.belbezo.facilialib.util;

/**
 * Thrown by an operation that a class does not support.
 */
public class NotImplementedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NotImplementedException()
	{
		super();
	}

	public NotImplementedException(String message)
	{
		super(message);
	}
}

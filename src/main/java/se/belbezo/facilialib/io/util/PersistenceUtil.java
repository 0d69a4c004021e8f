package se.belbezo.facilialib.io.util;

/**
 * Base of the applications' static persistence helpers; it holds no helpers of its own.
 */
public class PersistenceUtil
{
	protected PersistenceUtil()
	{
	}
}

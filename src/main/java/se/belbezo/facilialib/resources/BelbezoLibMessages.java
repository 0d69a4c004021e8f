package se.belbezo.facilialib.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts of the library, from the bundle belbezolibmessages next to this class.
 */
public class BelbezoLibMessages
{
	private static final String BUNDLE_NAME = "se.belbezo.facilialib.resources.belbezolibmessages"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE;

	private BelbezoLibMessages()
	{
	}

	/**
	 * The localized text for key, or the key wrapped in '!' when the bundle has no such key.
	 */
	public static String getString(String key)
	{
		if (RESOURCE_BUNDLE == null)
		{
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
		}
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}

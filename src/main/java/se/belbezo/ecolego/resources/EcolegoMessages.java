/*
 * Looks up user-visible message strings by key in the messages resource bundle for the default
 * locale.
 */
package se.belbezo.ecolego.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EcolegoMessages
{
  private static final String BUNDLE_NAME = "se.belbezo.ecolego.resources.messages"; //$NON-NLS-1$

  private static ResourceBundle RESOURCE_BUNDLE;

  private EcolegoMessages()
  {
  }

  public static String getString(String key)
  {
    // The bundle is loaded on the first call and kept in the static field. This load sits outside
    // the try, so a missing bundle throws MissingResourceException to the caller.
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
      // A missing key yields the key wrapped in exclamation marks; for example, "save" becomes
      // "!save!".
      return '!' + key + '!';
    }
  }
}

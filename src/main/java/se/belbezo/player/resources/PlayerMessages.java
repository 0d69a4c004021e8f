/*
 * Looks up texts by key in a resource bundle that is loaded on the first call and kept in a static
 * field.
 */
package se.belbezo.player.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts of the player, read from the bundle se.belbezo.player.resources.messages.
 */
public class PlayerMessages
{
  private static final String BUNDLE_NAME = "se.belbezo.player.resources.messages"; //$NON-NLS-1$

  private static ResourceBundle RESOURCE_BUNDLE;

  private PlayerMessages()
  {
  }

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
      // A missing key comes back in marks, so "title" gives "!title!", instead of throwing.
      return '!' + key + '!';
    }
  }
}

/*
 * Russian-locale overrides of the web-help defaults: four wiki keys are redefined, and every other
 * key falls through to the main defaults bundle set as parent.
 */
package se.belbezo.ecolego.resources;

import java.io.File;
import java.util.ListResourceBundle;

import se.belbezo.facilialib.resources.Resources;

public class DefaultsBundle_ru extends ListResourceBundle
{
  public DefaultsBundle_ru()
  {
    // The parent is this package's DefaultsBundle, which itself chains to the library defaults,
    // giving three lookup levels.
    setParent(new DefaultsBundle());
  }

  /**
   * Here "wiki.url.local" resolves against the application directory, not the lib directory that
   * the parent uses.
   */
  private final Object[][] contents = 
  {
    { "wiki.url.internal", "http://10.0.0.60:2504/ecolegorussian/show/"},
    { "wiki.url.external", "http://intranet.example:2504/ecolegorussian/show/"},
    { "wiki.url.local", new File(Resources.getApplicationDir(), "lib/en/help/").toURI().toString()},
    { "wiki.bundle", "se.belbezo.ecolego.resources.help.wiki"},
    
  };

  @Override
  public Object[][] getContents()
  {
    return contents;
  }
  
  public static void main(String[] args)
  {
    DefaultsBundle_ru bundle = new DefaultsBundle_ru();
    
    for (Object[] o : bundle.getContents())
    {
      System.out.println(o[0] + " " + o[1]);
    }
  }
}

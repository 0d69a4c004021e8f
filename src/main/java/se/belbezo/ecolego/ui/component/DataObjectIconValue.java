package se.belbezo.ecolego.ui.component;

import javax.swing.Icon;

import org.jdesktop.swingx.renderer.IconValue;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

/**
 * IconValue which returns the icon of a dataobject.
 */
public class DataObjectIconValue
    implements IconValue {

  /**
   * Creates a new DataObjectIconValue.
   */
  public DataObjectIconValue() {
    super();
  }

  /**
   * Gets the icon of the given value.
   *
   * @param value The given value.
   * @return The icon for the class of the value, or null if there is none or it cannot be loaded.
   */
  public Icon getIcon(Object value) {
    // Null values get no icon.
    if (value != null) {
      Class<?> clazz = value.getClass();
      // The icon is looked up by the value's runtime class.
      String text = DataObjectFactory.getExpandedTreeIcon(clazz);
      if (!StringUtil.isEmpty(text)) {
        // Any failure while loading the icon yields no icon instead of propagating the exception.
        try {
          return Resources.getImageIcon(text);
        } catch (Exception e) {
          return null;
        }
      }
    }
    return null;
  }

}

/*
 * Converts values to display text for SwingX renderers: data objects use
 * RendererUtil.getDisplayName with the flag false, other objects their toString, and null stays
 * null. The static method lets code outside renderers apply the same rule.
 */
package se.belbezo.ecolego.ui.component;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;

public class DataObjectStringValue implements StringValue {

    @Override
    public String getString(Object object) {
        return getDataObjectString(object);
    }

    public static String getDataObjectString(Object object) {
        if (object instanceof IDataObject) {
            IDataObject d = (IDataObject) object;
            return RendererUtil.getDisplayName(d, false);
        } else if (object != null) {
            return object.toString();
        } else {
            return null;
        }
    }
}

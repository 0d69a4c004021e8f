/*
 * Renders table cells as the value's toString text, with null shown as an empty string.
 */
package se.belbezo.ecolego.ui.component;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class NameTextTableCellRenderer extends DefaultTableRenderer {
    
    public NameTextTableCellRenderer() {
        super(new StringValue() {

            @Override
            public String getString(Object value) {
                if (value != null)
                    return value.toString();
                else
                    return "";
            }
        });
    }
}

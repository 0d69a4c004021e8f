/*
 * Renders a cell holding a ValidationResult as multi-line text, with one formatted message per
 * line in the result's order and no newline after the last. A null or empty result shows as an
 * empty string. Cell values must be a ValidationResult or null, because of the cast.
 */
package se.belbezo.facilialib.gui.component.table;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import java.util.Iterator;

import org.jdesktop.swingx.renderer.StringValue;

public class ValidationResultTableCellRenderer extends MultiLineTableRenderer {

    public ValidationResultTableCellRenderer() {
        setStringValue(new StringValue() {
            @Override
            public String getString(Object value) {
                ValidationResult result = (ValidationResult) value;
                if (result == null || result.isEmpty()) {
                    return "";
                } else {
                    StringBuilder buffer = new StringBuilder();
                    Iterator<ValidationMessage> i = result.getMessages().iterator();
                    while (i.hasNext()) {
                        ValidationMessage message = i.next();
                        buffer.append(message.formattedText());
                        if (i.hasNext()) {
                            buffer.append('\n');
                        }
                    }
                    return buffer.toString();
                }
            }
        });
    }
}

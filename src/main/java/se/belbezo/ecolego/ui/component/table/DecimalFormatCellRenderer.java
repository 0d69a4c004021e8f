package se.belbezo.ecolego.ui.component.table;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class DecimalFormatCellRenderer extends DefaultTableRenderer {

    /**
     * Instantiates a renderer with a default DecimalFormat.
     */
    public DecimalFormatCellRenderer() {
        this(new DecimalFormat());
    }

    /**
     * Instantiates a renderer with the given DecimalFormat as
     * decimal formatter.
     *
     * @param format the DecimalFormat to use.
     */
    public DecimalFormatCellRenderer(final DecimalFormat format) {
        // Values must be Double or null, or the cast throws. Null renders as an empty cell and NaN
        // as "-".
        super(new StringValue() {
            public String getString(Object value) {
                Double s = (Double) value;
                if (s == null) return "";
                if (s.isNaN()) {
                    return "-";
                }
                return format.format(s);
            }
        }, SwingConstants.RIGHT);
    }
}

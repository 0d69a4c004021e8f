/*
 * Renders table cells that hold a Double as formatted dates, converting through GUIUtil.toDate and
 * GUIUtil's date format. A null shows as empty text, and any other non-Double value fails the
 * cast.
 */
package se.belbezo.ecolego.ui.component;

import java.util.Date;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.util.GUIUtil;

public class DoubleDateCellRenderer extends DefaultTableRenderer {

	public static class DateStringConverter implements StringValue {

		public String getString(Object value) {
			if(value == null)
				return "";
			Date date = GUIUtil.toDate((Double) value);
			return GUIUtil.getDateFormat().format(date);
		}
	}
	
	public DoubleDateCellRenderer() {
		super(new DateStringConverter());
	}

}

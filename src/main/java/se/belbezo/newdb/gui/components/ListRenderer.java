package se.belbezo.newdb.gui.components;

import java.util.Collection;

import javax.swing.table.DefaultTableCellRenderer;

import se.belbezo.facilialib.util.StringUtil;

/**
 * Shows a list cell as its elements separated by commas.
 */
@SuppressWarnings("serial")
public class ListRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Collection ? StringUtil.toString((Collection<?>) value) : value != null ? value.toString() : "");
	}
}

package se.belbezo.newdb.gui;

import javax.swing.table.DefaultTableCellRenderer;

import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

/**
 * A role with its icon; empty when the user has no role.
 */
@SuppressWarnings("serial")
public class RoleTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		DatabaseRole role = (DatabaseRole) value;
		setIcon(DatabaseGUIUtil.getSmallIcon(role));
		setText(role != null ? role.getName() : "");
	}
}

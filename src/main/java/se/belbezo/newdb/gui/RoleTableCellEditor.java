/*
 * Edits a table cell with a combo box that offers no role (null, listed first) and then each role
 * of the shared database model. The box is refilled each time editing starts, so it follows the
 * current roles.
 */
package se.belbezo.newdb.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * Chooses a role among those of the database, or none.
 */
@SuppressWarnings("serial")
public class RoleTableCellEditor extends DefaultCellEditor {

	public RoleTableCellEditor() {
		super(new JComboBox<DatabaseRole>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JComboBox<DatabaseRole> box = (JComboBox<DatabaseRole>) getComponent();
		box.removeAllItems();
		box.addItem(null);
		for (DatabaseRole role : DefaultDatabaseModel.getModel().getRoles())
			box.addItem(role);
		// The superclass then selects the cell's current value in the refilled box.
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}

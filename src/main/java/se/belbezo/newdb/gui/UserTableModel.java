/*
 * Lists all users of the shared database model in a read-only table with login, name,
 * organisation, email and a system administrator flag. refresh copies the users into a local list
 * that every getter reads, so later model changes appear only after another refresh.
 */
package se.belbezo.newdb.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * All users of the database.
 */
@SuppressWarnings("serial")
public class UserTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { Labels.LOGIN, Labels.NAME, Labels.ORGANISATION, Labels.EMAIL, "System administrator" };

	private final List<DatabaseUser> users = new ArrayList<DatabaseUser>();

	public UserTableModel() {
		refresh();
	}

	public void refresh() {
		users.clear();
		users.addAll(DefaultDatabaseModel.getModel().getAllUsers());
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return users.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Column 4 reports Boolean, so the table's default renderer draws the administrator flag
		// as a check box.
		return column == 4 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DatabaseUser user = users.get(row);
		switch (column) {
		case 0:
			return user.getLogin();
		case 1:
			return user.getName();
		case 2:
			return user.getOrganisation();
		case 3:
			return user.getEmail();
		// Column 4, and any higher index, gives the administrator flag.
		default:
			return user.isGod();
		}
	}
}

/*
 * Shows a matrix of roles, with one row per user and, after a user-name column, one column per
 * project; each cell holds that user's role in that project, read from the shared database model.
 * refresh copies users and projects and fires a structure change, because the column count follows
 * the project count. Editing a project cell writes the new role straight to the model. A database
 * failure is shown in an error dialog and no update event is fired.
 */
package se.belbezo.newdb.gui;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * The role of every user (rows) in every project (columns after the user column); a role is
 * changed by editing its cell.
 */
@SuppressWarnings("serial")
public class RolesTableModel extends AbstractTableModel {

	private final List<DatabaseUser> users = new ArrayList<DatabaseUser>();

	private final List<DatabaseProject> projects = new ArrayList<DatabaseProject>();

	public RolesTableModel() {
		refresh();
	}

	public void refresh() {
		DefaultDatabaseModel model = DefaultDatabaseModel.getModel();
		users.clear();
		users.addAll(model.getAllUsers());
		projects.clear();
		projects.addAll(model.getAllProjects());
		// This is a structure change rather than a data change, so the table rebuilds its columns
		// when projects were added or removed.
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return users.size();
	}

	@Override
	public int getColumnCount() {
		return projects.size() + 1;
	}

	@Override
	public String getColumnName(int column) {
		// Column 1 maps to project 0, hence the offset by one; this offset holds in every project
		// lookup below.
		return column == 0 ? Labels.USER : projects.get(column - 1).getName();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : DatabaseRole.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column > 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DatabaseUser user = users.get(row);
		return column == 0 ? user.getName() : DefaultDatabaseModel.getModel().getRole(user, projects.get(column - 1));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		try {
			DefaultDatabaseModel.getModel().setRole(users.get(row), projects.get(column - 1), (DatabaseRole) value);
			fireTableCellUpdated(row, column);
		} catch (SQLException e) {
			Dialogs.exception(e);
		}
	}
}

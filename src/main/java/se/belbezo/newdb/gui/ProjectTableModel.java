/*
 * Lists the projects of the shared database model as a read-only table with a name and a
 * description column. The constructor and refresh copy all projects into a local list and tell the
 * table to redraw. Every getter reads that copy, so changes in the model show only after refresh.
 */
package se.belbezo.newdb.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * All projects of the database: name and description.
 */
@SuppressWarnings("serial")
public class ProjectTableModel extends AbstractTableModel {

	private final List<DatabaseProject> projects = new ArrayList<DatabaseProject>();

	public ProjectTableModel() {
		refresh();
	}

	public void refresh() {
		projects.clear();
		projects.addAll(DefaultDatabaseModel.getModel().getAllProjects());
		fireTableDataChanged();
	}

	public DatabaseProject getProject(int row) {
		return projects.get(row);
	}

	@Override
	public int getRowCount() {
		return projects.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? Labels.NAME : Labels.DESCRIPTION;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DatabaseProject project = projects.get(row);
		// Any column other than 0 gives the description.
		return column == 0 ? project.getName() : project.getDescription();
	}
}

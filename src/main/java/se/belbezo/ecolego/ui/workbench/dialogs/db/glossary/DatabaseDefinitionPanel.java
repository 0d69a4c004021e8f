/*
 * Shows a database model's definitions in a read-only, multi-select table and limits which rows
 * appear by a set of visible definitions. setDatabaseModel loads the model's definitions into the
 * table adapter and adds them to that set. The show, hide and set methods edit the set, then
 * install a new row filter that checks each model row against it. The selection and row queries
 * turn table rows back into definitions through the adapter.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;

import org.jdesktop.swingx.JXTable;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.IDatabaseModel;

public class DatabaseDefinitionPanel extends AbstractPanel {

	JXTable definitionsT;

	BeanTableModelAdapter<DatabaseDefinition> tableModel;

	IDatabaseModel databaseModel;

	Set<DatabaseDefinition> visible;

	public DatabaseDefinitionPanel(IDatabaseModel databaseModel) {
		// The set must exist before setDatabaseModel runs, because that method adds the model's
		// definitions to it.
		visible = new HashSet<DatabaseDefinition>();
		setDatabaseModel(databaseModel);
	}

	public JXTable getTable() {
		return definitionsT;
	}

	@Override
	protected void createComponents() {
		tableModel = new BeanTableModelAdapter<DatabaseDefinition>(new DefinitionBeanModel());
		definitionsT = ComponentFactory.createTable(tableModel);
		definitionsT.setColumnSelectionAllowed(false);
		definitionsT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	@Override
	protected JPanel createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());
		// The down arrow moves the table selection even when focus is elsewhere in the panel
		view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down");
		view.getActionMap().put("down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Forwards to the table's own "selectNextRow" action, so the key press steps the
				// selection just as a down arrow inside the table would.
				definitionsT.getActionMap().get("selectNextRow").actionPerformed(new ActionEvent(definitionsT, 0, null));
			}
		});
		view.add(ComponentFactory.createScrollPane(definitionsT, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		return view;
	}

	public DatabaseDefinition getSelectedDefinition() {
		int row = GUIUtil.getSelectedRow(definitionsT);
		// A row of -1 means nothing is selected, and the method then returns null.
		return row != -1 ? tableModel.getBeanAt(row) : null;
	}

	public DatabaseDefinition[] getSelectedDefinitions() {
		int[] rows = GUIUtil.getSelectedRows(definitionsT);
		// With no rows reported, callers get an empty array rather than null.
		if (rows != null) {
			DatabaseDefinition[] defs = new DatabaseDefinition[rows.length];
			for (int i = 0; i < defs.length; i++)
				defs[i] = tableModel.getBeanAt(rows[i]);
			return defs;
		}
		return new DatabaseDefinition[0];
	}

	public void showParameters(List<DatabaseDefinition> asList) {
		// Because the set ignores duplicates, showing an already visible definition changes
		// nothing.
		visible.addAll(asList);
		refreshFilters();
	}

	public void setVisibleParameters(List<DatabaseDefinition> asList) {
		visible.clear();
		visible.addAll(asList);
		refreshFilters();
	}

	public void hideParameters(List<DatabaseDefinition> asList) {
		visible.removeAll(asList);
		refreshFilters();
	}

	private void refreshFilters() {
		// A new filter object is set after every change to the set so that the table filters all
		// of its rows again; the filter reads the set live at that point.
		definitionsT.setRowFilter(new VisibleFilter());
	}

	public boolean hasSelectedDefinitions() {
		return !definitionsT.getSelectionModel().isSelectionEmpty();
	}

	public boolean hasObjects() {
		// JTable counts the rows left after filtering, so a table whose rows are all hidden
		// reports no objects.
		return definitionsT.getRowCount() > 0;
	}

	public DatabaseDefinition[] getDefinitions() {
		DatabaseDefinition[] defs = new DatabaseDefinition[definitionsT.getRowCount()];
		for (int i = 0; i < definitionsT.getRowCount(); i++) {
			// Rows are read in display order and mapped to model indices, so the array holds only
			// the visible definitions, in their shown order.
			int m = definitionsT.convertRowIndexToModel(i);
			defs[i] = tableModel.getBeanAt(m);
		}
		return defs;
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		if (databaseModel != null) {
			// Earlier entries in the set are kept here; only a null model clears it.
			visible.addAll(databaseModel.getDefinitions());
			tableModel.setBeans(databaseModel.getDefinitions());
		} else {
			visible.clear();
			tableModel.setBeans(null);
		}
	}

	private class VisibleFilter extends RowFilter {

		@Override
		public boolean include(RowFilter.Entry entry) {
			// For a table row sorter, the entry identifier is the model row index, which is why it
			// can be passed straight to the adapter.
			int row = (Integer) entry.getIdentifier();
			DatabaseDefinition definition = tableModel.getBeanAt(row);
			return visible.contains(definition);
		}

	}

}

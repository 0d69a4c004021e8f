/*
 * Shows a table that pairs project parameters with database instances and compares their values.
 * addParameters runs UpdateTableModelWorker under a ProgressDialog. For each reference it follows
 * the first database GUID stored in the parameter's entries to an instance, compares the two, and
 * publishes rows that process appends on the event thread. MatchAction runs MatchTableModelWorker
 * on the selected rows, or on all rows when none is selected. That worker looks up instances by
 * parameter name and the chosen tags and updates rows in place. Listeners on the table model and
 * its selection recompute okToUpdate and the selected row, and report both as property changes
 * through support. Cells holding a DatabaseInstance are edited through SelectInstanceDialog.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.components.DatabaseTagPanel;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

public class UpdatePanel extends AbstractPanel {

	/**
	 * Fired with the old and new boolean whenever okToUpdate changes.
	 */
	public static final String PROPERTY_OK_TO_IMPORT = "ok-to-import";
	/**
	 * Fired each time the selected row is checked again, with null as the old value.
	 */
	public static final String PROPERTY_SELECTED_ROW = "selected-row";

	private static final String ACTION_MATCH = "match";

	JXTable matchT;

	SelectInstanceDialog dialog;

	UpdateTableModel tableModel;
	BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
	private boolean okToUpdate;
	private UpdateInfo selectedRow;
	private DatabaseTagPanel tagP;
	private IDatabaseModel databaseModel;

	public UpdatePanel(IDatabaseModel model) {
		setDatabaseModel(model);
	}

	@Override
	protected void createActions() {
		getActionMap().put(ACTION_MATCH, new MatchAction());
	}

	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		toolBar.add(getActionMap().get(ACTION_MATCH));
		toolBar.add(tagP.getView());
		toolBar.add(Box.createHorizontalGlue());
		return toolBar;
	}

	@Override
	protected int getToolBarLocation() {
		return 3;
	}

	@Override
	protected JComponent createView() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		JScrollPane pane = ComponentFactory.createScrollPane(matchT);
		panel.add(pane);
		return panel;
	}

	@Override
	protected void createComponents() {
		tableModel = new UpdateTableModel(getDatabaseModel());
		// Property changes from the table model only affect whether updating is allowed.
		tableModel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				checkOkToUpdate();
			}
		});
		// Row changes can add or remove rows, so both the update flag and the selected row are
		// recomputed.
		tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				checkOkToUpdate();
				checkSelectedRow();
			}
		});
		matchT = ComponentFactory.createTable(tableModel);
		// Cell selection lets a single instance cell be picked and edited.
		matchT.setCellSelectionEnabled(true);
		matchT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				checkSelectedRow();
			}
		});
		tagP = new DatabaseTagPanel(null);

		// Width cap for the three narrow flag columns.
		int pref = 20;
		DatabaseInstanceCellRenderer instanceRenderer = new DatabaseInstanceCellRenderer();
		matchT.setDefaultRenderer(DatabaseInstance.class, instanceRenderer);
		// Row height is the instance renderer's preferred height plus the vertical spacing between
		// cells, so instance cells are not clipped.
		int prefHeight = instanceRenderer.getPreferredSize().height + +matchT.getIntercellSpacing().height;
		matchT.setRowHeight(prefHeight);
		matchT.getColumn(UpdateTableModel.COLUMN_UPDATE).setMaxWidth(pref);
		matchT.getColumn(UpdateTableModel.COLUMN_CONNECTED).setMaxWidth(pref);
		matchT.getColumn(UpdateTableModel.COLUMN_DIRECTION).setMaxWidth(pref);
		matchT.setDefaultEditor(DatabaseInstance.class, new SelectInstanceEditor());
		matchT.setPreferredScrollableViewportSize(new Dimension(100, 100));
		dialog = new SelectInstanceDialog();
	}

	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
	}

	private void checkOkToUpdate() {
		// Updating is allowed as soon as the table has at least one row.
		setOkToUpdate(tableModel.getRowCount() > 0);
	}

	private void setOkToUpdate(boolean ok) {
		// Fires only on a real change, so listeners see each transition once.
		if ( ok != okToUpdate ) {
			boolean old = okToUpdate;
			okToUpdate = ok;
			support.firePropertyChange(PROPERTY_OK_TO_IMPORT, old, okToUpdate);
		}
	}

	private void checkSelectedRow() {
		int r = matchT.getSelectedRow();
		UpdateInfo row = null;
		if ( r != -1 ) {
			// The view row can differ from the model row when the table is sorted, for example
			// view row 0 showing model row 3, so it is converted before the lookup.
			r = matchT.convertRowIndexToModel(r);
			row = tableModel.getEntryAt(r);
		}
		setSelectedRow(row);
	}

	public int getNumberOfRows() {
		return tableModel.getRowCount();
	}

	public UpdateInfo getRow(int i) {
		return tableModel.getEntryAt(i);
	}

	public boolean isEmpty() {
		return tableModel.getRowCount() == 0;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public boolean isOkToUpdate() {
		return okToUpdate;
	}

	public void setProject(EcolegoProject project) {
		// Reloads the tag choices and drops all rows; the project object itself is not kept.
		tagP.refreshModel();
		tableModel.clear();
	}

	public void addParameters(InventoryReference... refs) {
		UpdateTableModelWorker worker = new UpdateTableModelWorker(refs);
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("UpdatePanel.SynchronizingProgressMessage"), worker);
	}

	private class UpdateTableModelWorker extends ReportingSwingWorker<Void, UpdateInfo> {

		private final InventoryReference[] refs;

		public UpdateTableModelWorker(InventoryReference... refs) {
			this.refs = refs;
		}

		@Override
		protected Void doInBackground() throws Exception {
			DataModel.getDataModel(refs[0].getInventory());

			int count = 0;
			for (InventoryReference ref : refs) {
				// Progress is set before each reference is handled. With 4 references it reads 0,
				// 25, 50 and 75 through integer division.
				setProgress(count * 100 / refs.length);
				DatabaseInstance instance = null;
				boolean equals = false;
				GUID guid = findDBGUID(ref);
				if ( guid != null ) {
					instance = getDatabaseModel().getInstance(guid);
					// A GUID with no instance in the database is cleared, so the row records
					// neither a link nor an instance.
					if ( instance==null ){
						guid=null;						
					}
				}
				if ( instance != null ) {
					equals = EcolegoDatabaseUtil.compare(getDatabaseModel(), ref, instance);
				}
				// Rows go to process on the event thread, possibly several at a time.
				publish(new UpdateInfo(ref, instance, guid, equals));
				count++;
			}
			return null;
		}

		/**
		 * Returns the database GUID of the first entry, in iteration order, that has one, or null
		 * if none has. The inventory is cast to EcolegoParameter.
		 */
		private GUID findDBGUID(InventoryReference ref) {
			EcolegoParameter parameter = (EcolegoParameter) ref.getInventory();
			for (ParameterEntry entry : parameter) {
				if ( entry.getDBGUID() != null ) {
					return entry.getDBGUID();
				}
			}
			return null;
		}

		@Override
		protected void process(List<UpdateInfo> chunks) {
			for (UpdateInfo row : chunks) {
				tableModel.addRow(row);
			}
		}
	}
	private class MatchTableModelWorker extends ReportingSwingWorker<Void, UpdateInfo> {

		private final List<InventoryReference> refs;
		private final List<String> tagNames;

		public MatchTableModelWorker(List<InventoryReference> refs, Set<DatabaseTag> tags) {
			this.refs = refs;
			// Tag names are taken once here, so the background loop works only with strings.
			tagNames = tags.stream().map(t -> t.getName()).collect(Collectors.toList());
		}

		@Override
		protected Void doInBackground() throws Exception {

			int count = 0;
			for (InventoryReference ref : refs) {
				setProgress(count * 100 / refs.size());
				DatabaseInstance instance = null;
				boolean equals = false;
				EcolegoParameter param = (EcolegoParameter) ref.getInventory();
				// A definition is found by the parameter's name. An instance is taken only if the
				// index lists match, and then it is the first instance returned for the selected
				// tags.
				DatabaseDefinition def = getDatabaseModel().getDefinition(param.getName());
				if ( def != null ) {
					if ( EcolegoDatabaseUtil.hasMatchingIndexLists(param, def) ) {
						List<DatabaseInstance> instances = getDatabaseModel().getInstances(def, tagNames, false);
						if ( !CollectionUtil.isEmpty(instances) ) {
							instance = instances.get(0);
						}
					}
				}
				if ( instance != null ) {
					equals = EcolegoDatabaseUtil.compare(getDatabaseModel(), ref, instance);
				}
				// The GUID is null because this match comes from name and tags, not from a link
				// stored in the parameter.
				publish(new UpdateInfo(ref, instance, null, equals));
				count++;
			}
			return null;
		}

		@Override
		protected void process(List<UpdateInfo> chunks) {
			for (UpdateInfo row : chunks) {
				// Existing rows are found by their reference and get the new instance and equality
				// flag instead of new rows being added.
				tableModel.updateRow(row.ref, row.instance, row.equals);
			}
		}
	}

	public boolean hasSelectedParameters() {
		return matchT.getSelectedRow() != -1;
	}

	public boolean hasParameters() {
		return matchT.getRowCount() > 0;
	}

	public class SelectInstanceEditor extends AbstractCellEditor implements TableCellEditor {

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			int r = table.convertRowIndexToModel(row);
			final UpdateInfo importRow = tableModel.getEntryAt(r);
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					EcolegoParameter parameter = (EcolegoParameter) importRow.ref.getInventory();
					dialog.showDialog(databaseModel, null, parameter, importRow.instance);
					if ( dialog.getParameter() != null ) {
						stopCellEditing();
					} else {
						cancelCellEditing();
					}
					dialog.release();
				}
			});
			TableCellRenderer renderer = table.getCellRenderer(row, column);
			// The renderer draws the cell as focused while the dialog is open.
			return renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
		}

		@Override
		public Object getCellEditorValue() {
			return dialog.getParameter();
		}
	}

	private class MatchAction extends AbstractAction {
		public MatchAction() {
			super(EcolegoMessages.getString("UpdatePanel.MatchButton"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<InventoryReference> refs = new ArrayList<>();
			int[] rows = matchT.getSelectedRows();
			// With no rows selected, every row in the table is matched.
			if ( ArrayUtil.isEmpty(rows) ) {
				for (int i = 0; i < matchT.getRowCount(); i++) {
					refs.add((InventoryReference) matchT.getValueAt(i, UpdateTableModel.COLUMN_PARAMETER));
				}
			} else {
				for (int row : rows) {
					refs.add((InventoryReference) matchT.getValueAt(row, UpdateTableModel.COLUMN_PARAMETER));
				}
			}
			// Only instances carrying the tags selected in the tag panel are considered.
			Set<DatabaseTag> tags = tagP.getSelectedItems();
			MatchTableModelWorker matchWorker = new MatchTableModelWorker(refs, tags);
			new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("UpdatePanel.MatchingProgressMessage"), matchWorker);
		}
	}

	private void setSelectedRow(UpdateInfo row) {
		this.selectedRow = row;
		support.firePropertyChange(PROPERTY_SELECTED_ROW, null, selectedRow);
	}

	public UpdateInfo getSelectedRow() {
		return selectedRow;
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	/**
	 * The tag panel and the table model are given the same database model, so lookups and
	 * displayed tags come from one source.
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		this.tagP.setDatabaseModel(databaseModel);
		this.tableModel.setDatabaseModel(databaseModel);
	}

}

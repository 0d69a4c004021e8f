package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXComboBox;
import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.components.NewInstanceHighlighter;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

/**
 * Presents the export panel showing the table of a {@link DatabaseExportModel}.
 * <p>
 * Keeps the selection model of the {@link DatabaseExportModel} up to date with:
 * <ul>
 * <li>The sources currently selected and the targets corresponding to them.</li>
 * </ul>
 */
public class DatabaseExportPanel extends AbstractPanel {
	
	/** The actual table */
	JXTable matchT;
	
	/**
	 * Listen to the changes of the selected items - and tells
	 * the {@link DatabaseExportModel} selection listeners.
	 *
	 */
	public class SelectionHandler implements ListSelectionListener {

        /**
         * Events fired while the selection is still being dragged are ignored; only the final
         * selection is published.
         */
        public void valueChanged(ListSelectionEvent e) { 
            if (!e.getValueIsAdjusting())
            {
            	// A null row array clears both the selected source and the selected target.
            	int[] rows = GUIUtil.getSelectedRows(matchT);
            	if (rows == null) {
                	exportModel.getSelectionModel().setSelectedSource(null);
                	exportModel.getSelectionModel().setSelectedTarget(null);
            	} else {
            		List<InventoryReference> sources = new ArrayList<InventoryReference>();
            		List<DatabaseInstance> targets = new ArrayList<DatabaseInstance>();
            		
            		for (int row : rows) {
                		InventoryReference source = (InventoryReference)matchT.getModel().getValueAt(row, DatabaseExportModel.TableModel.COLUMN_ECOLEGO_REFERENCE);
                		DatabaseInstance target = (DatabaseInstance)matchT.getModel().getValueAt(row, DatabaseExportModel.TableModel.COLUMN_DB_INSTANCE);
                		if (source != null) {
                			sources.add(source);
                		}
                		// Rows with no target are skipped, so the targets list can be shorter than
                		// the sources list and its positions need not match.
                		if (target != null) {
                			targets.add(target);
                		}
            		}
                	exportModel.getSelectionModel().setSelectedSources(sources);
                	exportModel.getSelectionModel().setSelectedTargets(targets);
            	}
            }
		}
	}

	/** The property change support for this class. */
	BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
	
	/** Keeps info about if it is OK to export the items. */
	private boolean okToExport;
	
	/** The model */
	DatabaseExportModel exportModel;
	
	/** The dialog for selecting tags */
	SelectTagsDialog dialog;
	
	/**
	 * Creates a new panel with a given {@link DatabaseExportModel}.
	 * 
	 * @param exportModel the model.
	 */
	DatabaseExportPanel(DatabaseExportModel exportModel) {
		super();
		// setExportModel uses matchT, so createComponents must already have created the table.
		setExportModel(exportModel);
	}

	private void setExportModel(DatabaseExportModel exportModel) {
		this.exportModel = exportModel;
		matchT.setModel(exportModel.getTableModel());
	}

	/**
	 * Creates the view.
	 */
	@Override
	protected JComponent createView() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		JScrollPane pane = ComponentFactory.createScrollPane(matchT);
		panel.add(pane);
		return panel;
	}
	
	/**
	 * Creates the {@link #matchT} table and adds listeners.
	 */
	@Override
	protected void createComponents() {
		matchT = ComponentFactory.createTable();
		// Cell selection is on so that a single instance cell can be picked and edited.
		matchT.setCellSelectionEnabled(true);
		DatabaseInstanceCellRenderer instanceRenderer = new DatabaseInstanceCellRenderer();
		matchT.setDefaultRenderer(DatabaseInstance.class, instanceRenderer);
		// Every DatabaseInstance cell is edited with a combo box filled from getAvailableTargets.
		matchT.setDefaultEditor(DatabaseInstance.class, new SelectInstanceEditor());
		matchT.addHighlighter(new NewInstanceHighlighter(DatabaseExportModel.TableModel.COLUMN_DB_INSTANCE));
		
		// The row height is the renderer's preferred height plus the vertical cell spacing, so
		// rendered instances are not clipped.
		int prefHeight = instanceRenderer.getPreferredSize().height + matchT.getIntercellSpacing().height;
		matchT.setRowHeight(prefHeight);
		// This small preferred size lets the surrounding layout decide how big the scroll pane
		// becomes.
		matchT.setPreferredScrollableViewportSize(new Dimension(100, 100));
		
		matchT.getSelectionModel().addListSelectionListener(new SelectionHandler());

		dialog = new SelectTagsDialog();
	}

	
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
		
	}

	/**
	 * Gets the current selected objects
	 * 
	 * @return the selected references, or an empty array if none is selected.
	 */
	public InventoryReference[] getSelectedParameters() {
		// These are view rows, and matchT.getValueAt takes view indices, so sorting does not mix
		// up rows.
		int[] rows = matchT.getSelectedRows();
		if (!ArrayUtil.isEmpty(rows)) {
			InventoryReference[] instances = new InventoryReference[rows.length];
			for (int i=0; i < rows.length; i++) {
				instances[i] = (InventoryReference)matchT.getValueAt(rows[i], DatabaseExportModel.TableModel.COLUMN_ECOLEGO_REFERENCE);
			}
			return instances;
		}
		return new InventoryReference[0];
	}

	public boolean hasSelectedParameters() {
		// getSelectedRow returns -1 only when no row is selected.
		return matchT.getSelectedRow() != -1;
	}

	public DatabaseInstance[] getInstances() {
		// The array follows the view's row order, not the model's.
		DatabaseInstance[] instances = new DatabaseInstance[matchT.getRowCount()];
		for (int i=0; i < matchT.getRowCount(); i++) {
			instances[i] = (DatabaseInstance)matchT.getValueAt(i, DatabaseExportModel.TableModel.COLUMN_DB_INSTANCE);
		}
		return instances;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public boolean isOkToExport() {
		return okToExport;
	}
	
	/**
	 * This class edits a table cell by the use of a combo - box.
	 *
	 */
	public class SelectInstanceEditor extends DefaultCellEditor {
		
		/**
		 * Create a new instance with a {@link DefaultComboBoxModel}.
		 */
		public SelectInstanceEditor() {
			super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
			JXComboBox box = (JXComboBox)getComponent();
			box.setRenderer(new DatabaseInstanceCellRenderer());
			box.addHighlighter(new NewInstanceHighlighter(0));
		}

		/**
		 * The component when editing.
		 * <p>
		 * The method first gets the source from the {@link DatabaseExportModel}
		 * at the selected row. The list of possible edit values is fetched
		 * by calling the {@link DatabaseExportModel#getAvailableTargets(InventoryReference)}
		 * method.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int column) {
			
			JComboBox box = (JComboBox)getComponent();
			DefaultComboBoxModel model = (DefaultComboBoxModel)box.getModel();
			// One editor is reused for every row, so the choices from the last row must be removed
			// first.
			model.removeAllElements();
			// Convert the view row to a model row
			int modelRow = table.convertRowIndexToModel(rowIndex);
			InventoryReference source = exportModel.getSourceAt(modelRow);
			DatabaseInstance target = exportModel.getTargetAt(modelRow);

			// Fill the combo box model with the select values.
			List<DatabaseInstance> available = exportModel.getAvailableTargets(source);
			GUIUtil.copyInto(model, available);
			
			// Select the right target
			model.setSelectedItem(target);
			
			// The superclass sets the combo value again from the cell value, which is the same
			// target, and returns the combo.
			return super.getTableCellEditorComponent(table, value, isSelected, rowIndex, column);
		}
		
	}
}

/*
 * Shows and edits the arguments of an IArgumentable in a three-column table (name from the
 * argument key, full name, description), with Add and Remove buttons. The table model reads from
 * the object on every call instead of caching rows, so readValues only has to notify the table.
 * Both actions are stored in the action map under ExpressionValuePanel's keys. validateActions
 * enables them based on the enabled flag and the table selection.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;

public class ArgumentsPanel extends AbstractPanel {
	
	JXTable table;
	ArgumentsTableModel tableModel;
	/**
	 * Null until readValues runs; while null, the table shows no rows.
	 */
	IArgumentable object;
	
	/**
	 * Set through setEnabled; it controls both the table and the two actions.
	 */
	boolean enabled = true;
	
	public void readValues(IArgumentable argumentable) {
		this.object = argumentable;
		tableModel.readValues();
		validateActions();
	}
	
	@Override
	protected JComponent createView() 
	{

		FormLayout layout = new FormLayout(
				"max(40dlu;pref),3dlu,max(40dlu;pref),0dlu:grow",
				"pref,3dlu,20dlu:grow,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		builder.addSeparator(Labels.ARGUMENTS, cc.xyw(1, 1, 4));
		builder.add(ComponentFactory.createScrollPane(table), cc.xyw(1, 3, 4, "f,f"));
		// The buttons are built from the action map, so both actions must already be registered
		// when the view is made.
		builder.add(ComponentFactory.createButton(getActionMap().get(ExpressionValuePanel.ACTION_CREATE_ARGUMENT)), cc.xy(1, 5, "f,t"));
		builder.add(ComponentFactory.createButton(getActionMap().get(ExpressionValuePanel.ACTION_REMOVE_ARGUMENT)), cc.xy(3, 5, "f,t"));
		
		return builder.getPanel();
		
	}
	
	@Override
	protected void createComponents() {
		tableModel = new ArgumentsTableModel();
		table = ComponentFactory.createTable(tableModel);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate adjusting events are skipped; the actions are checked again once
				// the selection settles.
				if(!e.getValueIsAdjusting()) {
					validateActions();
				}
			}
		});
		
	}
	
	@Override
	protected void createActions() {
		getActionMap().put(ExpressionValuePanel.ACTION_CREATE_ARGUMENT, new CreateArgumentAction());
		getActionMap().put(ExpressionValuePanel.ACTION_REMOVE_ARGUMENT, new RemoveArgumentAction());
	}
	
	/**
	 * Add depends only on the enabled flag; Remove also needs a selected row, so it stays disabled
	 * when the selection is -1.
	 */
	public void validateActions() {
		boolean sel = enabled && table.getSelectedRow() != -1;
		getActionMap().get(ExpressionValuePanel.ACTION_CREATE_ARGUMENT).setEnabled(enabled);
		getActionMap().get(ExpressionValuePanel.ACTION_REMOVE_ARGUMENT).setEnabled(sel);
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		table.setEnabled(enabled);
		validateActions();
	}
	
	/**
	 * Thin adapter over the panel's object; it holds no row data of its own.
	 */
	protected class ArgumentsTableModel extends AbstractTableModel {

		public void readValues() {
			fireTableDataChanged();
		}

		
		@Override
		public int getRowCount() {
			return object != null ? object.getNumberOfArguments() : 0;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (object != null) {
				// Each row maps one to one to an argument index.
				FunctionParameterMetadata<Double> arg = object.getArgument(rowIndex);
				switch(columnIndex) {
				case 0: return arg.getKey();
				case 1: return arg.getName();
				case 2: return arg.getDescription();
				}
			}
			return null;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			FunctionParameterMetadata<Double> arg = object.getArgument(rowIndex);
			switch(columnIndex) {
			// Column 0 renames through the object, which may reject the name; the message is shown
			// and the cell update still fires, so the table reads back the stored value.
			case 0: try {
				object.setArgumentName(rowIndex, (String)aValue);
			} catch (Exception e) {
				EcolegoDialogs.showNameInvalid(table, e.getMessage());
			}
			break;
			// Full name and description are written directly onto the argument's metadata.
			case 1: arg.setName((String)aValue); break;
			case 2: arg.setDescription((String)aValue); break;
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public String getColumnName(int columnIndex) {
			switch(columnIndex) {
			case 0: return Labels.NAME;
			case 1: return Labels.FULL_NAME;
			case 2: return Labels.DESCRIPTION;
			}
			return null;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		/**
		 * New names are numbered from the row count: with two arguments the new one is "arg_3",
		 * inserted as row 2.
		 */
		public void addArgument() {
			int row = getRowCount();
			String name = "arg_" + (row + 1);
			object.addArgument(name);
			fireTableRowsInserted(row, row);
		}
		
		/**
		 * The row comes from the table selection; Remove is enabled only when a row is selected.
		 */
		public void removeArgument(int row) {
			object.removeArgument(row);
			fireTableRowsDeleted(row, row);
		}
	}
	
	private class CreateArgumentAction extends AbstractAction {
		
		public CreateArgumentAction() {
			super(Labels.ADD);
		}

		public void actionPerformed(ActionEvent e) {
			tableModel.addArgument();
		}
		
	}
	
	private class RemoveArgumentAction extends AbstractAction {

		public RemoveArgumentAction() {
			super(Labels.REMOVE);
		}

		public void actionPerformed(ActionEvent e) {
			int row = GUIUtil.getSelectedRow(table);
			tableModel.removeArgument(row);
		}
		
	}

}

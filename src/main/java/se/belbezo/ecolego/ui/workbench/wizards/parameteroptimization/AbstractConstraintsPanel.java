/*
 * Provides a wizard panel where the user moves inventory references from an "available" list into
 * a table of constraints, each with an editable value, and then writes that table back into the
 * project. readValues fills the list from getAvailableObjects and loads a copy of getConstraints
 * into the table. storeValues clears the project's constraint list and refills it from the table
 * rows, so added or removed rows reach the project only when storeValues runs. Subclasses supply
 * the table model, the creation of new constraints and both source lists. The table model gates
 * the wizard's continue state, and keepAvailable decides whether the list and the table may hold
 * the same reference. The components are built in an instance initializer, which runs before any
 * subclass constructor body, so subclasses can already use constraintsT there.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.DefaultRowSorter;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.Constraint;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public abstract class AbstractConstraintsPanel<T extends Constraint> extends AbstractWizardPanel<EcolegoProject> {
	/**
	 * Table model over a private list of constraints with name, indices and value columns; every
	 * change to that list or to a value recomputes setOkToContinue on the enclosing panel.
	 */
	public class ConstraintsTableModel<T extends Constraint> extends AbstractTableModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_INDEX = 1;
		private static final int COLUMN_VALUE = 2;
		/**
		 * Null until readValues runs, so readValues must come before get, add or remove;
		 * getRowCount alone reports 0 while it is null.
		 */
		private List<T> data;

		public void readValues(List<T> data) {
			// The list is copied, so adding and removing rows does not touch the project's list,
			// but the constraint objects are shared and value edits reach them at once.
			this.data = new ArrayList<T>(data);
			fireTableDataChanged();
			checkIsOkToContinue();
		}

		protected void checkIsOkToContinue() {
			// An empty table blocks continuing; with values 1.0 and null the result is false, and
			// the "&& ok" in the loop condition stops at the first null.
			boolean ok = data.size() > 0;
			for (int i = 0; i < data.size() && ok; i++) {
				ok &= data.get(i).getValue() != null;
			}
			setOkToContinue(ok);
		}

		public T get(int i) {
			return data.get(i);
		}

		public void add(T ic) {
			data.add(ic);
			// Only the appended last row is announced, e.g. adding a third row fires an insertion
			// for index 2.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
			checkIsOkToContinue();
		}

		public void remove(T ic) {
			// The constraint must be present, found by equals; the deletion is then announced at
			// the index it had.
			int index = data.indexOf(ic);
			data.remove(index);
			fireTableRowsDeleted(index, index);
			checkIsOkToContinue();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return IDataObject.class;
			case COLUMN_INDEX:
				return String.class;
			case COLUMN_VALUE:
				return Double.class;
			default:
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_NAME:
				return EcolegoLabels.NAME;
			case COLUMN_INDEX:
				return EcolegoLabels.INDICES;
			case COLUMN_VALUE:
				return EcolegoMessages.getString("AbstractConstraintsPanel.EstimatedValueColumnLabel");
			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the value can be edited; name and indices come from the constraint's input
			// reference.
			return columnIndex == COLUMN_VALUE;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_VALUE) {
				Double d = (Double) value;
				data.get(rowIndex).setValue(d);
				fireTableCellUpdated(rowIndex, columnIndex);
				checkIsOkToContinue();
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			T c = data.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				// The name column shows the inventory id, and the indices are shown separately in
				// the next column.
				return c.getInput().getInventory().getId();
			case COLUMN_INDEX:
				return InventoryReference.toString(c.getInput().getIndices());
			case COLUMN_VALUE:
				return c.getValue();
			default:
				return null;
			}
		}
	}

	protected void createComponent() { 
		this.availableListModel = new DefaultListModel();
		this.availableL = ComponentFactory.createList(availableListModel);
		// Add becomes enabled only while something is selected, and the state is checked only once
		// the selection has stopped adjusting.
		availableL.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					boolean canAdd = availableL.getSelectedIndex() != -1;
					getActionMap().get(ACTION_ADD).setEnabled(canAdd);
				}
			}
		});
		// The cast expects the factory-made list to carry a DefaultRowSorter; column 0 is sorted
		// with the inventory reference comparator.
		DefaultRowSorter<?, ?> sorter = (DefaultRowSorter<?, ?>) availableL.getRowSorter();
		sorter.setComparator(0, GUIUtil.INVENTORY_REFERENCE_COMPARATOR);
		this.constraintsTableModel = createTableModel();
		this.constraintsT = ComponentFactory.createTable(constraintsTableModel);
		// Remove follows the table selection in the same way that Add follows the list selection.
		constraintsT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					boolean canRemove = constraintsT.getSelectedRow() != -1;
					getActionMap().get(ACTION_REMOVE).setEnabled(canRemove);
				}
			}
		});
		ActionMap actionMap = getActionMap();
		// Both actions start disabled in their constructors and are enabled only by the selection
		// listeners above.
		actionMap.put(ACTION_ADD, new AddAction());
		actionMap.put(ACTION_REMOVE, new RemoveAction());

		AbstractButton addButton = ComponentFactory.createButton(actionMap.get(ACTION_ADD));
		AbstractButton removeButton = ComponentFactory.createButton(actionMap.get(ACTION_REMOVE));

		JPanel buttonP = ComponentFactory.createPanel(new GridLayout(0, 1, 5, 5));
		buttonP.add(addButton);
		buttonP.add(removeButton);
		// Three columns hold the available list, a narrow strip of buttons and the constraints
		// table; row 1 carries the separators and row 3 the components.
		FormLayout layout = new FormLayout("100dlu:grow,3dlu,pref,3dlu,200dlu:grow", "pref,3dlu,min:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();
		builder.addSeparator(EcolegoLabels.AVAILABLE, cc.xy(1, 1));
		builder.addSeparator(EcolegoLabels.SELECTED, cc.xy(5, 1));
		builder.add(ComponentFactory.createScrollPane(availableL), cc.xy(1, 3, "f,f"));
		builder.add(buttonP, cc.xy(3, 3, "c,c"));
		builder.add(ComponentFactory.createScrollPane(constraintsT), cc.xy(5, 3, "f,f"));
	}

	public abstract ConstraintsTableModel<T> createTableModel();

	public abstract List<T> getConstraints(EcolegoProject ec);

	public abstract List<? extends EntryDataObject<?>> getAvailableObjects(EcolegoProject ec);

	/**
	 * Rebuilds both sides from the project: the list gets every inventory reference of each
	 * available object, then the table is loaded, then references that are already constrained
	 * leave the list if keepAvailable is false.
	 */
	public void readValues() {
		EcolegoProject project = getModel();
		// The list is cleared first, so a repeated readValues does not duplicate its entries.
		availableListModel.removeAllElements();
		List<? extends EntryDataObject<?>> objects = getAvailableObjects(project);
		for (EntryDataObject<?> o : objects) {
			se.belbezo.facilialib.gui.util.GUIUtil.copyInto(availableListModel, DomainUtil.createInventoryReferences(o, false));
		}
		List<T> constraints = getConstraints(project);
		constraintsTableModel.readValues(constraints);
		if (!keepAvailable) {
			for (T c : constraints) {
				// Removal relies on equals between the list's references and each constraint's
				// input.
				availableListModel.removeElement(c.getInput());
			}
		}
	}

	public void storeValues() {
		EcolegoProject project = getModel();
		// getConstraints returns the project's own list, which is cleared and refilled in model
		// row order, not in the table's sorted view order.
		List<T> constraints = getConstraints(project);
		constraints.clear();
		for (int i = 0; i < constraintsTableModel.getRowCount(); i++) {
			constraints.add(constraintsTableModel.get(i));
		}
	}

	/**
	 * Turns each selected available reference into a new constraint via createConstraint and
	 * appends it to the table, taking it out of the list first when keepAvailable is false.
	 */
	private class AddAction extends AbstractAction {

		public AddAction() {
			super(EcolegoLabels.ADD);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object[] selected = availableL.getSelectedValues();
			for (Object o : selected) {
				if (!keepAvailable) {
					availableListModel.removeElement(o);
				}
				InventoryReference ref = (InventoryReference) o;
				T ic = createConstraint(ref);
				constraintsTableModel.add(ic);
			}
		}

	}

	public abstract T createConstraint(InventoryReference ref);

	private class RemoveAction extends AbstractAction {

		public RemoveAction() {
			super(EcolegoLabels.REMOVE);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Rows are removed from the last selected one to the first, and each view index is
			// converted just before its removal; with view rows {1,3}, row 3 goes first, so row 1
			// still points at the same row.
			int[] rows = constraintsT.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--) {
				T t = constraintsTableModel.get(constraintsT.convertRowIndexToModel(rows[i]));
				constraintsTableModel.remove(t);
				if (!keepAvailable) {
					// A restored reference is appended to the end of the list model, and the
					// list's sorter orders it in the view.
					availableListModel.addElement(t.getInput());
				}
			}
		}

	}

	/**
	 * Keys under which the Add and Remove actions are stored in this panel's ActionMap.
	 */
	static final Object ACTION_ADD = "add";

	static final Object ACTION_REMOVE = "remove";

	{
		// Runs after the superclass constructor but before the field initializers declared below,
		// so createComponent must not depend on keepAvailable.
		createComponent();
	}

	DefaultListModel availableListModel;

	JXList availableL;

	ConstraintsTableModel<T> constraintsTableModel;

	JXTable constraintsT;

	/**
	 * When true, the default, references stay in the list after being added, so the same reference
	 * can be added again; when false, the list and the table hold disjoint references.
	 */
	boolean keepAvailable = true;

	public boolean isKeepAvailable() {
		return keepAvailable;
	}

	public void setKeepAvailable(boolean keepAvailable) {
		this.keepAvailable = keepAvailable;
	}
}

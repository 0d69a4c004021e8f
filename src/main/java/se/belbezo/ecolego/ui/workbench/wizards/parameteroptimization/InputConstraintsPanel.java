/*
 * Specialises the constraints panel for optimization inputs: the available entries are the
 * project's implicitly enabled parameters, and each constraint has a lower bound, an initial value
 * and an upper bound. A new constraint starts with the parameter's current value and an unbounded
 * range. The constructor turns keepAvailable off, so a reference sits either in the list or in the
 * table. It then installs editors on the bound columns, which works because the superclass
 * initializer has already built constraintsT. Constraints are read from and stored into the
 * project's parameter optimization model.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class InputConstraintsPanel extends AbstractConstraintsPanel<InputConstraint> {
	/**
	 * Four-column model; continuing needs each row to have a value, a lower bound and an upper
	 * bound that are not null.
	 */
	class InputConstraintsTableModel extends ConstraintsTableModel<InputConstraint> {
		static final int COLUMN_NAME = 0;
		static final int COLUMN_LB = 1;
		static final int COLUMN_VALUE = 2;
		static final int COLUMN_UB = 3;

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return IDataObject.class;
			case COLUMN_LB:
				return Double.class;
			case COLUMN_VALUE:
				return Double.class;
			case COLUMN_UB:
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
			case COLUMN_LB:
				return EcolegoMessages.getString("InputConstraintsPanel.LowerBoundColumnLabel");
			case COLUMN_VALUE:
				return EcolegoLabels.INITAL_CONDITION;
			case COLUMN_UB:
				return EcolegoMessages.getString("InputConstraintsPanel.UpperBoundColumnLabel");
			default:
				return null;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			InputConstraint c = get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				// Id and formatted indices are joined into one name string, as this model has no
				// separate indices column.
				return c.getInput().getInventory().getId() + InventoryReference.toString(c.getInput().getIndices());
			case COLUMN_LB:
				return c.getLB();
			case COLUMN_VALUE:
				return c.getValue();
			case COLUMN_UB:
				return c.getUB();
			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Each column from the lower bound onward, that is lower bound, value and upper bound,
			// can be edited; only the name is read-only.
			return columnIndex >= COLUMN_LB;
		}

		@Override
		protected void checkIsOkToContinue() {
			boolean ok = getRowCount() > 0;
			for (int i = 0; i < getRowCount() && ok; i++) {
				// For example, a row whose upper bound is null blocks the step even if every other
				// row is complete.
				ok &= get(i).getValue() != null && get(i).getLB() != null && get(i).getUB() != null;
			}
			setOkToContinue(ok);
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Edits to the name column are ignored; columns 1, 2 and 3 go to the lower bound, the
			// value and the upper bound.
			if (columnIndex < COLUMN_LB) {
				return;
			}
			Double d = (Double) value;
			if (columnIndex == COLUMN_LB) {
				get(rowIndex).setLB(d);
			} else if(columnIndex == COLUMN_VALUE) {
				get(rowIndex).setValue(d);
			} else {
				get(rowIndex).setUB(d);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
			checkIsOkToContinue();
		}
	}

	private final DefaultCellEditor lbCellEditor;

	private final DefaultCellEditor ubCellEditor;

	public InputConstraintsPanel() {
		this.setKeepAvailable(false);
		// This editor's field accepts any double between the two infinities, and
		// getCellEditorValue returns the field's getValue() instead of the default text, which
		// fits the Double cast in setValueAt.
		lbCellEditor = new DefaultCellEditor(ComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)) {
			@Override
			public Object getCellEditorValue() {
				return ((BoundedDoubleTextField) getComponent()).getValue();
			}
		};
		// The value column keeps the table's default editor for its Double class.
		constraintsT.getColumnExt(InputConstraintsTableModel.COLUMN_LB).setCellEditor(lbCellEditor);

		ubCellEditor = new DefaultCellEditor(ComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)) {
			@Override
			public Object getCellEditorValue() {
				return ((BoundedDoubleTextField) getComponent()).getValue();
			}
		};
		constraintsT.getColumnExt(InputConstraintsTableModel.COLUMN_UB).setCellEditor(ubCellEditor);
	}

	@Override
	public List<? extends EntryDataObject<?>> getAvailableObjects(EcolegoProject ec) {
		List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>();
		// Only implicitly enabled parameters are offered as inputs.
		for (EntryDataObject<?> o : ec.getDataModel().getFinder().getParameters()) {
			if (o.isImplicitlyEnabled()) {
				objects.add(o);
			}
		}
		return objects;
	}

	@Override
	public void setModel(EcolegoProject project) {
		// The tooltips go on the editor fields before the superclass setModel runs.
		BoundedDoubleTextField lb = (BoundedDoubleTextField) lbCellEditor.getComponent();
		BoundedDoubleTextField ub = (BoundedDoubleTextField) ubCellEditor.getComponent();
		lb.setToolTipText(EcolegoMessages.getString("InputConstraintsPanel.LowerBoundDescription"));
		ub.setToolTipText(EcolegoMessages.getString("InputConstraintsPanel.UpperBoundDescription"));
		super.setModel(project);
	}

	@Override
	public InputConstraint createConstraint(InventoryReference ref) {
		// The start value is the parameter's current value at the referenced indices; the cast
		// holds because getAvailableObjects offers only parameters.
		Double value = PropertyHelper.getValue((EcolegoParameter) ref.getInventory(), ref.getIndices());
		InputConstraint ic = new InputConstraint(ref, value);
		// Infinite bounds leave the input unconstrained until the user edits them.
		ic.setLB(Double.NEGATIVE_INFINITY);
		ic.setUB(Double.POSITIVE_INFINITY);
		return ic;
	}

	@Override
	public ConstraintsTableModel<InputConstraint> createTableModel() {
		return new InputConstraintsTableModel();
	}

	@Override
	public List<InputConstraint> getConstraints(EcolegoProject ec) {
		// Returns the model's own list, which storeValues clears and refills.
		return ec.getSimulationModel().getParameterOptimizationModel().getInputConstraints();
	}
	
}

/*
 * Wizard page for the output constraints of a parameter optimization: simulated objects whose
 * values the optimizer should match, each with a time point and a target value. The base panel
 * handles the table and the pairing of available objects with constraints. This class supplies
 * which objects qualify, how a constraint is created and where the list is kept. It also adds a
 * table model with editable time and target columns. The time editor is limited to the project's
 * simulation time range, which setModel sets.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class OutputConstraintsPanel extends AbstractConstraintsPanel<OutputConstraint>
{
	private final DefaultCellEditor timeCellEditor;

	public OutputConstraintsPanel()
	{
		setKeepAvailable(true);
		// The editor returns the field's Double rather than its text, which setValueAt casts to
		// Double. The 0–100 bounds hold only until setModel loads the project's start and end
		// times.
		timeCellEditor = new DefaultCellEditor(ComponentFactory.createBoundedDoubleTextField(0.0,
				100.0))
		{
			@Override
			public Object getCellEditorValue()
			{
				return ((BoundedDoubleTextField) getComponent()).getValue();
			}
		};
		// Column 1 of the table is COLUMN_TIME_POINT.
		constraintsT.getColumnExt(1).setCellEditor(timeCellEditor);
	}

	@Override
	public List<EntryDataObject<?>> getAvailableObjects(EcolegoProject project)
	{
		List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>();
		for (EntryDataObject<?> o : project
				.getDataModel().getSimulationSettings().getEnabledOutputs())
		{
			// Only enabled outputs that are blocks qualify, and lookup tables and parameters are
			// excluded even when they are blocks.
			if ((o instanceof IBlock) && !(o instanceof LookupTable)
					&& !(o instanceof EcolegoParameter))
			{
				objects.add(o);
			}
		}
		return objects;
	}

	@Override
	public void setModel(EcolegoProject project)
	{
		// With a null project the previous time bounds stay, and the base class is still called.
		if (project != null)
		{
			Double min = project
					.getDataModel().getSimulationSettings().getDouble(SimulationSettings.SETTING_START_TIME.getKey());
			Double max = project.getDataModel().getSimulationSettings().getDouble(
					SimulationSettings.SETTING_END_TIME.getKey());
			BoundedDoubleTextField tf = (BoundedDoubleTextField) timeCellEditor.getComponent();
			tf.setMinValue(min);
			tf.setMaxValue(max);
			tf.setToolTipText(String.format(EcolegoMessages
					.getString("OutputConstraintsPanel.TimePointDescription"), min, max)); //$NON-NLS-1$
		}
		super.setModel(project);
	}

	@Override
	public OutputConstraint createConstraint(InventoryReference ref)
	{
		return new OutputConstraint(ref);
	}

	@Override
	public ConstraintsTableModel<OutputConstraint> createTableModel()
	{
		return new OutputConstraintsTableModel();
	}

	@Override
	public List<OutputConstraint> getConstraints(EcolegoProject project)
	{
		return project.getSimulationModel().getParameterOptimizationModel().getOutputConstraints();
	}

	class OutputConstraintsTableModel extends ConstraintsTableModel<OutputConstraint>
	{
		static final int COLUMN_NAME = 0;
		static final int COLUMN_TIME_POINT = 1;
		static final int COLUMN_VALUE = 2;

		OutputConstraintsTableModel()
		{
			super();
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return IDataObject.class;
				case COLUMN_TIME_POINT:
					return Double.class;
				case COLUMN_VALUE:
					return Double.class;
			}
			return null;
		}

		@Override
		public String getColumnName(int column)
		{
			switch (column)
			{
				case COLUMN_NAME:
					return EcolegoLabels.NAME;
				case COLUMN_TIME_POINT:
					return EcolegoLabels.TIME_POINT;
				case COLUMN_VALUE:
					return EcolegoMessages
							.getString("OutputConstraintsPanel.TargetValueColumnLabel"); //$NON-NLS-1$
			}
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			OutputConstraint c = get(rowIndex);
			switch (columnIndex)
			{
				case COLUMN_NAME:
					// Shows the object id followed by its index text from InventoryReference.
					return c.getInput().getInventory().getId()
							+ InventoryReference.toString(c.getInput().getIndices());
				case COLUMN_TIME_POINT:
					return c.getTimePoint();
				case COLUMN_VALUE:
					return c.getValue();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the name column is read-only.
			return columnIndex >= COLUMN_TIME_POINT;
		}

		@Override
		protected void checkIsOkToContinue()
		{
			// Next is allowed only with at least one row, and every row must have both a time
			// point and a target value. The loop stops at the first incomplete row.
			boolean ok = getRowCount() > 0;
			for (int i = 0; i < getRowCount() && ok; i++)
			{
				ok &= get(i).getValue() != null && get(i).getTimePoint() != null;
			}
			setOkToContinue(ok);
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			// Name edits are ignored. A time or target edit is stored on the constraint, then the
			// cell is repainted and completeness is rechecked.
			if (columnIndex < COLUMN_TIME_POINT)
			{
				return;
			}
			Double d = (Double) value;
			if (columnIndex == COLUMN_TIME_POINT)
			{
				get(rowIndex).setTimePoint(d);
			}
			else
			{
				get(rowIndex).setValue(d);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
			checkIsOkToContinue();
		}
	}

}

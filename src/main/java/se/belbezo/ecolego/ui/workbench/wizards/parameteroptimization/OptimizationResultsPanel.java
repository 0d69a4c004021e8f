/*
 * Shows the outcome of a parameter optimization: a table of result constraints, each with its
 * estimated value and a Keep flag, plus the model's log in a read-only text area. readValues
 * copies the model's results into the table and its log into the text area. storeValues writes the
 * table rows back into the model's results list. Keep can be edited only for rows whose estimate
 * is a finite number. The components are built in an instance initializer before any readValues
 * call.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationModel;
import se.belbezo.ecolego.simulation.model.ResultConstraint;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class OptimizationResultsPanel extends AbstractWizardPanel<EcolegoProject> {
	/**
	 * Model over a copy of the results; Keep is the only column that can be edited.
	 */
	private class ResultsTableModel extends AbstractTableModel {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VALUE = 1;
		private static final int COLUMN_KEEP = 2;
		
		private List<ResultConstraint> results;
		
		public void readValues(List<ResultConstraint> data) {
			this.results = new ArrayList<ResultConstraint>(data);
			fireTableDataChanged();
		}

		public ResultConstraint get(int i) {
			return results.get(i);
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			return results != null ? results.size() : 0;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return IDataObject.class;
			case COLUMN_VALUE:
				return Double.class;
			case COLUMN_KEEP:
				return Boolean.class;
			default:
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_NAME:
				return EcolegoLabels.NAME;
			case COLUMN_VALUE:
				return EcolegoMessages.getString("OptimizationResultsPanel.EstimatedValueColumnLabel");
			case COLUMN_KEEP:
				return EcolegoMessages.getString("OptimizationResultsPanel.KeepValueColumnLabel");
			default:
				return null;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ResultConstraint c = results.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				// The name uses the inventory's string form rather than its id, followed by the
				// formatted indices.
				return c.getInput().getInventory() + InventoryReference.toString(c.getInput().getIndices());
			case COLUMN_VALUE:
				return c.getValue();
			case COLUMN_KEEP:
				return c.getKeep();
			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Keep is locked unless the estimate is finite, e.g. a null, NaN or infinite value
			// makes the checkbox read-only.
			Double value = (Double) getValueAt(rowIndex, COLUMN_VALUE);
			return columnIndex == COLUMN_KEEP && value != null && !value.isNaN() && !value.isInfinite();
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_KEEP) {
				Boolean b = (Boolean) value;
				// The flag is set on the shared result object itself, so it takes effect before
				// storeValues runs.
				results.get(rowIndex).setKeep(b);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	protected void createComponent() {

		messageTA = ComponentFactory.createTextArea(5, 5);
		// Transparent, borderless and read-only, so the log reads as a message rather than an
		// input field.
		messageTA.setOpaque(false);
		messageTA.setBorder(BorderFactory.createEmptyBorder());
		messageTA.setEditable(false);
		
		this.resultsTableModel = new ResultsTableModel();
		this.resultsT = ComponentFactory.createTable(this.resultsTableModel);
		
		FormLayout layout = new FormLayout("right:max(40dlu;pref),3dlu,pref:grow",
				"min:grow,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(EcolegoLabels.RESULTS, cc.xy(1, 1, "r,t"));
		builder.add(ComponentFactory.createScrollPane(resultsT), cc.xy(3, 1, "f,f"));
		builder.addLabel(EcolegoLabels.MESSAGE, cc.xy(1, 3, "r,t"));
		builder.add(ComponentFactory.createScrollPane(messageTA), cc.xy(3, 3, "f,f"));
	}

	ResultsTableModel resultsTableModel;

	JXTable resultsT;

	JTextArea messageTA;
	
	{
		// Builds the table and the text area as soon as the instance is created, so readValues can
		// fill them.
		createComponent();
	}

	public void readValues() {
		EcolegoProject project = getModel();
		ParameterOptimizationModel model = project.getSimulationModel().getParameterOptimizationModel();
		resultsTableModel.readValues(model.getResults());
		// A null log is shown as empty, and the form layout is then invalidated so that it is
		// recomputed for the new content.
		messageTA.setText(model.getLog() != null ? model.getLog() : "");
		((FormLayout) getLayout()).invalidateLayout(this);
	}

	public void storeValues() {
		EcolegoProject project = getModel();
		// The model's own list is cleared and refilled from the table copy in row order; the
		// objects are the same, so their Keep flags come along.
		List<ResultConstraint> constraints = project.getSimulationModel().getParameterOptimizationModel().getResults();
		constraints.clear();
		for (int i = 0; i < resultsTableModel.getRowCount(); i++) {
			constraints.add(resultsTableModel.get(i));
		}
	}
}

/*
 * Edits the values of a block-diagram object in a table whose bean model is chosen from the
 * object's runtime type. `readValues` installs that bean model and hands the rest to the
 * superclass. It then registers two property listeners on the object, and `release` removes them
 * again. For parameters it also rebuilds an `AnalysisRequirementSelector` from the current
 * simulation type. It adds a highlighter that paints empty cells light red when the selected
 * analysis needs them filled in. `IdHandler` reacts to sub-system changes by re-reading the
 * editing tools and to id changes by resetting every equation of the edited object.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.validation.AnalysisRequirementSelector;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.workbench.dialogs.ParameterCreatorDialog;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.parameters.ParameterEntryBeanModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class BlockValuePanel extends AbstractValuePanel {

	/**
	 * Registered as a property listener on every object passed to `readValues` and unregistered in
	 * `release`.
	 */
	private final ParameterCreatorDialog parameterCreator;
	private final IdHandler idAndDimensionHandler;
	/**
	 * Rebuilt only when a parameter is read; the highlighter consults it for each empty cell it
	 * checks.
	 */
	private AnalysisRequirementSelector selector;
	private EmptyValueHighlighter emptyValueHighlighter;

	public BlockValuePanel() {
		parameterCreator = new ParameterCreatorDialog();
		idAndDimensionHandler = new IdHandler();
	}

	@Override
	protected JPanel createView() {
		JPanel panel = super.createView();
		// The tools are added after the base view exists, because they go into
		// `editingToolContainer`.
		addEditingTools();
		return panel;
	}
	
	protected void addEditingTools() {
		editingToolContainer.addEquationTool();
		editingToolContainer.addValueTool();
		editingToolContainer.addPDFTool();
	}

	@Override
	public void readValues(DataModel dataModel, IDataObject container) {
		// Connections cannot choose an index list; every other object type can.
		setCanChooseIndexList(!(container instanceof IConnection));
		
		// The first matching `instanceof` decides the bean model. A type that matches none of the
		// branches leaves the previous bean model in place.
		if (container instanceof Compartment) {
			setBeanModel(new CompartmentEntryBeanModel());
		} else if (container instanceof Expression) {
			setBeanModel(new EquationEntryBeanModel());
		} else if (container instanceof Transfer) {
			setBeanModel(new TransferEntryBeanModel());
		} else if (container instanceof EcolegoParameter) {
			setBeanModel(new ParameterEntryBeanModel());
			// The highlighter is created once and reused, and it is added on each parameter read;
			// `release` removes it again.
			if (emptyValueHighlighter == null) {
				emptyValueHighlighter = new EmptyValueHighlighter();
			}
			getTable().addHighlighter(emptyValueHighlighter);
			SimulationSettings.SimulationType method = dataModel.getSimulationSettings().getSimulationType();
			
			selector = new AnalysisRequirementSelector();
			// A simulation type without a case leaves the new selector in its default state.
			switch (method) {
			case DETERMINISTIC:
				selector.setDeterministic();
				break;
			case PROBABILISTIC:
				selector.setProbabilistic();
				break;
			case SENSITIVITY_ANALYSIS:
				selector.setSensitivityAnalysis(dataModel.getSensitivityAnalysisSettings());
				break;
			}
		} else if (container instanceof Delay) {
			setBeanModel(new DelayEntryBeanModel());
		} else if (container instanceof RunningMean) {
			setBeanModel(new RecorderEntryBeanModel());
		} else if (container instanceof Snapshot) {
			setBeanModel(new SnapshotEntryBeanModel());
		} else if (container instanceof DiscreteEvent) {
			setBeanModel(new DiscreteEventEntryBeanModel());
		} else if (container instanceof ModelOutput || container instanceof Connector) {
			setBeanModel(new ValueContainerEntryBeanModel());
		}
		
		// The bean model must be installed before the superclass reads values, since the table is
		// built from it.
		super.readValues(dataModel, container);
		container.addPropertyChangeListener(parameterCreator);
		container.addPropertyChangeListener(idAndDimensionHandler);
	}
	
	@Override
	public void release() {
		// Nothing is removed when no object is being edited; the highlighter is detached
		// separately, whether or not it was ever added to this table.
		if (editedObject != null) {
			editedObject.removePropertyChangeListener(idAndDimensionHandler);
			editedObject.removePropertyChangeListener(parameterCreator);
		}
		if (emptyValueHighlighter != null) {
			getTable().removeHighlighter(emptyValueHighlighter);
		}
		super.release();
	}
	
	/**
	 * Stops any cell edit first so a pending value is committed. It then clears the unparsed
	 * string of each equation that `DataObjectFinder` finds in the edited object.
	 */
	public void reparseEquations() {
		GUIUtil.stopEditing(getTable());
		Collection<Equation> s = DataObjectFinder.getEquations(editedObject);
		for (Equation e : s) {
			e.setUnparsedString(null, false);
		}
	}
	
	/**
	 * Handles changes to the edited object's sub-system and id properties
	 */
	private class IdHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("sub-system".equals(evt.getPropertyName())) {
				// A sub-system change can alter what the editing tools offer, so they re-read the
				// same object.
				editingToolContainer.readValues(dataModel, editedObject);
			} else if ("id".equals(evt.getPropertyName())) {
				reparseEquations();
			}
		}
	}
	
	/**
	 * Paints a cell light red when it is unselected and holds null, and the current analysis
	 * requires that property.
	 */
	public class EmptyValueHighlighter extends AbstractHighlighter {
		protected Component doHighlight(Component component, ComponentAdapter adapter) {
			int col = 0;
		    int row = 0;		    
			JXTable table = (JXTable)adapter.getComponent();
			// The table may be sorted or have reordered columns, so view indices are converted to
			// model indices before the model is queried.
			col = table.convertColumnIndexToModel(adapter.column);
			row = table.convertRowIndexToModel(adapter.row);
			
			boolean highlight = false;
			if (!adapter.isSelected()) {
				Object value = adapter.getValueAt(row, col);
				if (value == null) {
					MultiDimensionalValueContainerEntryModel<ParameterEntry> model = (MultiDimensionalValueContainerEntryModel<ParameterEntry>) getTableModel();
					
					// Default rows and columns are never highlighted, and an attribute of -1 means
					// the cell maps to no entry property.
					if (!model.isDefaultRow(row) && !model.isDefaultColumn(col)) {
						int attribute = model.getAttribute(row, col);
						if (attribute != -1) {
							String property = model.getProperty(attribute);
							Object[] indices = model.getIndices(row, col);
							
							EcolegoParameter edo = (EcolegoParameter)model.getContainer();
							
							// check if parameter is selected for sensitivity analysis or probabilistic
							// In that case, make sure we remove the scenario mapping
							boolean selected = false;
							// Scenario indices are stripped before the lookup because analysis
							// selections are keyed without them.
							if (selector.isProbabilistic()) {
								selected = dataModel.getProbabilisticSettings().isSelectedParameter(edo, DomainUtil.removeScenarioIndex(edo, indices));
							} else if (selector.isSensitivityAnalysis()) {
								selected = dataModel.getSensitivityAnalysisSettings().isSelectedParameter(edo, DomainUtil.removeScenarioIndex(edo, indices));
							}
							
							if (selected) {
								// For a selected parameter, the required fields follow the
								// selector. With `isPdf` true, for example, an empty PDF cell
								// turns red, and with `isMinMax` true both the min and the max
								// cells do.
								highlight = (property == ParameterEntry.VALUE.getKey() && selector.isValue()) ||
									(property == ParameterEntry.PDF.getKey() && selector.isPdf()) ||
									(property == ParameterEntry.MIN_VALUE.getKey() && selector.isMinMax()) ||
									(property == ParameterEntry.MAX_VALUE.getKey() && selector.isMinMax());
							} else {
								// An unselected parameter only needs a value, so only an empty
								// `VALUE` cell is marked.
								highlight = property == ParameterEntry.VALUE.getKey();
							}
						}
					}
				}
			}
			if (highlight) {
				component.setBackground(GUIUtil.LIGHT_RED);
			}
			return component;
		}		
		
	}
}

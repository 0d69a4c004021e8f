/*
 * Table cell editor that picks an output type through an OutputTypeComboBox. setObjectType
 * switches the box to the choices for a simulation stage and preselects the first entry.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import javax.swing.DefaultCellEditor;

import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.filter.OutputTypeComboBox;

public class OutputTypeCellEditor extends DefaultCellEditor {

	public OutputTypeCellEditor() {	
		this(null);
	}
	
	public OutputTypeCellEditor(ESimulationStage type) {
		super(new OutputTypeComboBox(type, false, true));
	}

	public void setObjectType(ESimulationStage type) {
		OutputTypeComboBox box = (OutputTypeComboBox)getComponent();
		box.setType(type);
		// An empty list leaves the selection as it is.
		if (box.getItemCount() > 0) {
			box.setSelectedIndex(0);
		}
	}

}

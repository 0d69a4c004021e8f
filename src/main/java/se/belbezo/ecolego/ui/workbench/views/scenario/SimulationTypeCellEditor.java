/*
 * Offers simulation types in a combo box inside a table cell.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class SimulationTypeCellEditor extends DefaultCellEditor {

	@SuppressWarnings("unchecked")
	public SimulationTypeCellEditor() {
		super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
		// The model is fetched back from the component because the super constructor call has to
		// come first.
		DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox) getComponent()).getModel();
		model.addElement(SimulationSettings.SimulationType.DETERMINISTIC);
		model.addElement(SimulationSettings.SimulationType.PROBABILISTIC);
		// Checked once when the editor is built, so sensitivity analysis appears only if analysis
		// mode is on at that moment.
		if (Initializer.isAnalysis()) {
			model.addElement(SimulationSettings.SimulationType.SENSITIVITY_ANALYSIS);
		}
	}
}

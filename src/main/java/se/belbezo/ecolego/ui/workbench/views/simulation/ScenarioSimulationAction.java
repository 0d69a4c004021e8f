/*
 * Toggle action that copies its selected state into the scenarios flag of the current data model's
 * simulation settings. Selecting and unselecting both write isSelected(), so the flag follows the
 * toggle whichever event fires. A data model must be selected at that time.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ItemEvent;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.util.AbstractStateAction;

public class ScenarioSimulationAction extends AbstractStateAction {
	public ScenarioSimulationAction() {
		super("ScenarioSimulationAction");
	}

	public void actionSelected(ItemEvent e) {
		DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
		model.getSimulationSettings().setScenarios(isSelected());
	}

	public void actionUnselected(ItemEvent e) {
		DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
		model.getSimulationSettings().setScenarios(isSelected());
	}
}

/*
 * Simulation-type action, decorated from the key "SensitivityAnalysisSimulationAction", that sets
 * sensitivity analysis when selected.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import se.belbezo.ecolego.domain.model.SimulationSettings;

public class SensitivityAnalysisSimulationAction extends AbstractSimulationTypeAction {
	public SensitivityAnalysisSimulationAction() {
		super("SensitivityAnalysisSimulationAction",
				SimulationSettings.SimulationType.SENSITIVITY_ANALYSIS);
	}
}

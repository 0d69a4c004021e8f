/*
 * Simulation-type action, decorated from the key "DeterministicSimulationAction", that sets
 * deterministic simulation when selected.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import se.belbezo.ecolego.domain.model.SimulationSettings;

public class DeterministicSimulationAction extends AbstractSimulationTypeAction {
	public DeterministicSimulationAction() {
		super("DeterministicSimulationAction", SimulationSettings.SimulationType.DETERMINISTIC);
	}
}

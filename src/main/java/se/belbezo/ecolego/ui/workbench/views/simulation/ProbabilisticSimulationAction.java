/*
 * Simulation-type action, decorated from the key "ProbabilisticSimulationAction", that sets
 * probabilistic simulation when selected.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import se.belbezo.ecolego.domain.model.SimulationSettings;

public class ProbabilisticSimulationAction extends AbstractSimulationTypeAction {
	public ProbabilisticSimulationAction() {
		super("ProbabilisticSimulationAction", SimulationSettings.SimulationType.PROBABILISTIC);
	}
}

/*
 * Renders simulation settings cells, keyed to their show action.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

public class SimulationSettingsTableRenderer extends AbstractSettingsTableRenderer {

	public SimulationSettingsTableRenderer() {
		super("show-simulation-settings");
	}
}

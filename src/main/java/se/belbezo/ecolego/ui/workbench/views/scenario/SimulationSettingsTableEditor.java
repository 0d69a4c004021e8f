/*
 * Edits a scenario's simulation settings from a table cell through the workbench editor manager.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class SimulationSettingsTableEditor extends AbstractSettingsTableEditor {

	public SimulationSettingsTableEditor() {
		super("SimulationSettingsAction");
	}

	/**
	 * Edits the scenario's settings object directly rather than a copy, then trims it after the
	 * editor returns.
	 */
	public void edit(DataModel d, Scenario s) {
		SimulationSettings settings = s.getSimulationSettings();
		Workbench.getEditorManager().editValue(d, settings);
		settings.trim();
	}

}

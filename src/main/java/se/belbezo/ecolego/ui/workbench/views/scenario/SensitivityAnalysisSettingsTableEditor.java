/*
 * Edits a scenario's sensitivity analysis settings from a table cell, naming its action to the
 * base class.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class SensitivityAnalysisSettingsTableEditor extends AbstractSettingsTableEditor {

	public SensitivityAnalysisSettingsTableEditor() {
		super("SensitivityAnalysisAction");
	}

	/**
	 * Opens the workbench editor on the scenario's own settings object, then trims that object
	 * once editValue returns.
	 */
	public void edit(DataModel d, Scenario s) {
		SensitivityAnalysisSettings settings = s.getSensitivityAnalysisSettings();
		Workbench.getEditorManager().editValue(d, settings);
		settings.trim();
	}
}

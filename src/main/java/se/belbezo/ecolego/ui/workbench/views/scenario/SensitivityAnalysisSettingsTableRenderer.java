/*
 * Renders sensitivity analysis settings cells, keyed to their show action.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

public class SensitivityAnalysisSettingsTableRenderer extends AbstractSettingsTableRenderer {

	public SensitivityAnalysisSettingsTableRenderer() {
		super("show-sensitivity-analysis-settings");
	}
}

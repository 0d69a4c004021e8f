/*
 * Cell editor that opens the scenario's probabilistic settings in the workbench editor manager and
 * then trims those settings.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ProbabilisticSettingsTableEditor extends AbstractSettingsTableEditor {
    public ProbabilisticSettingsTableEditor() {
        super("ProbabilisticSettingsAction");
    }

    @Override
    public void edit(DataModel dataModel, Scenario scenario) {
        ProbabilisticSettings settings = scenario.getProbabilisticSettings();
        Workbench.getEditorManager().editValue(dataModel, settings);
        // Trim runs once editValue has returned, on the same settings object that was passed to
        // the editor.
        settings.trim();
    }
}

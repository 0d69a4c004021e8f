/*
 * Settings button renderer bound to the probabilistic-settings action key.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

public class ProbabilisticSettingsTableRenderer extends AbstractSettingsTableRenderer {
    public ProbabilisticSettingsTableRenderer() {
        super("show-probabilistic-settings");
    }
}

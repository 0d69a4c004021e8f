/*
 * Empty subclass of CreateScatterChartAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateScatterChartAction;

public class CreateOutputsScatterChartAction extends CreateScatterChartAction {

}

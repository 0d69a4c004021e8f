/*
 * Empty subclass of CreateTimeChartAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateTimeChartAction;

public class CreateOutputsTimeChartAction extends CreateTimeChartAction {

}

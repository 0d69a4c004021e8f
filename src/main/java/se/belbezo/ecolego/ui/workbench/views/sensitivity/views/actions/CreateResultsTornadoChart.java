/*
 * Empty subclass of CreateTornadoChartAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateTornadoChartAction;

public class CreateResultsTornadoChart extends CreateTornadoChartAction {

	
}

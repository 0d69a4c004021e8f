/*
 * Empty subclass of CreateMorrisChartAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateMorrisChartAction;

public class CreateResultsMorrisChart extends CreateMorrisChartAction {

	
}

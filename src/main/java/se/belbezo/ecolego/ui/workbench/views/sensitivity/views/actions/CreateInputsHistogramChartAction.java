/*
 * Empty subclass of CreateHistogramAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateHistogramAction;

public class CreateInputsHistogramChartAction extends CreateHistogramAction {

}

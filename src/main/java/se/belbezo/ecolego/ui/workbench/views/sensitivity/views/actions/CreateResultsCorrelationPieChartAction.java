/*
 * Empty subclass of CreateCorrelationPieChartAction, with all behaviour inherited and nothing
 * added.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationPieChartAction;

public class CreateResultsCorrelationPieChartAction extends CreateCorrelationPieChartAction {

}

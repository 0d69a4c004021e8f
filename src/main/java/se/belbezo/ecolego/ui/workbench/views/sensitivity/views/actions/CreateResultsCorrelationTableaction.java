package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTableAction;

/**
 * Create a table with all chosen outputs and the corresponding correlation.
 */
public class CreateResultsCorrelationTableaction extends CreateCorrelationTableAction {
	
}

/*
 * Table action whose createTable override asks the presentation factory for a correlation overview
 * table. The constructor registers it under the CreateCorrelationOverviewTableAction key.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.workbench.actions.CreateTableAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Create a table with all chosen outputs and inputs, showing correlation
 * coefficients.
 */
public class CreateResultsCorrelationOverviewTableAction extends CreateTableAction {

	public CreateResultsCorrelationOverviewTableAction() {
		ActionRepository.decorate(this, "CreateCorrelationOverviewTableAction");
	}

	/**
	 * Passes refs on unchanged and returns whatever the factory builds, with no checks here.
	 */
	public Table createTable(PresentationObjectFactory factory, OutputReference[] refs) {
		return factory.createCorrelationOverviewTable(refs);
	}
}

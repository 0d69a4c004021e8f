package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateRawDataTableAction;

/**
 * Create a table with all chosen outputs, holding raw data.
 */
public class CreateOutputsRawDataTableAction extends CreateRawDataTableAction {

}

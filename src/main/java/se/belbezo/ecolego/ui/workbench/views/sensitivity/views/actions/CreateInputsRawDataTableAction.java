package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateRawDataTableAction;

/**
 * Create a table with all chosen inputs, containing raw data.
 */
public class CreateInputsRawDataTableAction extends CreateRawDataTableAction {

}

/*
 * Shows the shared database import dialog after filling it from the default database model.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseImportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ImportParametersFromDatabaseAction extends AbstractAction {

	/***************************************************************************
	 * Constructor
	 **************************************************************************/

	public ImportParametersFromDatabaseAction() {

		ActionRepository.decorate(this, "ImportParametersFromDatabaseAction");
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		DatabaseImportDialog dialog = DatabaseImportDialog.getInstance();
		// The singleton dialog is refilled from DefaultDatabaseModel on each run, so it shows the
		// current model rather than values left from an earlier opening.
		dialog.readValues(DefaultDatabaseModel.getModel());

		dialog.showDialog();
	}
}

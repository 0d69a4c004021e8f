/*
 * Opens the shared radionuclide import dialog for the data model of the current project.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides.ImportRadionuclidesFromDatabaseDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ImportRadionuclidesFromDatabaseAction extends AbstractAction {

	/***************************************************************************
	 * Constructor
	 **************************************************************************/

	public ImportRadionuclidesFromDatabaseAction() {

		ActionRepository.decorate(this,
				"ImportRadionuclidesFromDatabaseAction");
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		ImportRadionuclidesFromDatabaseDialog dialog = ImportRadionuclidesFromDatabaseDialog
				.getInstance();
		// The data model comes from the project that Util.getProject returns when the action
		// fires, not from one captured earlier.
		dialog.showDialog(Util.getProject().getDataModel());
	}
}

/*
 * Shows the library update check dialog for the project that Util.getProject returns, using the
 * action key for synchronizing with the library.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.CheckForLibraryUpdatesDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CheckForLibraryUpdatesAction extends AbstractAction {

	public CheckForLibraryUpdatesAction() {
		ActionRepository.decorate(this, "SynchronizeWithLibraryAction");
	}
	
	public void actionPerformed(final ActionEvent ae) {
        CheckForLibraryUpdatesDialog.showDialog(Util.getProject());
	}

	
}

/*
 * Repeats a library add into the current subsystem by passing it to the library dialog's
 * addAgainFromLibrary.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class AddAgainFromLibraryAction extends AbstractAction {
	
	public AddAgainFromLibraryAction() {
		ActionRepository.decorate(this, "AddAgainFromLibraryAction");
	}

	public void actionPerformed(final ActionEvent ae) {
		final ISubSystem targetSubSystem = ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSubSystem();
		// Does nothing when there is no current subsystem or when it is a transport subsystem.
		if (targetSubSystem != null && !(targetSubSystem instanceof TransportSubSystem)) {
			GetFromLibraryDialog.addAgainFromLibrary(targetSubSystem);
		}
	}
	
	
}

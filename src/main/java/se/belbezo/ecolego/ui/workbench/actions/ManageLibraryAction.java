/*
 * Opens the single shared library management dialog, fetched through getInstance each time the
 * action fires.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.ManageLibraryDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ManageLibraryAction extends AbstractAction {

	public ManageLibraryAction() {

		ActionRepository.decorate(this, "ManageLibraryAction");
	}

	public void actionPerformed(ActionEvent ae) {

		ManageLibraryDialog.getInstance().showDialog();
	}
}

/*
 * Opens the single shared glossary management dialog, fetched through getInstance each time the
 * action fires.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.ManageGlossaryDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ManageGlossaryAction extends AbstractAction {

	public ManageGlossaryAction() {

		ActionRepository.decorate(this, "ManageGlossaryAction");
	}

	public void actionPerformed(ActionEvent ae) {

		ManageGlossaryDialog.getInstance().showDialog();
	}
}

/*
 * Opens the single shared category management dialog, fetched through getInstance each time the
 * action fires.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.ManageCategoriesDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ManageCategoriesAction extends AbstractAction {

	public ManageCategoriesAction() {

		ActionRepository.decorate(this, "ManageCategoriesAction");
	}

	public void actionPerformed(ActionEvent ae) {

		ManageCategoriesDialog.getInstance().showDialog();
	}
}

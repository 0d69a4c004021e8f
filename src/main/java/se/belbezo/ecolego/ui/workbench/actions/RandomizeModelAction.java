/*
 * Shows a randomize dialog for the project currently selected in the workbench.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.RandomizeModelDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class RandomizeModelAction extends AbstractAction {

	/**
	 * Created on first use and then reused, so later runs show the same dialog instance for the
	 * newly selected project.
	 */
	private RandomizeModelDialog randomizeDialog;

	public RandomizeModelAction() {

		ActionRepository.decorate(this, "RandomizeModelAction");
	}

	public void actionPerformed(ActionEvent ae) {

		EcolegoProject p = EcolegoWorkbench.getSelectionManager()
				.getSelectedProject();

		if (randomizeDialog == null)
			randomizeDialog = new RandomizeModelDialog(EcolegoWorkbench
					.getFrame());

		randomizeDialog.showDialog(p);
	}
}

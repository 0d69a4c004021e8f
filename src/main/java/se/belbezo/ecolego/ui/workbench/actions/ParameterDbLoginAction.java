/*
 * Starts the parameter database login through the Ecolego workbench, passing true. This action
 * keeps no state of its own.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ParameterDbLoginAction extends AbstractAction {

	/***************************************************************************
	 * Constructor
	 **************************************************************************/

	public ParameterDbLoginAction() {

		ActionRepository.decorate(this, "ParameterDbLoginAction");
	}

	public void actionPerformed(ActionEvent e) {

		EcolegoWorkbench.getWorkbench().loginToParameterDatabase(true);
	}
}

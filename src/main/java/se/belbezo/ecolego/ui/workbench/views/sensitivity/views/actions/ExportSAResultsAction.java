/*
 * Action for exporting sensitivity-analysis results; when triggered, it only prints a line to
 * standard output.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportSAResultsAction extends AbstractAction {

	public ExportSAResultsAction() {
		ActionRepository.decorate(this, "ExportSAResultsAction");
		// Starts disabled, so it cannot fire until something enables it.
		this.setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("Exports SA results...");
			
	}

}

/*
 * Opens the editor on the current data model's probabilistic settings. The action is decorated
 * from the key "ProbabilisticSettingsAction" and starts disabled.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ProbabilisticSettingsAction extends AbstractAction {
	public ProbabilisticSettingsAction() {
		ActionRepository.decorate(this, "ProbabilisticSettingsAction");
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The model is read at click time, so the editor targets whatever model is selected then.
		final DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
		EcolegoWorkbench.getEditorManager().editValue(model, model.getProbabilisticSettings());
	}
}

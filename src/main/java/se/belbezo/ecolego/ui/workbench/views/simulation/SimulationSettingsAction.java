/*
 * Menu or toolbar action that opens the editor for the simulation settings of the selected data
 * model; it starts disabled and is enabled elsewhere.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class SimulationSettingsAction extends AbstractAction {

    public SimulationSettingsAction() {
        // The decorate call gets this action and the key "SimulationSettingsAction".
        ActionRepository.decorate(this, "SimulationSettingsAction");
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Expects a data model to be selected when the action fires.
        DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
        EcolegoWorkbench.getEditorManager().editValue(model, model.getSimulationSettings());
    }

}

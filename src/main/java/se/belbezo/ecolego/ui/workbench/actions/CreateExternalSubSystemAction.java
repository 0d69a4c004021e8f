/*
 * Adds an external sub system and an external model built from it to the selected project's block
 * model in one step.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateExternalSubSystemAction extends AbstractAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateExternalSubSystemAction() {
        ActionRepository.decorate(this, "CreateExternalSubSystemAction"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // Without a selected project, the action does nothing.
        if (project == null) {
            return;
        }
        DataModel model = project.getDataModel();
        // The sub system currently selected in the workbench is passed to the factory along with a
        // null first argument.
        ISubSystem subSystem = EcolegoWorkbench.getSelectionManager().getSubSystem();

        // external sub system
        ExternalSubSystem external = model.getFactory().createExternalSubSystem(null, subSystem);
        model.getBlockModel().add(external);

        // external model
        ExternalModel externalModel = model.getFactory().createExternalModel(external);
        // The external model is made from the sub system created above, so that sub system is
        // built and added first; both go into the same block model.
        model.getBlockModel().add(externalModel);

    }
}

/*
 * Creates a nuclide decay pair with the selected project's data model factory. The pair and that
 * model go to the editor manager's createValue, instead of this action adding the pair to a model
 * itself.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class CreateDecayPairAction extends AbstractAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateDecayPairAction() {
        ActionRepository.decorate(this, "CreateDecayPairAction"); //$NON-NLS-1$
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Assumes a project is selected; the chain reads its data model with no null check.
        DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
        NuclideDecayPair pair = model.getFactory().createNuclideDecayPair();
        Workbench.getEditorManager().createValue(model, pair);
    }
}

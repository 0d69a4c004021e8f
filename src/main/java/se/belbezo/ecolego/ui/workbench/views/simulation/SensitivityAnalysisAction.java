/*
 * Opens the editor on the current data model's sensitivity analysis settings. Unlike the
 * probabilistic settings action, it stays enabled after construction. The model is looked up at
 * click time, so a data model must be selected when the action runs.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class SensitivityAnalysisAction extends AbstractAction
{
    /**
     * Creates a new {@link SensitivityAnalysisAction}.
     */
    public SensitivityAnalysisAction()
    {
        ActionRepository.decorate(this, "SensitivityAnalysisAction"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        final DataModel model = EcolegoWorkbench.getSelectionManager().getDataModel();
        EcolegoWorkbench.getEditorManager().editValue(model, model.getSensitivityAnalysisSettings());
    }
}

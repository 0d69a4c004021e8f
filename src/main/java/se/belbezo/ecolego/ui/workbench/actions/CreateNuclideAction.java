/*
 * Action that opens the add-nuclide dialog for the selected project's data model. The dialog is
 * created on first use and reused on every later run.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.material.AddNuclideDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateNuclideAction extends AbstractAction
{
    /**
     * Created lazily on the first run that has a data model, and then kept for the life of this
     * action. Later runs call showDialog on the same instance.
     */
    private AddNuclideDialog dialog;

    public CreateNuclideAction()
    {
        ActionRepository.decorate( this, "CreateNuclideAction" );
    }

    public void actionPerformed( ActionEvent event )
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // A missing project yields a null data model, and the action then does nothing.
        DataModel dataModel = project != null ? project.getDataModel() : null;
        if ( dataModel != null )
        {
            if (dialog == null) 
            	dialog = new AddNuclideDialog();
            dialog.showDialog( dataModel );
        }
    }
}

/*
 * Disconnects the current project from revision control by clearing its project revision once the
 * user confirms. A project with no revision gets an error dialog instead, and with no current
 * project the action does nothing.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

public class DisconnectProjectAction extends AbstractAction {



    public DisconnectProjectAction() {
        super(EcolegoMessages.getString("DisconnectProjectAction.DisconnectProjectActionName"));
    }
    @Override
    public void actionPerformed(ActionEvent e) {


        EcolegoProject project = Util.getProject();
        if (project != null) {


            // Is the project connected
            if (project.getRevisions().getProjectRevision() == null) {

                Dialogs.error(EcolegoMessages.getString("DisconnectProjectAction.NoSVNErrorDialogMessage")) ;

            } else {

                boolean ok = Dialogs.confirm(EcolegoMessages.getString("DisconnectProjectAction.ConfirmDisconnectDialogMessage"));
                if (ok) {

                    // A null project revision is exactly the state the check above treats as not
                    // connected, so running the action again shows the error.
                    project.getRevisions().setProjectRevision(null);

                }
            }
        }
    }
}

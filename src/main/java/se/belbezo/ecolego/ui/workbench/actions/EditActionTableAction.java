/*
 * Opens the action table of the current data model, found through Util, in the workbench editor
 * manager so it can be edited.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class EditActionTableAction extends AbstractAction {
    public EditActionTableAction() {
        ActionRepository.decorate(this, "EditActionTableAction");
    }

    public void actionPerformed(ActionEvent ae) {
        DataModel model = Util.getDataModel();
        // When there is no current data model, the action silently does nothing.
        if (model != null) {
            Workbench.getEditorManager().editValue(model, model.getActionTable());
        }
    }

}

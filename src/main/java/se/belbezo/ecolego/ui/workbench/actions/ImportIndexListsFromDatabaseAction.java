/*
 * Opens the shared index-list import dialog, filled from the default database model. The Excel
 * action opens the same singleton dialog but fills it from a freshly read model instead.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists.ImportDatabaseIndexListDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ImportIndexListsFromDatabaseAction extends AbstractAction {

    /***************************************************************************
     * Constructor
     **************************************************************************/

    public ImportIndexListsFromDatabaseAction() {

        ActionRepository.decorate(this, "ImportIndexListsFromDatabaseAction");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        ImportDatabaseIndexListDialog dialog = ImportDatabaseIndexListDialog
                .getInstance();
        // Values are read in before the dialog is shown, so each opening reflects the default
        // model as it is at that moment.
        dialog.readValues(DefaultDatabaseModel.getModel());

        dialog.showDialog();
    }
}

/*
 * Opens the database import dialog after filling it from the default database model.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseImportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ImportBlocksFromDatabaseAction extends AbstractAction {
    
    public ImportBlocksFromDatabaseAction() {
        ActionRepository.decorate(this, "ImportParametersFromDatabaseAction");
    }
    
    public void actionPerformed(ActionEvent e) {
        DatabaseImportDialog instance = DatabaseImportDialog.getInstance();
        // The dialog is a shared instance, so it is refilled from the default database model each
        // time, before it is shown.
        instance.readValues(DefaultDatabaseModel.getModel());
        instance.showDialog();
    }
}

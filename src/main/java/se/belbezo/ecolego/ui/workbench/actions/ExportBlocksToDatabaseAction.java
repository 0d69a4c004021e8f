/*
 * Shows the database export dialog and does nothing else. Its repository key names parameters,
 * while the class name says blocks.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseExportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportBlocksToDatabaseAction extends AbstractAction {
    public ExportBlocksToDatabaseAction() {
        ActionRepository.decorate(this, "ExportParametersToDatabaseAction");
    }
    
    public void actionPerformed(ActionEvent e) {
        DatabaseExportDialog.show();
    }
}

/*
 * An action whose only work is to open the static parameter database export dialog, with its
 * presentation set from the repository key in the constructor.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseExportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportParametersToDatabaseAction extends AbstractAction {

  public ExportParametersToDatabaseAction() {
    ActionRepository.decorate(this, "ExportParametersToDatabaseAction");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    DatabaseExportDialog.show();
  }
}

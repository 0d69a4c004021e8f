/*
 * Swing action that fills the shared database update dialog with values from the default database
 * model and then shows it.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseUpdateDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * Runs the parameter database update dialog.
 */
public class UpdateParametersFromDatabaseAction extends AbstractAction {

  /**
   * Constructor for UpdateParametersFromDatabaseAction.
   */
  public UpdateParametersFromDatabaseAction() {
    ActionRepository.decorate(this, "UpdateParametersFromDatabaseAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    DatabaseUpdateDialog instance = DatabaseUpdateDialog.getInstance();
    // Values are read before `showDialog` is called, so the dialog opens already showing the
    // current database model. If the two calls are swapped, it opens without them.
    instance.readValues(DefaultDatabaseModel.getModel());
    instance.showDialog();
  }
}

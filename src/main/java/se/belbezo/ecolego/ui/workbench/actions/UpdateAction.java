/*
 * Swing action that builds a new update dialog on the workbench frame each time it runs, then
 * shows it.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.UpdateDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Action for the update.
 */
public class UpdateAction extends AbstractAction {

  /**
   * Constructor for UpdateAction.
   */
  public UpdateAction() {
    ActionRepository.decorate(this, "UpdateAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // A new dialog is created per invocation, owned by the workbench frame, so no dialog state
    // carries over from a previous run.
    UpdateDialog dialog = new UpdateDialog(Workbench.getFrame());
    dialog.showDialog();
  }
}

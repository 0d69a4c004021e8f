/*
 * Swing action that shows the preferences dialog instance returned by
 * `EcolegoPreferencesDialog.getInstance`.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.preferences.EcolegoPreferencesDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Action for showing the preferences dialog.
 */
public class ShowPreferencesDialogAction extends AbstractAction {

  /**
   * Constructor for ShowPreferencesDialogAction.
   */
  public ShowPreferencesDialogAction() {
    ActionRepository.decorate(this, "ShowPreferencesDialogAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // The dialog comes from `getInstance` rather than being constructed here. Repeated invocations
    // therefore show whatever object that method returns.
    EcolegoPreferencesDialog.getInstance().showDialog();
  }
}

/*
 * Swing action that opens the about dialog through a static call on `AboutDialog`.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.AboutDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Action for showing the about dialog.
 */
public class ShowAboutDialogAction extends AbstractAction {

  /**
   * Constructor for ShowAboutDialogAction.
   */
  public ShowAboutDialogAction() {
    ActionRepository.decorate(this, "ShowAboutDialogAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // No frame or selection is passed; the dialog call takes no arguments.
    AboutDialog.showDialog();
  }
}

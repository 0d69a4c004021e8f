/*
 * An action that only opens the static find dialog, decorated from its repository key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.FindDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class FindAction extends AbstractAction {

  public FindAction() {
    ActionRepository.decorate(this, "FindAction");
  }

  public void actionPerformed(ActionEvent e) {
    FindDialog.showDialog();
  }
}

/*
 * Opens the get-from-library dialog for the subsystem currently selected, except when that
 * subsystem is a transport subsystem.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class GetFromLibraryAction extends AbstractAction {

  public GetFromLibraryAction() {
    ActionRepository.decorate(this, "GetFromLibraryAction");
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    EcolegoSelectionManager selectionManager = (EcolegoSelectionManager) Workbench.getSelectionManager();
    ISubSystem targetSubSystem = selectionManager.getSubSystem();
    // If no subsystem is selected, or the selected one is a transport subsystem, nothing happens.
    if (targetSubSystem != null) {
      if (!(targetSubSystem instanceof TransportSubSystem)) {
        GetFromLibraryDialog.getFromLibrary(targetSubSystem);
      }
    }
  }
}

/*
 * Opens the matrix export dialog for the currently selected project, building the dialog on first
 * use and reusing the same instance afterwards.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportMatrixDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportMatrixAction extends AbstractAction {
  private ExportMatrixDialog exportMatrixDialog;

  public ExportMatrixAction() {
    ActionRepository.decorate(this, "ExportMatrixAction");
    // The action starts disabled, so it does nothing from the menu until it is enabled elsewhere.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent ae) {
    EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
    // With no selected project, nothing happens.
    if (project != null) {
      if (exportMatrixDialog == null) {
        exportMatrixDialog = new ExportMatrixDialog(EcolegoWorkbench.getFrame());
      }
      exportMatrixDialog.showDialog(project);
    }
  }

}

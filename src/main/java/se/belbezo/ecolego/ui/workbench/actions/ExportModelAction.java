/*
 * Exports the selected project's model into a directory the user picks. It first checks that the
 * project's properties allow it to run, and it shows an export dialog that is created once and
 * then reused.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportModelDialog;
import se.belbezo.ecolego.ui.workbench.views.errors.ErrorView;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportModelAction extends AbstractAction {

  private ExportModelDialog dialog;

  public ExportModelAction() {
    ActionRepository.decorate(this, "ExportModelAction");
    // The action starts disabled and stays inert until it is enabled elsewhere.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent ae) {
    EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
    if (project == null) {
      return;
    }
    // An invalid model stops here: an error is shown and the error view is opened so the user can
    // see the problems.
    if (!project.getDataModel().getProjectProperties().canRun()) {
      Dialogs.error(EcolegoMessages.getString("ExportModelAction.ModelInvalidErrorDialogMessage"));
      EcolegoWorkbench.getViewManager().openView(ErrorView.ID);
      return;
    }

    //ask for directory
    File targetDir = FileChooserUtil.showOpenFileChooserDialog(EcolegoWorkbench.getFrame(), null,
        FileChooserUtil.DIRECTORY_FILE_FILTER, true);

    // Cancelling the directory chooser gives null and ends the action.
    if (targetDir == null) {
      return;
    }

    if (targetDir != null) {
      // The dialog is built on first use and reused for later exports, each time receiving the
      // current project and directory.
      if (dialog == null) {
        dialog = new ExportModelDialog(EcolegoWorkbench.getFrame());
      }
      dialog.showDialog(project, targetDir);
    }
  }
}

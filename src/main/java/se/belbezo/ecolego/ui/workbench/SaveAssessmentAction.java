/*
 * Saves the selected project as an assessment file through the workspace persistence, after asking
 * the user for a target in a save dialog. The default target comes from the project's current file
 * or, if it has none, from the home directory. On success the chosen file becomes the project's
 * file.
 */
package se.belbezo.ecolego.ui.workbench;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GenericFileFilter;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;

public class SaveAssessmentAction extends AbstractAction
{

  public SaveAssessmentAction()
  {
    ActionRepository.decorate(this, "SaveAssessmentAction");
    // The action starts disabled and is not enabled anywhere in this class.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
    if (project != null)
    {
      // The cast assumes the workspace persistence is an EcolegoWorkspacePersistence; any other
      // type raises ClassCastException here.
      EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace
          .getWorkspace().getWorkspacePersistence();
      String extension = persistence.getAssessmentExtension();

      // use the existing file if there is one, otherwise use the home dir
      File defaultFile;
      if (project.getProjectFile() != null)
        defaultFile = IOUtil.newExtension(project.getProjectFile(), extension);
      else
        defaultFile = new File(System.getProperty("user.home"), project.getName() + "."
            + extension);

      FileFilter assessmentFilter = new GenericFileFilter(EcolegoMessages
          .getString("SaveAssessmentAction.FileFilterDescription"), new String[] { "eas" });
      File file = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(), defaultFile,
          new FileFilter[] { assessmentFilter });
      // A null result from the chooser skips the save entirely.
      if (file != null)
      {
        try
        {
          persistence.saveAs(project, file);
          // The project file is updated only after saveAs returns, so a failed save leaves it
          // unchanged.
          project.setProjectFile(file);
        }
        catch (Exception ex)
        {
          Dialogs.exception("Failed to save assessment", ex);
        }

      }

    }
  }

}

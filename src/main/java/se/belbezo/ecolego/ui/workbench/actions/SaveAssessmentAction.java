/*
 * Saves the project selected in the workbench as an assessment file at a location the user
 * chooses. A default file name is suggested first: next to the project's own file if it has one,
 * otherwise in the user's home directory, named after the project. After a successful save the
 * project is pointed at the new file. Any exception during saving is shown in a dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GenericFileFilter;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;

public class SaveAssessmentAction
    extends AbstractAction
{
    public SaveAssessmentAction()
    {
        ActionRepository.decorate(this, "SaveAssessmentAction");
        // The action starts disabled, so it cannot fire until its enabled state is switched on.
        setEnabled(false);
    }

    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        
        // With no selected project the action does nothing.
        if (project != null)
        {
            // The cast requires the workspace persistence to be an EcolegoWorkspacePersistence;
            // any other type throws ClassCastException here.
            EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence)Workspace.getWorkspace().getWorkspacePersistence();
            String extension = persistence.getAssessmentExtension();
            File defaultFile;
            
            if (project.getProjectFile() != null)
            {
                // A project that already has a file derives its default name from that file and
                // the assessment extension.
                defaultFile = IOUtil.newExtension(project.getProjectFile(), extension);
            }
            else
            {
                // For an unsaved project named Lake with extension e, this suggests Lake.e in the
                // user's home directory.
                defaultFile = new File(System.getProperty("user.home"), project.getName() + "." + extension);
            }
            
            FileFilter assessmentFilter = new GenericFileFilter(
                EcolegoMessages.getString("SaveAssessmentAction.FileFilterDescription"), new String[]{"eas"});
            
            File file = FileChooserUtil.showSaveFileChooserDialog(
                Workbench.getFrame(), defaultFile, new FileFilter[]{assessmentFilter});
            
            if (file != null)
            {
                try
                {
                    persistence.saveAs(project, file);
                    
                    // The project file is updated only after saveAs returns, so a failed save
                    // keeps the previous file.
                    project.setProjectFile(file);
                }
                catch (Exception ex)
                {
                    // Catching Exception reports every failure from saving or updating the project
                    // instead of letting it reach the event thread.
                    Dialogs.exception("Failed to save assessment", ex);
                }
            }
        }
    }
}

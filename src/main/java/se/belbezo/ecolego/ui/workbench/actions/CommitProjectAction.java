/*
 * Commits the selected project to the Subversion entry it was last committed to or checked out
 * from. Without such an entry, the user confirms and picks a folder, and a new file entry is built
 * there. The project is saved as a copy in a temporary directory and passed to the base commit
 * action. finalizeCommit then records the commit entry as the project's revision, using the
 * project field set by prepareCommit.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.io.File;
import java.io.IOException;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNBrowser;
import se.belbezo.facilialib.ui.svn.SVNFilter;

public class CommitProjectAction extends AbstractCommitAction {
	
	/**
	 * Set by prepareCommit and read by finalizeCommit and createTempFile.
	 */
	private EcolegoProject project;

	public CommitProjectAction() {
		this("CommitProjectAction");
	}
	
	public CommitProjectAction(final String key) {
		super(key);
	}
    
    @Override
    protected void finalizeCommit() {
        project.getRevisions().setProjectRevision(getCommitEntry());
    }

    /**
     * Names the temporary file as the project's file.
     */
    protected File createTempFile(final String projectName, final File tempDir) {
        // Reads the project field, so it works only after prepareCommit has set it; with a null
        // directory, as prepareCommit passes, it still gives the right name.
        return new File(tempDir, project.getProjectFile().getName());
    }

    @Override
    protected void prepareCommit() {
        final EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
        this.project = project;
        SVNDirEntry url = project.getRevisions().getProjectRevision();
        // The stored revision entry decides the target, and its name becomes the committed file
        // name.
        if (url == null) {
            // Not yet in Subversion: let the user pick a target folder
            final boolean ok = Dialogs.confirm(EcolegoMessages.getString("CommitProjectAction.NoSVNErrorDialogMessage"));
            if (!ok) {
                return;
            }
            try {
                final SVNDirEntry dir = SVNBrowser.showBrowser(EcolegoMessages.getString("CommitProjectAction.CommitDialogMessage"), SVNFilter.DIRECTORY);
                if (dir == null) {
                    return;
                }
                final String fileName = createTempFile(project.getName(), null).getName(); // the entry is named as the copy committed
                final SVNURL root = SVNClient.getInstance().getRepositoryRoot();                                    
                // The new entry is a file under the chosen folder; for example, folder .../models
                // and name Lake.ecp give .../models/Lake.ecp. Size and revision are -1, with no
                // properties, date or author, as the file is not yet in the repository.
                final SVNURL fileURL = dir.getURL().appendPath(fileName, false);
                final String path = dir.getURL().getPath() + "/" + fileName;
                url = new SVNDirEntry(fileURL, root,
                        fileName,
                        SVNNodeKind.FILE,
                        -1, false, -1, null, null);
            } catch (SVNException e) {
                // After an error url stays null, and the check below ends the commit.
                handleException(e);
            }   
        }
        // Reached with a null url only after the Subversion error above; declining or cancelling
        // has already returned.
        if (url == null) {
            return;
        }
        final String fileName = url.getName();
        final File oldFile = project.getProjectFile();
        final File savedFile = project.getSavedFile();
        try {
            final File tempDir = Resources.createTempDir("ecolego_commit");
            final File tempFile = new File(tempDir, fileName);
            try {
                // The copy is saved under the entry's name, so the committed file matches the
                // repository path.
                Workspace.getWorkspace().getWorkspacePersistence().saveAs(project, tempFile);                                
                final String log = project.getLog();                                    
                setCommitInformation(tempFile, url, log);
            } finally {
                // Runs even when saving fails, so the project points at its own file again.
                project.setProjectFile(oldFile);
                project.setSavedFile(savedFile); // the copy is no save of the project: Revert goes back to its saved file
            }
        } catch (IOException e) {
            Dialogs.exception(EcolegoMessages.getString("CommitProjectAction.CommitFailedErrorDialogMessage"), e);
        }
    }

}

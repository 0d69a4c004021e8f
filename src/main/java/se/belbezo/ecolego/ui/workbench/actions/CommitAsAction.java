/*
 * Commits the selected project to a Subversion location the user picks, possibly under a new name.
 * prepareCommit saves a copy into a temporary directory and hands it to the base commit action
 * through setCommitInformation. finalizeCommit later stores the commit entry as the project's
 * revision, so the project is kept in a field between the two calls.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.io.File;
import java.io.IOException;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNBrowser;
import se.belbezo.facilialib.ui.svn.SVNFilter;

public class CommitAsAction extends AbstractCommitAction {
	
	/**
	 * Set by prepareCommit and read by finalizeCommit, which therefore relies on prepareCommit
	 * having run first.
	 */
	private EcolegoProject project;
	
    /**
     * Filter for the repository browser; its string form is also appended to the project name to
     * build the suggested file name.
     */
    private final SVNFilter extension;

	public CommitAsAction() {
		this("CommitProjectAsAction");
	}
	
	public CommitAsAction(final String key) {
		this(key, SVNFilter.ECOLEGO_FILE);
	}
	
    public CommitAsAction(final String key, final SVNFilter extension) {
        super(key);
        this.extension = extension;
    }
	
    @Override
    protected void finalizeCommit() {
        project.getRevisions().setProjectRevision(getCommitEntry());
    }

    @Override
    protected void prepareCommit() {
        final EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
        this.project = project;
        boolean addFile = false;
        SVNDirEntry dir = null;
        try {
            final String suggestedName = project.getName() + extension.toString();
            String suggestedPath = null;
            final SVNDirEntry previousEntry = project.getRevisions().getProjectRevision();
            // With an earlier revision, the suggested path is that entry's folder plus the
            // suggested name; for example, path /repo/a/old.x and name new.x give /repo/a/new.x.
            if (previousEntry != null) {
                final String oldPath = previousEntry.getURL() != null ? previousEntry.getURL().getPath() : null;
                if (oldPath != null && oldPath.lastIndexOf('/') != -1) {
                    suggestedPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + suggestedName;
                }
            }
            dir = SVNBrowser.showBrowser(EcolegoMessages.getString("CommitAsAction.CommitDialogTitle"), extension, suggestedName, suggestedPath);
            // A cancelled browser ends the commit before anything is saved.
            if (dir == null) {
                return;
            }
            final long newRevision = dir.getRevision();
            addFile = true;
        } catch (SVNException e) {
            // After a Subversion error the base class handles the exception and the commit stops.
            handleException(e);
            return;
        }
        final String fileName = dir.getName();
        final File oldFile = project.getProjectFile();
        final File savedFile = project.getSavedFile();
        try {
            final File tempDir = Resources.createTempDir("ecolego_commit");
            try {
                File tempFile = new File(tempDir, fileName);
                // The copy is saved under the name picked in the browser; the finally block puts
                // back whatever files saveAs leaves set on the project.
                Workspace.getWorkspace().getWorkspacePersistence().saveAs(project, tempFile);                                
                final String log = project.getLog();                                    
                setCommitInformation(tempFile, dir, log);
            } finally {
                // Runs even when saving fails, so the open project keeps its own project file.
                project.setProjectFile(oldFile);
                project.setSavedFile(savedFile); // the copy is no save of the project: Revert goes back to its saved file
            }
        } catch (IOException e) {
            Dialogs.exception(EcolegoMessages.getString("CommitAsAction.FailedToCommitErrorDialogMessage"), e);
        }
    }

    protected File createTempFile(final String projectName, final File tempDir) {
    	return new File(tempDir, projectName + extension);
    }

}

/*
 * Checks out a project file from Subversion and opens it in the workspace, replacing any open
 * project with the same name. prepareCheckout and handleCheckout are hooks of the base checkout
 * action. Both read the chosen entry through getCheckoutEntry.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.io.File;
import java.io.IOException;

import org.tmatesoft.svn.core.SVNDirEntry;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.ui.svn.SVNFilter;

public class CheckoutProjectAction extends AbstractCheckoutAction {

	public CheckoutProjectAction(final String key, final String title, final SVNFilter filter) {
		super(key, title, filter);
	}
	
	public CheckoutProjectAction() {
		this("CheckoutProjectAction", EcolegoMessages.getString("CheckoutProjectAction.DialogTitle"), SVNFilter.ECOLEGO_FILE);
	}
	
	protected void handleCheckout(final File checkoutFile) {
		final SVNDirEntry entry = getCheckoutEntry();
		final String name = entry.getName();
		// The project name is the entry's file name without its extension; for example, an entry
		// named Lake.xyz maps to the project Lake.
		final String projectName = IOUtil.removeExtension(name);
		try {
			if (Workspace.getWorkspace().getProject(projectName) != null) {
				Workspace.getWorkspace().closeProject(projectName);
			}
			final EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(checkoutFile);
			// The opened copy is given no project file and records the entry as its revision,
			// which CommitProjectAction later uses as its commit target.
			project.setProjectFile(null);
			project.getRevisions().setProjectRevision(entry);
		} catch (IOException e) {
			Dialogs.exception(EcolegoMessages.getString("CheckoutProjectAction.FailedToOpenErrorMessage") + checkoutFile.getName(), e);
		}
	}

	protected boolean prepareCheckout() {
		final SVNDirEntry entry = getCheckoutEntry();
		final String name = entry.getName();
		final String projectName = IOUtil.removeExtension(name);
		final EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().getProject(projectName);
		// Returns false only when a project with that name is open and modified and the user
		// declines the confirm dialog.
		if (project != null) {
			if (project.isModified()) {
				return Dialogs.confirm(String.format(EcolegoMessages.getString("CheckoutProjectAction.ProjectModifiedDialogMessage"), projectName)); 
			}
		}
		return true;
	}
}

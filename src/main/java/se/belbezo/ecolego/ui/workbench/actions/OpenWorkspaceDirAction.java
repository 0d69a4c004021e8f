/*
 * Opens the workspace home directory by starting explorer.exe with its absolute path.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class OpenWorkspaceDirAction extends AbstractAction {

	public OpenWorkspaceDirAction() {

		ActionRepository.decorate(this, "OpenWorkspaceDirAction");
	}

	public void actionPerformed(ActionEvent ae) {

		try {
			File workspaceHome = Workspace.getWorkspace()
					.getWorkspacePersistence().getWorkspaceHome();
			// Passing the path as its own array element keeps spaces in it from splitting the
			// argument. Failures are only printed and are not shown to the user.
			Runtime.getRuntime().exec(
					new String[] { "explorer.exe", workspaceHome.getAbsolutePath() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lets the user pick a Java source file and compiles it as a script into a new temporary
 * directory. If compiling works, the file is registered with the selected project through the
 * workspace persistence.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class AddScriptAction extends AbstractAction {

	public AddScriptAction() {
		ActionRepository.decorate(this, "AddScriptAction");
	}

	public void actionPerformed(final ActionEvent ae) {
		final EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		// Returns null when the user cancels, which ends the action.
		final File file = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), new FileFilter[] { FileChooserUtil.JAVA_FILE_FILTER });
		if (file != null) {
			try {
				// Compiling comes first, so a file that fails to compile never reaches addScript;
				// an exception from either step is shown in the same dialog.
				ScriptEnvironment.getInstance().compileScript(file, Resources.createTempDir("scripttest"));
				final EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();
				persistence.addScript(project, file);
			} catch (Exception e) {
				Dialogs.exception(EcolegoMessages.getString("AddScriptAction.FailedToCompileDialogMessage"), e);
			}
		}		
	}

}

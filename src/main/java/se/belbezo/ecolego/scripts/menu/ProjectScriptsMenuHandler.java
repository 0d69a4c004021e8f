/*
 * Builds a menu listing the .java files in the scripts folder of the currently selected project.
 * Each file becomes a ScriptFileAction that runs it. The menu is rebuilt when it is constructed
 * and again every time it is selected, so it follows files added or removed on disk. With no
 * selected project the menu stays empty.
 */
package se.belbezo.ecolego.scripts.menu;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import se.belbezo.facilialib.io.util.FileFinder;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ProjectScriptsMenuHandler {

	final private JMenu projectScriptsMenu = new JMenu(new DecoratedAction("ProjectScriptAction"));
	

	public JMenu getImportedScriptsMenu() {
		return projectScriptsMenu;
	}

	public ProjectScriptsMenuHandler() {
		projectScriptsMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// Rebuilding on every open means nothing is cached between openings.
				read();
				
			}
			public void menuDeselected(MenuEvent e) {
				// Do nothing
			}

			public void menuCanceled(MenuEvent e) {
				// Do nothing
			}
		});
		
		// read catches its own exceptions, so this guard only sees unchecked ones raised outside
		// its try block.
		try {
			read();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void read() {
		// Clearing first stops duplicate entries. It also leaves the menu empty when no project is
		// selected.
		projectScriptsMenu.removeAll();
		if (Workbench.getSelectionManager().getSelectedProject() != null) {
			try {
				EcolegoProject project = (EcolegoProject) Workbench
				.getSelectionManager().getSelectedProject();
				EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace
				.getWorkspace().getWorkspacePersistence();
				File scriptDir = persistence.getScriptsHome(project.getName());
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// The suffix test is case sensitive, so a file named Script.JAVA is not
						// listed.
						if (name.endsWith(".java")) {
							return true;
						}
						return false;
					}
				};
				List<File> files = FileFinder.listFiles(scriptDir, filter, false);
				for (File file : files) {
					ScriptMenuItem scriptItem = new ScriptMenuItem();
					scriptItem.setFile(file);
					projectScriptsMenu.add(
							new ScriptFileAction(scriptItem.getName(), scriptItem))
							.setToolTipText(scriptItem.getToolTip());
				}
			} 	catch (Exception e) {
				// Files added before the failure stay in the menu, and the error is only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the scripts menu alone in a small dialog's menu bar.
	 */
	public static void main(String[] args) throws Exception {
		JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		ProjectScriptsMenuHandler handler = new ProjectScriptsMenuHandler();
		bar.add(handler.getImportedScriptsMenu());
		dialog.setJMenuBar(bar);
		dialog.setSize(200, 200);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

}

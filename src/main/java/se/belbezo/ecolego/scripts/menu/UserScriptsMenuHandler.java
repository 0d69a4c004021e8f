/*
 * Builds a Swing menu that lists the .java files in the folder named by the "io.user-scripts-dir"
 * preference, or in the user's home folder when that preference is unset. The menu is filled once
 * in the constructor and refilled every time it is selected, so script files added or removed
 * while the program runs appear the next time it is opened. Each file becomes a ScriptMenuItem,
 * wrapped in a ScriptFileAction that becomes the menu entry. Errors are printed rather than
 * thrown.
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

import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.facilialib.resources.Resources;

public class UserScriptsMenuHandler {
	
	private final JMenu builtInScriptsMenu = new JMenu(new DecoratedAction("UserScriptsAction"));
	
	public JMenu getBuiltInScriptsMenu() {
		return builtInScriptsMenu;
	}
	public UserScriptsMenuHandler() {
		builtInScriptsMenu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Rebuilding on every open keeps the entries in step with the folder's current
				// contents.
				read();
			}
			@Override
			public void menuDeselected(MenuEvent e) {}
			@Override
			public void menuCanceled(MenuEvent e) {}
		});	
		try {
			read();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    public void read() {
    	// Clearing first makes each rebuild replace the entries instead of adding duplicates.
    	builtInScriptsMenu.removeAll();
    	try {
			File scriptDir = Resources.getFilePreference("io.user-scripts-dir");
			// With no preference set, the home folder is scanned instead.
			if(scriptDir == null)
				scriptDir = new File(System.getProperty("user.home"));
			final FilenameFilter ff = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if(name.endsWith(".java"))
						return true;
					else
						return false;
				};
			};
			if(scriptDir != null) {
				List<File> ls = FileFinder.listFiles(scriptDir, ff, false);
				for(File file:ls) {
					ScriptMenuItem smi = new ScriptMenuItem();
					smi.setFile(file);
					// The entry's label and tooltip come from the ScriptMenuItem after setFile, so
					// setFile has to run before this line.
					builtInScriptsMenu.add(new ScriptFileAction(smi.getName(), smi)).setToolTipText(smi.getToolTip());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Shows the menu in a small dialog so it can be tried on its own.
     */
    public static void main(String[] args) throws Exception {
    	JDialog dialog = new JDialog();
    	dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    	JMenuBar bar = new JMenuBar();
    	UserScriptsMenuHandler bm = new UserScriptsMenuHandler();
    	bar.add(bm.getBuiltInScriptsMenu());
    	dialog.setJMenuBar(bar);
    	dialog.setSize(200, 200);
    	dialog.setLocationRelativeTo(null);
    	dialog.setVisible(true);
    }
}

/*
 * A menu action that builds a File from the item's absolute path and passes it to the shared
 * ScriptEnvironment, which compiles, loads and launches it. Any Throwable, errors included, is
 * shown in an exception dialog.
 */
package se.belbezo.ecolego.scripts.menu;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

/**
 * Runs the script file of a script menu item.
 */
public class ScriptFileAction extends AbstractAction {

	ScriptMenuItem scriptItem;

	public ScriptFileAction(String name, ScriptMenuItem scriptItem) {
		super(name);
		this.scriptItem = scriptItem;
	}

	public void actionPerformed(ActionEvent e) {
		File file = new File(scriptItem.getAbsolutePath());

		if (file != null) {
			ScriptEnvironment environment = ScriptEnvironment.getInstance();
			try {
				environment.runScript(file);
			} catch (Throwable ex) {
				Dialogs.exception("Failed to run script",ex);
			}
		}
	}

}

/*
 * Moves a file chooser, supplied at construction, to the directory stored in the io.backup-dir
 * file preference.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class OpenBackupDirAction extends AbstractAction {

	private final JFileChooser chooser;

	public OpenBackupDirAction(JFileChooser chooser) {

		this.chooser = chooser;
		ActionRepository.decorate(this, "OpenBackupDirAction");
	}

	public void actionPerformed(ActionEvent ae) {

		// The preference is read on every run, so the chooser follows later changes to the backup
		// directory setting.
		File defaultDir = Resources.getFilePreference("io.backup-dir");
		chooser.setCurrentDirectory(defaultDir);
	}
}

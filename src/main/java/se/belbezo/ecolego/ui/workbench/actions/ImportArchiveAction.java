/*
 * Imports one or more archive files that the user picks into the current project. Files that match
 * the tab-delimited archive filter are read by a background ImportTask inside a progress dialog
 * and then stored as outputs. Files that match the plain archive filter go straight to the
 * workspace persistence's importArchive. Failures on either path are shown in an exception dialog
 * with the same message key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.samplesIO.SamplesReader;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class ImportArchiveAction extends AbstractAction {

	/***************************************************************************
	 * Constructor
	 **************************************************************************/

	public ImportArchiveAction() {

		ActionRepository.decorate(this, "ImportArchiveAction");
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {

		// Both archive filters are offered, and the result is treated as an array that can hold
		// several files.
		File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench
				.getFrame(), null, false, true, new FileFilter[] {
				FileChooserUtil.ECOLEGO_ARCHIVE_FILTER,
				FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER });

		if (files == null || files.length == 0)
			return;
		// The cast expects the workspace persistence to be an EcolegoWorkspacePersistence. It runs
		// before the try block, so a failed cast does not reach the error dialog below.
		EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace
				.getWorkspace().getWorkspacePersistence();

		EcolegoProject project = Util.getProject();
		try {
			for (File file : files) {
				// The tab-delimited filter is tested first, so a file that both filters accept
				// takes the text path. A file that neither filter accepts is skipped without a
				// message.
				if (FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER
						.accept(file)) {
					// This only starts a worker. Read and store errors show up later in
					// ImportTask.done, not in the catch below.
					importFromTextFile(file, project);
				} else if (FileChooserUtil.ECOLEGO_ARCHIVE_FILTER.accept(file)) {
					// The direct import runs on the calling thread. An exception here ends the
					// loop, so files later in the selection are not imported.
					persistence.importArchive(file, project);
				}
			}
		} catch (Exception ex) {
			Dialogs
					.exception(
							EcolegoMessages
									.getString("ImportArchiveAction.CouldNotImportArchiveErrorMessage"),
							ex);
		}
	}

	public void importFromTextFile(File file, EcolegoProject project) {

		// Text archives are always split on a tab delimiter.
		ImportTask worker = new ImportTask(project, file, "\t");
		// The title ends with the archive name derived from the file, which is the same name the
		// task later stores the results under.
		new ProgressDialog(Workbench.getFrame(),
				EcolegoMessages
						.getString("ImportInputSamplesAction.ProgressDialogMessage")
						+ " " + SamplesReader.createArchiveNameFromFile(file),
				worker);
	}

	/**
	 * Reads a samples file in doInBackground, then stores what it read in done, once the read has
	 * finished.
	 */
	class ImportTask extends ReportingSwingWorker<Boolean, Boolean> {

		private final EcolegoProject project;
		private final File file;
		private final String delimiter;
		/**
		 * Assigned only in doInBackground. done reads it only after get() returns without
		 * throwing, so it is set by then.
		 */
		private SamplesReader reader;

		public ImportTask(EcolegoProject project, File file, String delimiter) {

			this.project = project;
			this.file = file;
			this.delimiter = delimiter;
		}

		protected Boolean doInBackground() throws Exception {

			reader = new SamplesReader();
			DefaultProgressSupport progSup = super.getProgressSupport();

			reader.readFile(file, progSup, delimiter);

			// The value is a constant true. Success is signalled by get() not throwing.
			return true;
		}

		public void done() {

			try {
				try {
					get();
				}
				catch (ExecutionException ee) {
					// Rethrowing the cause makes the dialog show the exception from readFile
					// itself rather than its ExecutionException wrapper.
					throw ee.getCause();
				}

				// The read samples are stored only after a successful read, as OUTPUTS, under the
				// archive name derived from the file.
				reader.store(project, SamplesReader.EImportedVariableType.OUTPUTS,
						SamplesReader.createArchiveNameFromFile(file));

			} catch (Throwable e) {
				// Catching Throwable sends errors from both the read and the store to this one
				// dialog.
				Dialogs
						.exception(
								EcolegoMessages
										.getString("ImportArchiveAction.CouldNotImportArchiveErrorMessage"),
								e);
			}
		}
	}
}

/*
 * Reads a tab-delimited sample file into the current project in two steps. actionPerformed asks
 * for a file and passes it to importFromTextFile, which wraps an ImportTask in a progress dialog.
 * The task reads the file on the background thread with SamplesReader. done then stores the
 * samples into the project for the type given at construction. It checks the stored simulation
 * count against the reader's, and for inputs the parameter count as well. The reader field carries
 * the parsed data from the background step to done.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.samplesIO.SamplesReader;
import se.belbezo.ecolego.io.samplesIO.SamplesReader.EImportedVariableType;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class ImportSamplesAction extends AbstractAction {
	private final EImportedVariableType type;

    public ImportSamplesAction(EImportedVariableType type) {
    	// Any type other than INPUTS is registered under the output samples key.
    	ActionRepository.decorate(this, type==EImportedVariableType.INPUTS ? "ImportInputSamplesAction" : "ImportOutputSamplesAction");
        this.type = type;
    }

	public void actionPerformed(ActionEvent e) {
		File file =
				FileChooserUtil.showOpenFileChooserDialog(
						Workbench.getFrame(),
						null,
						false,
						new FileFilter[]{FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER});

		// A null file ends the action before any project is looked up.
		if (file == null) {
			return;
		}

		EcolegoProject destinationProject = Util.getProject();
		
		try {
			// Only files the tab-delimited filter accepts are imported. This catch covers only
			// setting up the import, since failures inside the task are handled in done.
			if (FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER.accept(file)) {
				importFromTextFile(file, destinationProject);
			} else {
				if (FileChooserUtil.ECOLEGO_ARCHIVE_FILTER.accept(file)) {					
				}					
			}
		} catch (Exception ex) {
			Dialogs.exception(EcolegoMessages.getString("ImportArchiveAction.CouldNotImportArchiveErrorMessage"), ex); //$NON-NLS-1$
		}		
			
	}

	private void importFromTextFile(File file, EcolegoProject project) {
		ImportTask worker = new ImportTask(project, file, "\t");
		// The message appends a name that SamplesReader derives from the file, and the worker is
		// only handed to the dialog here.
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ImportInputSamplesAction.ProgressDialogMessage") + " " + SamplesReader.createArchiveNameFromFile(file), worker);
		
	}
	
	class ImportTask extends ReportingSwingWorker<Boolean, Void> {

		private final EcolegoProject project;
		private final File file;
		/**
		 * Set in doInBackground and read in done. SwingWorker runs done after doInBackground ends,
		 * so the reader is set by then unless the read failed.
		 */
		private SamplesReader r;
		private final String delimiter;

		public ImportTask(EcolegoProject project, File file, String delimiter) {
			this.project = project;
			this.file = file;
			this.delimiter = delimiter;
		}
		
		@Override
		protected Boolean doInBackground() throws Exception {
			try {
				r = new SamplesReader();
				DefaultProgressSupport progSup = getProgressSupport();
				r.readFile(this.file, progSup, delimiter);
			} catch (Exception e) {
				// A read failure is printed and rethrown, so done stores nothing and reports it.
				e.printStackTrace();
				throw e;
			}
			return true;
		}

		
		@Override
		public void done() {
			SimulationContext cx = null;
			try
			{
				// get rethrows a background failure wrapped in an exception, so a failed read goes
				// to the last catch. The early return covers a false result.
				if (!get())
					return;
				SimulationModel simulationModel = project.getSimulationModel();
				cx = simulationModel.getCurrentContext();			
				// The checks below use the context that store returns, not the one fetched just
				// before.
				cx = r.store(project, type, null);

				SimulationInfo info = cx.getSimulationInfo();				
				// Example: a stored context with 100 simulations but a file with 50 iterations
				// shows the sample count error, and the parameter check is skipped.
				if (cx.getNumberOfSimulations() != r.getIterations()) {
					Dialogs.error(EcolegoMessages.getString("ImportSamplesAction.InconsistentNumberOfSamplesErrorMessage"));
				} else {
					// Only input imports are checked against the parameter count in the simulation
					// info.
					if (type == EImportedVariableType.INPUTS) {
						if (info.getP()!=r.getNumberOfParameters()) {
							Dialogs.error(EcolegoMessages.getString("ImportSamplesAction.InconsistentNumberOfParametersErrorMessage"));
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				// Reached only for an index error raised directly while storing or checking. A
				// wrapped one from get falls to the next catch instead.
				Dialogs.error(EcolegoMessages.getString("ImportSamplesAction.WrongSizeOfSampleErrorMessage"));
			} catch (Exception e) {
				// Any other failure, including a read failure rethrown by get, goes to the
				// exception dialog.
				Dialogs.exception(EcolegoMessages.getString("ImportSamplesAction.ErrorImportingSamplesErrorMessage"), e);
			}
		}
	}
}

/*
 * Lets the user pick sample variables in a dialog and writes them to a tab-delimited file in a
 * background task. actionPerformed chooses which simulation stages the dialog lists from the type
 * set at construction. It then asks for a target file and hands the chosen references to
 * exportArchiveToTextfile. That method groups the references by context and stops with an error
 * when more than one context is present. Otherwise it passes an ExportTask to a progress dialog,
 * and the task calls SamplesWriter.exportSamples and reports its own failures.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.samplesIO.SamplesWriter;
import se.belbezo.ecolego.io.samplesIO.SamplesWriter.EExportedVariableType;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews.ExportSamplesDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class ExportSamplesAction extends AbstractAction {
	/**
	 * Fixed at construction; it picks both the action key and the stages the dialog lists.
	 */
	private final EExportedVariableType type;

    public ExportSamplesAction(EExportedVariableType type) {
    	// Any type other than INPUTS, including ALL, is registered under the output samples key.
    	ActionRepository.decorate(this, type==EExportedVariableType.INPUTS ? "ExportInputSamplesAction" : "ExportOutputSamplesAction");
        this.type = type;
    }

	public void actionPerformed(ActionEvent e) {
		EcolegoWorkbench.getSelectionManager().getSelectedProject();
		ExportSamplesDialog dlg = new ExportSamplesDialog();
        String title = "";
		// INPUTS lists only parameter processing; OUTPUTS lists post-processing, pre-processing
		// and simulation; ALL lists all four. The dialog title follows the same choice.
		ArrayList<ESimulationStage> shownTypes = new ArrayList<ESimulationStage>();
		if (type == EExportedVariableType.INPUTS) {
			shownTypes.add(ESimulationStage.PARAMETER_PROCESSING);
			title = EcolegoMessages.getString("ExportSamplesAction.InputSamplesDialogTitle");
		}
		if (type == EExportedVariableType.OUTPUTS) {
			shownTypes.add(ESimulationStage.POST_PROCESSING);
			shownTypes.add(ESimulationStage.PRE_PROCESSING);
			shownTypes.add(ESimulationStage.SIMULATION);
			title = EcolegoMessages.getString("ExportSamplesAction.OutputSamplesDialogTitle");
		}
		if (type == EExportedVariableType.ALL) {
			shownTypes.add(ESimulationStage.PARAMETER_PROCESSING);
			shownTypes.add(ESimulationStage.POST_PROCESSING);
			shownTypes.add(ESimulationStage.PRE_PROCESSING);
			shownTypes.add(ESimulationStage.SIMULATION);
			title = EcolegoMessages.getString("ExportSamplesAction.SamplesDialogTitle");
		}
		dlg.setShownParameterType(shownTypes.toArray(new ESimulationStage[0]));
		dlg.getDialog().setTitle(title);
        dlg.showDialog();
        // A dialog that is not confirmed ends the action with nothing written.
        if (dlg.isConfirmed()) {
        	Collection<OutputReference> refs = new ArrayList<OutputReference>();
			// Each selected item is cast to OutputReference, and any other item would throw
			// ClassCastException here, outside the try below.
			for (Object o: dlg.getSelectedOutputs())
				refs.add((OutputReference)o);
				EcolegoProject sourceProject = Util.getProject();
				// Only the tab-delimited archive filter is offered, and a null result ends the
				// action without writing.
				File file =  FileChooserUtil.showSaveFileChooserDialog(EcolegoWorkbench.getFrame(), new FileFilter[] {FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER});
				if (file != null) {
					try {
						// Only files the tab-delimited filter accepts are exported. Any exception
						// is logged through Resources.log and its stack trace printed.
						if (FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER.accept(file)) {
							exportArchiveToTextfile(refs, sourceProject, file);
						} else {
							if (FileChooserUtil.ECOLEGO_ARCHIVE_FILTER.accept(file)) {
								
							}
						}				
					} catch (Exception e1) {
						Resources.log(e1.getMessage(), e1);
						e1.printStackTrace();
					}
			}			
        }
	}
	
	/**
	 * Returns without writing when the selected references span more than one context.
	 */
	private void exportArchiveToTextfile(Collection<OutputReference> selectedOutputs, EcolegoProject sourceProject, File file) {
		boolean timeDep = false;
		//Check if only 1 context is selected
		HashMap<ContextReference, ArrayList<OutputReference>> outputs = new HashMap<ContextReference, ArrayList<OutputReference>>();
		// Builds a map from each context id to its references, creating a context's list the first
		// time that context is seen.
		for (OutputReference ref: selectedOutputs)
		{
			ContextReference cid = ref.getContextId();
			ArrayList<OutputReference> content = outputs.get(cid);
			if (content == null)
			{
				content = new ArrayList<OutputReference>();
				outputs.put(cid, content);
			}
			content.add(ref);
		}
		// Example: three references, two in context A and one in context B, give two keys, so the
		// error shows and no task starts. An empty selection gives zero keys and still goes on to
		// the export.
		if (outputs.keySet().size()>1)
		{
			Dialogs.error(EcolegoMessages.getString("ExportSamplesAction.MoreThanOneContextSelectedErrorMessage"));
			return;
		}
			// The full selection is passed on, not the per-context lists, since the map serves
			// only the check above. The delimiter is fixed to a tab.
			ExportTask worker = new ExportTask(selectedOutputs, sourceProject, file, "\t");
		// The worker is not started here; it is only handed to the progress dialog.
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExportSamplesAction.ExportingResultsProgressMessage"), worker);
	}
	
	/**
	 * Background worker that writes the chosen references to the file with the given delimiter,
	 * reporting progress through the support object it inherits.
	 */
	class ExportTask extends ReportingSwingWorker
	{
		private final File file;
		SamplesWriter writer;
		private final Collection<OutputReference> refs;
		private final EcolegoProject project;
		private final String delimiter;

		public ExportTask(Collection<OutputReference> refs, EcolegoProject project, File file, String delimiter) {
			this.refs = refs;
			this.file = file;
			this.project = project;
			this.delimiter = delimiter;
			this.writer = new SamplesWriter();
		}
		
		@Override
		protected Object doInBackground() throws Exception {
			try {
				SamplesWriter.exportSamples(refs, project, file, getProgressSupport(), delimiter, false);
			} catch (Exception e) {
				// Failures go to Dialogs.exception from the background thread and become a false
				// result instead of being thrown.
				Dialogs.exception(EcolegoMessages.getString("ExportSamplesAction.ErrorExportingArchiveErrorMessage"), e);
				return false;
			}
			return true;
		}
	}
}

/*
 * Exports a chosen set of simulation outputs to a file whose format is picked by which file filter
 * accepts the target file: tab-delimited archive, result archive, Excel, or HDF5. The text-archive
 * route first checks that every selected output belongs to one context before handing them to the
 * samples writer. The Excel file and the HDF5 results are opened in the desktop's default
 * application after writing.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.google.common.collect.Lists;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.samplesIO.SamplesWriter;
import se.belbezo.ecolego.io.writers.hdf.Ecolego2HDF;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;

public class ResultExporter {

	/**
	 * Filters are tried in a fixed order and only the first match exports, so a file accepted by
	 * none of them writes nothing; dataSize matters only on the HDF5 branch.
	 */
	public static void exportSimulationResult(final Collection<OutputReference> references, File file, final Ecolego2HDF.Processing dataSize) throws Exception {
		EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();
		EcolegoProject sourceProject = Util.getProject();
		if (!file.canWrite() && file.exists()) {
		}

		if (FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER.accept(file)) {
			exportArchiveToTextfile(references, sourceProject, file);
		} else if (FileChooserUtil.ECOLEGO_RESULT_FILTER.accept(file)) {
			persistence.exportArchive(references, sourceProject, file);
		} else if (FileChooserUtil.EXCEL_FILTER_EXTENDED.accept(file)) {
			ExcelExportUtil util = new ExcelExportUtil(file);
			util.setAutoFitColumns(false);
			
			util.export(Util.getProject(), Lists.newArrayList(references));
			Desktop.getDesktop().open(file);
		} else if (FileChooserUtil.HDF5_FILTER.accept(file)) {
			// The builder returns a list of files, possibly more than one for one export, and each
			// of them is opened.
			List<File> files = Ecolego2HDF.from(sourceProject).to(file).references(references).processing(dataSize).makeItSo();
			
			for (File resultFile : files){
				Desktop.getDesktop().open(resultFile);
			}
		}
	}

	private static void exportArchiveToTextfile(final Collection<OutputReference> selectedOutputs, final EcolegoProject sourceProject, final File file) throws Exception {
		// Groups outputs by context id; only the number of distinct contexts is used afterwards.
		Map<ContextReference, ArrayList<OutputReference>> outputs = new HashMap<ContextReference, ArrayList<OutputReference>>();
		for (final OutputReference ref : selectedOutputs) {
			final ContextReference cid = ref.getContextId();
			ArrayList<OutputReference> content = outputs.get(cid);
			if (content == null) {
				content = new ArrayList<OutputReference>();
				outputs.put(cid, content);
			}

			content.add(ref);
		}

		// Two or more distinct contexts are rejected; an empty selection yields zero keys and
		// passes through to the writer.
		if (outputs.keySet().size() > 1) {
			throw new IllegalArgumentException(EcolegoMessages.getString("ExportArchiveAction.MoreThanOneContextSelectedErrorMessage"));
		}

		// Writes every selected output with tab as the column separator.
		SamplesWriter.exportSamples(selectedOutputs, sourceProject, file, new DefaultProgressSupport(), "\t", false);
	}
}

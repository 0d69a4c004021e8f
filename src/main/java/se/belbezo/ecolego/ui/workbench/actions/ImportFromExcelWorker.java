/*
 * Reads Excel files into a new ExcelDatabaseModel in the background and keeps the log of the read.
 * When the read finishes, done keeps the model for getDatabaseModel or shows an error dialog if it
 * failed. If the log has entries and the user agrees, the log is shown, and rejecting it drops the
 * model and cancels the worker.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.io.File;
import java.util.List;

import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.SimpleDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelDatabaseLogEntry;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.gui.dialogs.ExcelDatabaseLogDialog;
import se.belbezo.newdb.util.DatabaseUtil;

public class ImportFromExcelWorker extends
		ReportingSwingWorker<SimpleDatabaseModel, Void> {

	private final File[] files;
	private SimpleDatabaseModel model;
	/**
	 * Set by doInBackground. It stays null if readFiles throws, which makes the log check in done
	 * false.
	 */
	private List<ExcelDatabaseLogEntry> log;

	public ImportFromExcelWorker(File[] files) {

		super();
		this.files = files;
	}

	/**
	 * Returns null until done has run, and also after a failed read or a rejected log.
	 */
	public SimpleDatabaseModel getDatabaseModel() {

		return model;
	}

	@Override
	public SimpleDatabaseModel doInBackground() throws Exception {

		IProgressSupport support = getProgressSupport();

		ExcelDatabaseModel model = new ExcelDatabaseModel();

		// readFiles fills the model passed in and returns the log entries for the read.
		log = DatabaseUtil.readFiles(model, files, EcolegoDatabaseUtil
				.getAllPropertyInfos(), support);

		return model;
	}

	@Override
	public void done() {

		try {
			// get() rethrows a read failure wrapped in an exception, which is why the message is
			// taken from getCause().
			this.model = get();
		} catch (Exception e) {
			EcolegoDialogs
					.showErrorDialog(EcolegoMessages
							.getString("ImportFromExcelWorker.ErrorDialogTitle"),
							e.getCause().getMessage());
			Resources.log("Failed import from excel", e);
			e.printStackTrace();
		}
		// Display any errors related to the import
		if (!CollectionUtil.isEmpty(this.log)
				&& EcolegoDialogs
						.confirm(
								EcolegoMessages
										.getString("ImportFromExcelWorker.ErrorDialogTitle"),
								EcolegoMessages
										.getString("ImportFromExcelWorker.ErrorDialogMessage"))) {
			// A false result from the log dialog discards the model, so callers that check
			// getDatabaseModel get null.
			boolean ok = ExcelDatabaseLogDialog.show(this.log);
			if (!ok) {
				this.model = null;
				cancel(false);
			}
		}
	}
}

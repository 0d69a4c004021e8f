/*
 * Shows imported Excel data in a shared import dialog. importBlocksFromExcel runs an import worker
 * behind a progress dialog. When the worker yields a database model and was not cancelled, the
 * model is loaded into the single, lazily created dialog, which is then shown.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.io.File;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.actions.ImportFromExcelWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.SimpleDatabaseModel;

public class ExcelImportDialog extends AbstractImportDialog<SimpleDatabaseModel> {

	public static final String TITLE = EcolegoMessages.getString("ExcelImportDialog.Title");
	private static ExcelImportDialog instance;

	public ExcelImportDialog(SimpleDatabaseModel databaseModel) {
		super(TITLE, databaseModel);
		// Removes the cap on instance search hits.
		this.getInstancePanel().setMaxSearchHits(Integer.MAX_VALUE);
	}

	/**
	 * A null or empty file array does nothing.
	 */
	public static void importBlocksFromExcel(File[] files) {
		if (files != null && files.length>0) {
			ImportFromExcelWorker worker = new ImportFromExcelWorker(files);
			new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExcelImportDialog.ImportProgressMessage"), worker);
			SimpleDatabaseModel databaseModel = worker.getDatabaseModel();
			if (databaseModel!=null && !worker.isCancelled()) {
				instance = getInstance();
				instance.readValues(databaseModel);
				instance.showDialog();
			}
		}
	}

	/**
	 * Created on first call with no model; data arrives later through readValues, and later calls
	 * return the same dialog.
	 */
	public static ExcelImportDialog getInstance() {
		if (instance == null) {
			instance = new ExcelImportDialog(null);
		}
		return instance;
	}
}

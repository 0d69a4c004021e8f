package se.belbezo.newdb.gui.view.exports;

import java.awt.Desktop;
import java.io.File;
import java.util.Map;

import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;

/**
 * Writes a workbook model to an Excel file in the background, opening it afterwards when the
 * option "open-after" is set.
 */
public class ExportToExcelWorker extends ReportingSwingWorker<Void, Void> {

	private final ExcelDatabaseModel model;

	private final File file;

	private final Map<Object, Object> exportOptions;

	private boolean success;

	public ExportToExcelWorker(ExcelDatabaseModel model, File file, Map<Object, Object> exportOptions) {
		this.model = model;
		this.file = file;
		this.exportOptions = exportOptions;
	}

	@Override
	protected Void doInBackground() throws Exception {
		new ExcelDatabaseIO().write(model, file, exportOptions, getProgressSupport());
		return null;
	}

	@Override
	protected void done() {
		try {
			get();
			success = true;
			if (exportOptions != null && Boolean.TRUE.equals(exportOptions.get("open-after")) && Desktop.isDesktopSupported())
				Desktop.getDesktop().open(file);
		} catch (Exception e) {
			Dialogs.exception(e);
		}
	}

	/**
	 * True once the workbook has been written.
	 */
	public boolean isSuccess() {
		return success;
	}
}

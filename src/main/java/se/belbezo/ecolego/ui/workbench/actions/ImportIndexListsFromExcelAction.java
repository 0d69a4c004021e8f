/*
 * Imports index lists from Excel in two steps. An ImportFromExcelWorker first reads the chosen
 * files inside a progress dialog. Then, if the worker produced a model, the shared index-list
 * import dialog is filled from that model and shown.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists.ImportDatabaseIndexListDialog;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.IDatabaseModel;

public class ImportIndexListsFromExcelAction extends AbstractAction {

	/***************************************************************************
	 * Constructor
	 **************************************************************************/

	public ImportIndexListsFromExcelAction() {

		ActionRepository.decorate(this, "ImportIndexListsFromExcelAction");
	}

	public void actionPerformed(ActionEvent e) {

		File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench
				.getFrame(), null, FileChooserUtil.EXCEL_FILTER_EXTENDED,
				false, true);

		if (files == null || files.length <= 0) {
			return;
		}

		ImportFromExcelWorker worker = new ImportFromExcelWorker(files);

		// The lines after this assume the progress dialog returns only once the worker's done has
		// run. Reading the model before then would give null.
		new ProgressDialog(Workbench.getFrame(),
				EcolegoMessages
						.getString("ImportIndexListsFromExcelAction.DialogTitle"),
				worker);

		/* Import from excel has returned */

		IDatabaseModel databaseModel = worker.getDatabaseModel();
		// Null means the read failed or the user rejected the import log. In that case no dialog
		// is shown.
		if (databaseModel != null) {
			final ImportDatabaseIndexListDialog dialog = ImportDatabaseIndexListDialog
					.getInstance();
			dialog.readValues(databaseModel);

			dialog.showDialog();
		}
	}
}

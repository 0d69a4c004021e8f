/*
 * Lets the user pick one or more Excel files and passes them to ExcelGlossaryImportDialog for a
 * glossary import.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.glossary.ExcelGlossaryImportDialog;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ImportGlossaryFromExcelAction extends AbstractAction {

	public ImportGlossaryFromExcelAction() {

		ActionRepository.decorate(this, "ImportGlossaryFromExcelAction");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench
				.getFrame(), null, FileChooserUtil.EXCEL_FILTER_EXTENDED,
				false, true);
		// The chooser result is passed on unchecked, so a null or empty selection is handled
		// inside importGlossaryFromExcel.
		ExcelGlossaryImportDialog.importGlossaryFromExcel(files);
	}
}

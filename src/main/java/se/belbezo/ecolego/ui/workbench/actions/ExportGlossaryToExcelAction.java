/*
 * An action whose only work is to open the static glossary Excel export dialog; its presentation
 * comes from the repository key given at construction.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.glossary.ExcelGlossaryExportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportGlossaryToExcelAction extends AbstractAction {

  public ExportGlossaryToExcelAction() {
    ActionRepository.decorate(this, "ExportGlossaryToExcelAction");
  }

  public void actionPerformed(ActionEvent e) {
    ExcelGlossaryExportDialog.show();
  }

}

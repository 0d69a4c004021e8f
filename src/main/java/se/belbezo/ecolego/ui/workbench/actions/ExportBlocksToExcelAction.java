/*
 * An action whose only work is to open the static parameter Excel export dialog; its presentation
 * comes from the repository key passed in the constructor.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ExcelExportDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ExportBlocksToExcelAction extends AbstractAction {

  public ExportBlocksToExcelAction() {
    ActionRepository.decorate(this, "ExportParametersToExcelAction");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ExcelExportDialog.show();
  }
}

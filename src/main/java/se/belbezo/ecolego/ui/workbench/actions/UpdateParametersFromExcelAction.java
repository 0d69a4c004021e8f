/*
 * Swing action that lets the user pick Excel files and hands them to
 * `DatabaseUpdateDialog.updateParametersFromExcel`, which applies the parameter update.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseUpdateDialog;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Action for updating parameter values from an excel file.
 */
public class UpdateParametersFromExcelAction extends AbstractAction {

  /**
   * Constructor for UpdateParametersFromExcelAction.
   */
  public UpdateParametersFromExcelAction() {
    ActionRepository.decorate(this, "UpdateParametersFromExcelAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The chooser is parented to the workbench frame, uses the extended Excel filter, and returns
    // an array of the chosen files.
    File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), null,
      FileChooserUtil.EXCEL_FILTER_EXTENDED, false, true);
    // The array goes straight through with no null or empty check here. Handling a cancelled or
    // empty choice is left to `updateParametersFromExcel`.
    DatabaseUpdateDialog.updateParametersFromExcel(files);
  }
}

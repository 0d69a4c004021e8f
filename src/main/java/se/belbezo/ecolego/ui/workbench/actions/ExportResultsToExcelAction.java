/*
 * Lets the user pick results in the shared results dialog and writes them to an Excel workbook,
 * which is then opened in the desktop's default application. Only the Excel filter is offered in
 * the save dialog. Failures are printed and shown in an option pane rather than logged.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportResultsDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.util.CollectionUtil;

public class ExportResultsToExcelAction extends AbstractAction {

  public ExportResultsToExcelAction() {
    // Only the action's name is set, taken from the message bundle; the repository decoration used
    // by the other actions is not applied here.
    super(EcolegoMessages.getString("ExportResultsToExcelAction.ExportToExcelButton"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    ExportResultsDialog dlg = ExportResultsDialog.getInstance();
    dlg.showDialog();

    if (dlg.isConfirmed()) {
      List<OutputReference> refs = Arrays.asList(dlg.getSelectedOutputs());

      // An empty selection returns before the file chooser is shown.
      if (CollectionUtil.isEmpty(refs)) {
        return;  //No selected results
      }

      //ask for a file
      File file = FileChooserUtil.showSaveFileChooserDialog(EcolegoWorkbench.getFrame(),
                                                            new FileFilter[]{FileChooserUtil.EXCEL_FILTER_EXTENDED});

      if (file != null) {
        try {
          // Column auto-fit is turned off before exporting, and the export uses the current
          // project from Util.
          ExcelExportUtil util = new ExcelExportUtil(file);
          util.setAutoFitColumns(false);
          util.export(Util.getProject(), refs);
          // If opening fails after the workbook was written, the same error dialog appears even
          // though the file exists.
          Desktop.getDesktop().open(file);
        } catch (Exception e1) {
          // Failures are printed and shown to the user in an error dialog.
          e1.printStackTrace();
          // The dialog's title reuses the button text, and its message is the exception's
          // toString().
          JOptionPane.showMessageDialog(EcolegoWorkbench.getFrame(), e1.toString(),
                                        EcolegoMessages.getString("ExportResultsToExcelAction.ExportToExcelButton"),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    }

  }
}

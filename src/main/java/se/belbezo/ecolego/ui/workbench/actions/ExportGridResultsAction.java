/*
 * Asks the user for grid export settings and writes the current project's results to the chosen
 * file with ExcelExportUtil. It then opens that file in the desktop's default application.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportGridInfo;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportGridResultsDialog;
import se.belbezo.ecolego.util.Util;

public class ExportGridResultsAction extends AbstractAction {
    public ExportGridResultsAction() {
        // The label is set directly here instead of through ActionRepository.decorate.
        super("Export grid...");
    }

    public void actionPerformed(ActionEvent e) {
        ExportGridResultsDialog dlg = ExportGridResultsDialog.getInstance();
        dlg.showDialog();
        // If the dialog is not confirmed, nothing is exported.
        if (dlg.isConfirmed()) {
            ExportGridInfo info = dlg.getExportInfo();
            ExcelExportUtil util = new ExcelExportUtil(info.getFile());
            // Column auto-fit is switched off before exporting.
            util.setAutoFitColumns(false);
            try {
                util.export(Util.getProject(), info);
                Desktop.getDesktop().open(info.getFile());
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(null, "Export failed: " + e1.getMessage(),
                        "Export grid", JOptionPane.ERROR_MESSAGE);
            }

        }
    }
}

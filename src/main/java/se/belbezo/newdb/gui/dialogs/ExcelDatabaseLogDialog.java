/*
 * Dialog that lists Excel database log entries in a table whose columns come from
 * ExcelDatabaseLogEntry.PROPERTIES. The OK button is relabeled Continue, and show reports whether
 * it was confirmed. show lazily creates one instance owned by the workbench frame and reuses it
 * for every later call.
 */
package se.belbezo.newdb.gui.dialogs;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.excel.ExcelDatabaseLogEntry;

public class ExcelDatabaseLogDialog extends AbstractDialog {

    private static ExcelDatabaseLogDialog instance;

    private JXTable table;

    private BeanTableModelAdapter<ExcelDatabaseLogEntry> tableModel;

    public ExcelDatabaseLogDialog(JFrame frame) {
        super(frame, true);
        getDialog().setTitle(Labels.LOG);
        getConfirmPanel().setOkLabel(Labels.CONTINUE);
    }

    @Override
    protected JComponent createView() {
        return new JScrollPane(table);
    }

    @Override
    protected void createComponents() {
        tableModel = new BeanTableModelAdapter<>(new PropertyObjectBeanModel(ExcelDatabaseLogEntry.PROPERTIES));
        // The table is built here so that createView can wrap it in a scroll pane.
        table = ComponentFactory.createTable(tableModel);

    }

    public static boolean show(List<ExcelDatabaseLogEntry> log) {
        if (instance == null) {
            instance = new ExcelDatabaseLogDialog(Workbench.getFrame());
        }
        // Replaces the table contents with the given log on every call, so the reused dialog never
        // shows entries from an earlier call.
        instance.tableModel.setBeans(log);
        instance.getDialog().setVisible(true);
        // Read right after setVisible(true) returns, so it holds the user's choice only once the
        // dialog has closed.
        return instance.isConfirmed();
    }
}

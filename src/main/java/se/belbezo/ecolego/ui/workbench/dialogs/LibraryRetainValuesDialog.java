/*
 * Shows a table of parameters and lookup tables that were added, changed or removed, and, on
 * confirm, has Library copy the old values across. The static showDialog reuses one instance,
 * loads the list into RetainValuesTableModel and shows the dialog. It then reads isConfirmed right
 * after the dialog returns and passes the same list to Library.copyValues. Each row shows an icon
 * for the kind of change, the affected object and a message.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;

public class LibraryRetainValuesDialog extends AbstractDialog {

    /**
     * Created lazily by the static showDialog and kept for later calls.
     */
    static LibraryRetainValuesDialog instance;
    private JTable table;
    private RetainValuesTableModel tableModel;

    /**
     * isConfirmed is checked straight after showDialog returns, so copyValues runs only on
     * confirm; on cancel nothing is copied.
     */
    public static void showDialog(List<Library.RetainValuesInfo> info) {
        if (instance==null) {
            instance = new LibraryRetainValuesDialog();
        }
        instance.readValues(info);
        instance.showDialog();
        if (instance.isConfirmed()) {
            Library.copyValues(info);
        }
    }

    public LibraryRetainValuesDialog() {
        getDialog().setTitle(EcolegoMessages.getString("LibraryRetainValuesDialog.Title"));
    }

    protected JComponent createView() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ComponentFactory.createLabel("<html>The following parameters and lookup tables have been added, changed or removed. Do you want to try to retain as many of the old values as possible?</html>"),BorderLayout.NORTH);
        panel.add(ComponentFactory.createScrollPane(table),BorderLayout.CENTER);
        return panel;
    }

    protected void createComponents() {
        tableModel = new RetainValuesTableModel();
        table = ComponentFactory.createTable(tableModel);
    }
    public void readValues(List<Library.RetainValuesInfo> info) {
        tableModel.readValues(info);
    }

    public void confirm() {
        super.confirm();
    }

    public void cancel() {
        super.cancel();
    }

    /**
     * Drops the reference to the last list, leaving the table empty until readValues is called
     * again.
     */
    public void release() {
        tableModel.readValues(null);
    }

    /**
     * Runs the application set-up and opens the dialog with no list loaded, so the table shows no
     * rows.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init();
        new LibraryRetainValuesDialog().showDialog();
    }

    private static class RetainValuesTableModel extends AbstractTableModel
        {
        List<Library.RetainValuesInfo> infos;
        /**
         * The four icons are loaded once per table model and returned by getIcon for column 0.
         */
        Icon update = Resources.getImageIcon("se/belbezo/ecolego/resources/images/db/Update12.png");
        Icon error = Resources.getImageIcon("se/belbezo/ecolego/resources/images/db/Error12.png");
        Icon add = Resources.getImageIcon("se/belbezo/ecolego/resources/images/db/Add12.png");
        Icon remove = Resources.getImageIcon("se/belbezo/ecolego/resources/images/db/Remove12.png");

        public int getRowCount() {
            return infos!=null ? infos.size() : 0;
        }
        public void readValues(List<Library.RetainValuesInfo> infos) {
            this.infos = infos;
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * Column 1 shows the old object when there is one and otherwise the new one, so both
         * removed and added entries show something.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Library.RetainValuesInfo i = infos.get(rowIndex);
            switch (columnIndex) {
            case 0 : return getIcon(i);
            case 1 : return i.getOldObject()!=null ? i.getOldObject() : i.getNewObject();
            case 2 : return i.getMessage();
            }
            return null;
        }
        /**
         * A missing old object means an addition, and a missing new object means a removal, which
         * also covers both being null. With both present, a non-null message marks an error and a
         * null message an update. Example: old and new set with a null message gives the update
         * icon.
         */
        private Icon getIcon(Library.RetainValuesInfo i) {
            if (i.getOldObject()==null || i.getNewObject()==null) {
                if (i.getNewObject()!=null) {
                    return add;
                }
                else {
                    return remove;
                }
            }
            else {
                if (i.getMessage()!=null) {
                    return error;
                }
                else {
                    return update;
                }
            }
        }

        public String getColumnName(int column) {
            switch (column) {
            case 0 : return " ";
            case 1 : return Labels.OBJECT;
            case 2 : return Labels.MESSAGE;
            }
            return null;
        }
        /**
         * Column 0 reports Icon.class so the table draws the icon instead of its text.
         */
        public Class<?> getColumnClass(int columnIndex)
        {
            switch (columnIndex) {
            case 0 : return Icon.class;
            case 1 : return IDataObject.class;
            case 2 : return String.class;
            }
            return null;
        }
    }
}

/*
 * Imports a glossary from Excel files and shows it beside the current glossary so the user can
 * confirm the import. importGlossaryFromExcel runs ImportGlossaryFromExcelWorker under a
 * ProgressDialog. If the worker returns a glossary, it loads the shared dialog with
 * Glossary.getInstance() and the imported glossary, then shows the dialog. The table model gives
 * one row per imported item and marks it as new or changed against the current item of the same
 * name. Confirming replaces the current glossary's contents with the imported items. Release drops
 * both glossaries from the model.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.Dimension;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.Util;

public class ExcelGlossaryImportDialog extends AbstractDialog {

    public static final String TITLE = EcolegoMessages.getString("ExcelImportDialog.Title");
    /**
     * One shared dialog, created lazily by getInstance and reused by every import.
     */
    private static ExcelGlossaryImportDialog instance;

    private GlossaryImportTableModel tableModel;
    private BelbezoTable table;

    public ExcelGlossaryImportDialog() {
        getDialog().setTitle(TITLE);
    }

    public Dimension getDefaultSize() {
        return new Dimension(800, 600);
    }

    /**
     * Does nothing for a null or empty array. The dialog opens only when the worker's getGlossary
     * returns a non-null glossary once the progress dialog has been created.
     */
    public static void importGlossaryFromExcel(File[] files) {
        if(files!=null && files.length>0) {
            ImportGlossaryFromExcelWorker worker = new ImportGlossaryFromExcelWorker(files);
            new ProgressDialog(Workbench.getFrame(),
                    EcolegoMessages.getString("ExcelImportDialog.ImportProgressMessage"), worker);
            Glossary importedGlossary = worker.getGlossary();
            if (importedGlossary != null) {
                instance = getInstance();
                instance.readValues(Glossary.getInstance(), importedGlossary);
                instance.showDialog();
            }
        }
    }

    private void readValues(Glossary glossary, Glossary importedGlossary) {
        tableModel.readValues(glossary, importedGlossary);
    }

    @Override
    protected JComponent createView() {
        return new JScrollPane(table);
    }

    @Override
    protected void createComponents() {
        tableModel = new GlossaryImportTableModel();
        table = ComponentFactory.createTable(tableModel);
    }

    @Override
    public void confirm() {
        // Writes the imported items into the current glossary before handing over to the base
        // confirm handling.
        tableModel.storeValues();
        super.confirm();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void release() {
        // Setting both references to null makes getRowCount return 0. The data-changed event then
        // empties the table, so the next import starts clean.
        tableModel.readValues(null, null);
        super.release();
    }

    public static ExcelGlossaryImportDialog getInstance() {
        if(instance==null) {
            instance = new ExcelGlossaryImportDialog();
        }
        return instance;
    }

    /**
     * Read-only table with one row per imported item. The columns are: a change marker, name, full
     * name, symbol and aliases.
     */
    public static class GlossaryImportTableModel extends AbstractTableModel {
        private static final int COLUMN_ADDED_REMOVED_UPDATED = 0;
        private static final int COLUMN_NAME = 1;
        private static final int COLUMN_FULL_NAME = 2;
        private static final int COLUMN_SYMBOL = 3;
        private static final int COLUMN_ALIASES = 4;


        enum Type {
            ADDED, REMOVED, UPDATED
        }

        Glossary glossary;
        Glossary importedGlossary;
        public void readValues(Glossary glossary, Glossary importedGlossary) {
            this.glossary = glossary;
            this.importedGlossary = importedGlossary;
            fireTableDataChanged();
        }

        /**
         * Clears the current glossary and adds every imported item. Items present only in the
         * current glossary are therefore removed. Both glossaries must be set through readValues
         * first.
         */
        public void storeValues() {
            glossary.clear();
            glossary.addAll(importedGlossary);
        }

        @Override
        public int getRowCount() {
            // With no imported glossary the table has no rows, so getValueAt is never asked for a
            // cell in that state.
            return importedGlossary!=null ? importedGlossary.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            GlossaryItem item = importedGlossary.get(rowIndex);
            switch (columnIndex) {
                case COLUMN_ADDED_REMOVED_UPDATED:
                    // Items are matched only by name. If no current item has that name, the result
                    // is ADDED. Otherwise the full name, symbol, aliases and description are
                    // compared with safeEquals. Example: same name and only the symbol differs
                    // gives UPDATED. If all four are equal the cell is null and shows blank. The
                    // description counts in the comparison even though it has no column.
                    GlossaryItem match = glossary.getByName(item.getName());
                    if(match==null)
                        return Type.ADDED;

                    boolean equals = Util.safeEquals(match.getFullName(), item.getFullName())
                            && Util.safeEquals(match.getSymbol(), item.getSymbol())
                            && Util.safeEquals(match.getAliases(), item.getAliases())
                            && Util.safeEquals(match.getDescription(), item.getDescription());
                    return equals ? null : Type.UPDATED;

                case COLUMN_NAME:
                    return item.getName();

                case COLUMN_FULL_NAME:
                    return item.getFullName();

                case COLUMN_SYMBOL:
                    return item.getSymbol();

                case COLUMN_ALIASES:
                    return item.getAliases();

                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case COLUMN_ADDED_REMOVED_UPDATED:
                    return Labels.MATCH;
                case COLUMN_NAME:
                    return EcolegoLabels.NAME;
                case COLUMN_FULL_NAME:
                    return EcolegoLabels.FULL_NAME;
                case COLUMN_SYMBOL:
                    return EcolegoLabels.SYMBOL;
                case COLUMN_ALIASES:
                    return EcolegoLabels.ALIASES;
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case COLUMN_ADDED_REMOVED_UPDATED:
                    return Type.class;
                case COLUMN_NAME:
                    return String.class;
                case COLUMN_FULL_NAME:
                    return String.class;
                case COLUMN_SYMBOL:
                    return ISymbol.class;
                case COLUMN_ALIASES:
                    return List.class;
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is read-only; the only way to act on the import is to confirm the dialog
            // as a whole.
            return false;
        }
    }
}

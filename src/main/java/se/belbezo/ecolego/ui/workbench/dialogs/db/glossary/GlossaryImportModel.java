/*
 * Table-backed model for importing database definitions into the glossary. It tracks whether the
 * import may proceed. Each row is a GlossaryImportInfo. addRow and removeDefinition change the
 * rows and then recompute okToExport. That flag is true only when there is at least one row and
 * hasErrors is false. Rows that carry an existing glossary item show one shared warning in their
 * message column.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.message.SimpleValidationMessage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.IDatabaseModel;

public class GlossaryImportModel extends AbstractGlossaryExportModel {

    /**
     * Declared as an inner class, not static, so it can call the outer model's setHasErrors and
     * checkOkToExport.
     */
    public class ImportTableModel extends AbstractTableModel {

        public static final int COLUMN_NAME = 0;
        public static final int COLUMN_FULL_NAME = 1;
        public static final int COLUMN_SYMBOL = 2;
        public static final int COLUMN_DESCRIPTION = 3;
        public static final int COLUMN_MESSAGE = 4;

        List<GlossaryImportInfo> rows = new ArrayList<GlossaryImportInfo>();

        private List<GlossaryImportInfo> getEntries() {
            return rows;
        }

        /**
         * Replaces the list rather than emptying it, resets the outer error flag, and tells
         * listeners all data changed.
         */
        public void clear() {
            rows = new ArrayList<GlossaryImportInfo>();
            GlossaryImportModel.this.setHasErrors(false);
            this.fireTableDataChanged();
        }

        public int getRowCount() {
            return rows != null ? rows.size() : 0;
        }

        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // An index at or past the end returns null instead of throwing. Example: with 3 rows,
            // rowIndex 3 gives null.
            if (getRowCount() <= rowIndex) {
                return null;
            }
            GlossaryImportInfo row = rows.get(rowIndex);

            switch (columnIndex) {
            case COLUMN_NAME:
                return row.definition.getName();
            case COLUMN_FULL_NAME:
                return row.definition.getFullName();
            case COLUMN_SYMBOL:
                return row.definition.getSymbol();
            case COLUMN_DESCRIPTION:
                return row.definition.getDescription();
            case COLUMN_MESSAGE:
                // Every row that has an existing item returns the same static ValidationResult,
                // which fits the ValidationResult column class.
                return row.item != null ? WARNING_ALREADY_EXISTS : null;
            default:
                return null;
            }
        }

        public GlossaryImportInfo getEntryAt(int row) {
            return rows.get(row);
        }

        /**
         * okToExport is recomputed before the insert event fires, so listeners see the new state.
         * The inserted index is the new last one. Example: after adding to 3 rows, size is 4 and
         * rows 3..3 are reported.
         */
        public void addRow(GlossaryImportInfo row) {
            rows.add(row);
            checkOkToExport();
            this.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }

        /**
         * The definition must already be in the table. If it is not, getRow returns null, indexOf
         * gives -1, and remove(-1) throws.
         */
        public void removeDefinition(DatabaseDefinition def) {
            GlossaryImportInfo row = getRow(def);
            int index = rows.indexOf(row);

            rows.remove(index);
            checkOkToExport();
            this.fireTableRowsDeleted(index, index);

        }

        /**
         * Compares by identity (==), not equals, and returns the first matching row.
         */
        private GlossaryImportInfo getRow(DatabaseDefinition def) {
            for (GlossaryImportInfo row : rows) {
                if (row.definition == def) {
                    return row;
                }
            }
            return null;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case COLUMN_NAME:
                return EcolegoLabels.NAME;
            case COLUMN_FULL_NAME:
                return EcolegoLabels.FULL_NAME;
            case COLUMN_SYMBOL:
                return EcolegoLabels.SYMBOL;
            case COLUMN_DESCRIPTION:
                return EcolegoLabels.DESCRIPTION;
            case COLUMN_MESSAGE:
                return EcolegoLabels.MESSAGE;
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case COLUMN_NAME:
                return String.class;
            case COLUMN_FULL_NAME:
                return String.class;
            case COLUMN_SYMBOL:
                return ISymbol.class;
            case COLUMN_DESCRIPTION:
                return HTMLText.class;
            case COLUMN_MESSAGE:
                return ValidationResult.class;
            default:
                return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Cells are never editable, so edits are ignored.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        }

    }

    ImportTableModel tableModel = new ImportTableModel();
    /**
     * One shared warning result, filled once in the static block with a single WARNING message.
     */
    public static final ValidationResult WARNING_ALREADY_EXISTS = new ValidationResult();

    static {
        WARNING_ALREADY_EXISTS.add(new SimpleValidationMessage(EcolegoMessages.getString("GlossaryImportModel.AlreadyExistsErrorMessage"),
                Severity.WARNING));
    }

    public GlossaryImportModel(IDatabaseModel databaseModel) {
        super(databaseModel);
    }

    public GlossaryImportModel() {
        this(null);
    }

    /**
     * Example: 2 rows and no errors gives true. An empty table or any error gives false.
     */
    @Override
    protected void checkOkToExport() {
        setOkToExport(tableModel.getRowCount() > 0 && !hasErrors());
    }

    public ImportTableModel getTableModel() {
        return tableModel;
    }

}

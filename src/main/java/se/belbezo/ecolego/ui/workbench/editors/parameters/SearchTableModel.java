/*
 * Backs the search results table and keeps each match unique: setting a non-null value in the
 * match column resets any other row holding an equal match to null.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;

public class SearchTableModel extends ViewTableModel<SearchResult> {

    public SearchTableModel() {
        super(new SearchResultsBeanModel());
    }

    public void setValueAt(Object value, int row, int col) {
        super.setValueAt(value, row, col);
        if (value == null || col!= SearchResultsBeanModel.COLUMN_MATCH) return;
        for (int i = 0; i < getRowCount(); i++) {
            Object match = getValueAt(i, col);
            if (match == null) continue;
            if (row == i) continue;
            if (match.equals(value)) {
                // This recursive call passes null, so it returns right after storing the value.
                setValueAt(null, i, col);
            }
        }
    }

}

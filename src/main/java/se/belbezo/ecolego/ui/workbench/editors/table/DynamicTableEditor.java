/*
 * Supplies the dynamic-table variant of the table editor by pairing the common table properties
 * panel with a DynamicTableDataPanel, which it releases on disconnect.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class DynamicTableEditor extends AbstractTableEditor {

    @Override
    public TablePropertiesPanel createTablePropertiesPanel() {
        return new TablePropertiesPanel();
    }

    @Override
    public IEditorPanel<PresentationModel, Table> createTableDataPanel() {
        return new DynamicTableDataPanel();
    }

    @Override
    public void disconnect() {
        // Runs the inherited disconnect first, then releases the data panel as a
        // DynamicTableDataPanel, which drops its result model.
        super.disconnect();
        ((DynamicTableDataPanel) dataP).release();
    }

}

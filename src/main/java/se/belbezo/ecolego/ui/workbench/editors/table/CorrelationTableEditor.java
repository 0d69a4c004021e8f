/*
 * Edits correlation tables by pairing the shared properties panel with a
 * CorrelationTableDataPanel, and releases that panel when disconnected.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class CorrelationTableEditor extends AbstractTableEditor {

    @Override
    public TablePropertiesPanel createTablePropertiesPanel() {
        return new TablePropertiesPanel();
    }

    @Override
    public IEditorPanel<PresentationModel, Table> createTableDataPanel() {
        return new CorrelationTableDataPanel();
    }

    public void disconnect() {
        super.disconnect();
        ((CorrelationTableDataPanel) dataP).release();
    }
}

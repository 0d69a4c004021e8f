/*
 * Supplies a RawDataTableDataPanel and a plain TablePropertiesPanel to the base table editor; on
 * disconnect it releases the data panel after the base disconnect, relying on dataP being that
 * panel type.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class RawDataTableEditor extends AbstractTableEditor {

    @Override
    public IEditorPanel<PresentationModel, Table> createTableDataPanel() {
        return new RawDataTableDataPanel();
    }

    @Override
    public TablePropertiesPanel createTablePropertiesPanel() {
        return new TablePropertiesPanel();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        ((RawDataTableDataPanel) dataP).release();
    }

}

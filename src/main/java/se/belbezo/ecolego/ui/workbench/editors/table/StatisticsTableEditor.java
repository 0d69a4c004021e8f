/*
 * Statistics table editor that pairs the shared name-and-comment properties panel with a
 * StatisticsTableDataPanel and releases that data panel when disconnected.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class StatisticsTableEditor extends AbstractTableEditor {

    @Override
    public TablePropertiesPanel createTablePropertiesPanel() {
        return new TablePropertiesPanel();
    }

    @Override
    public IEditorPanel<PresentationModel, Table> createTableDataPanel() {
        return new StatisticsTableDataPanel();
    }

    /**
     * Base disconnect runs first, then the data panel is released; the cast expects dataP to be a
     * StatisticsTableDataPanel.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        ((StatisticsTableDataPanel) dataP).release();
    }
}

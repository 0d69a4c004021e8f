/*
 * Editor for compare tables: it pairs a plain TablePropertiesPanel with a CompareTableDataPanel
 * and, on disconnect, releases that data panel after the base class disconnects, clearing its
 * selected output references.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class CompareTableEditor extends AbstractTableEditor
{

    public CompareTableEditor()
    {
    }

    @Override
    public TablePropertiesPanel createTablePropertiesPanel()
    {
        return new TablePropertiesPanel();
    }

    @Override
    public IEditorPanel<PresentationModel, Table> createTableDataPanel()
    {
        return new CompareTableDataPanel();
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        ((CompareTableDataPanel) this.dataP).release();
    }

}

/*
 * Builds a time-table editor from the shared properties panel and a TimeTableDataPanel, and
 * releases that panel on disconnect.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

/**
 *  Time table editor
 */
public class TimeTableEditor extends AbstractTableEditor {

	@Override
	public TablePropertiesPanel createTablePropertiesPanel() {
		return new TablePropertiesPanel();
	}

	@Override
	public IEditorPanel<PresentationModel, Table> createTableDataPanel() {
		return new TimeTableDataPanel();
	}
	
	/**
	 * The cast relies on dataP holding the panel made by createTableDataPanel.
	 */
	public void disconnect() {
		super.disconnect();		
		((TimeTableDataPanel)dataP).release();
	}
	
}

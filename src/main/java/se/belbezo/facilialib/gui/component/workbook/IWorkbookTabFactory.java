package se.belbezo.facilialib.gui.component.workbook;

import java.awt.Component;

/**
 * Creates the component shown in the tab of a sheet.
 */
public interface IWorkbookTabFactory<M> {

	Component createComponent(WorkbookPanel<M> panel, int index, String sheetName);
}

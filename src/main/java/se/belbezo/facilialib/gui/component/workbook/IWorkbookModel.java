package se.belbezo.facilialib.gui.component.workbook;

import java.beans.PropertyChangeListener;

import javax.swing.SingleSelectionModel;

/**
 * Named sheets, each with a model of type M, and the selected sheet. Changes are reported as
 * indexed property changes "sheet-added" (new value: the name), "sheet-removed" (old value: the
 * name) and "sheet-renamed" (old and new name).
 */
public interface IWorkbookModel<M> extends SingleSelectionModel {

	String SHEET_ADDED = "sheet-added";
	String SHEET_REMOVED = "sheet-removed";
	String SHEET_RENAMED = "sheet-renamed";

	int getNumberOfSheets();

	M getSheet(int index);

	String getSheetName(int index);

	void setSheetName(int index, String name);

	void addSheet(int index, String name);

	void removeSheet(int index);

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}

package se.belbezo.facilialib.gui.component.workbook;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;

/**
 * Workbook model keeping its sheets in a list. The model of a new sheet comes from
 * {@link #createModel(int, String)}, which gives null unless overridden. The selection is the
 * selection model of the tabbed panes showing the workbook, which move it as tabs come and go.
 */
public class AbstractWorkbookModel<M> extends DefaultSingleSelectionModel implements IWorkbookModel<M> {

	private final List<String> names = new ArrayList<String>();
	private final List<M> sheets = new ArrayList<M>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * @return the model of a new sheet.
	 */
	protected M createModel(int index, String title) {
		return null;
	}

	@Override
	public int getNumberOfSheets() {
		return sheets.size();
	}

	@Override
	public M getSheet(int index) {
		return index < 0 || index >= sheets.size() ? null : sheets.get(index);
	}

	@Override
	public String getSheetName(int index) {
		return names.get(index);
	}

	@Override
	public void setSheetName(int index, String name) {
		String old = names.set(index, name);
		support.fireIndexedPropertyChange(SHEET_RENAMED, index, old, name);
	}

	@Override
	public void addSheet(int index, String name) {
		sheets.add(index, createModel(index, name));
		names.add(index, name);
		support.fireIndexedPropertyChange(SHEET_ADDED, index, null, name);
	}

	@Override
	public void removeSheet(int index) {
		sheets.remove(index);
		String name = names.remove(index);
		support.fireIndexedPropertyChange(SHEET_REMOVED, index, name, null);
		// A tabbed pane showing the model moves the selection itself; this only keeps it in range.
		if (getSelectedIndex() >= sheets.size()) {
			if (sheets.isEmpty()) {
				clearSelection();
			} else {
				setSelectedIndex(sheets.size() - 1);
			}
		}
	}

	/**
	 * Removes every sheet, last first.
	 */
	public void clear() {
		for (int i = sheets.size() - 1; i >= 0; i--) {
			removeSheet(i);
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}

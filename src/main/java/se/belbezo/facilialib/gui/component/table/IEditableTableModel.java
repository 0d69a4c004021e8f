package se.belbezo.facilialib.gui.component.table;

/**
 * A table model that can hold back its change events while many cells are edited at once, for
 * example on paste or delete.
 */
public interface IEditableTableModel {

	/**
	 * @param inProgress true while a multi-cell edit runs; false ends it.
	 */
	void setEditInProgress(boolean inProgress);

	boolean isEditInProgress();
}

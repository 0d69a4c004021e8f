package se.belbezo.facilialib.gui.component.table;

import javax.swing.table.TableModel;

/**
 * A table model that tells the table which columns to show at first and how wide they should be.
 */
public interface IBeanTableModel extends TableModel {

	/**
	 * @return a typical long value of the column, used to size it.
	 */
	Object getPrototypeValue(int column);

	/**
	 * @return whether the column is shown before the user changes column visibility.
	 */
	boolean isVisibleByDefault(int column);
}

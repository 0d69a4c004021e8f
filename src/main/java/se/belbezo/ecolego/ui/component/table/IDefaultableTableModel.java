/*
 * Reports whether the cell at a row and column holds a default value.
 */
package se.belbezo.ecolego.ui.component.table;

public interface IDefaultableTableModel {
	public boolean isDefault(int row, int column);
}

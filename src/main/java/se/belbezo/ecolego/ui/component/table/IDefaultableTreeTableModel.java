/*
 * Reports whether a node's value in a column is a default.
 */
package se.belbezo.ecolego.ui.component.table;

public interface IDefaultableTreeTableModel {
	public boolean isDefault(Object node, int column);
}

/*
 * Callbacks for changes to a table's cell data or its columns.
 */
package se.belbezo.ecolego.presentation;

public interface IEcolegoTableListener {
	void tableDataChanged();
	void tableColumnsChanged();
}

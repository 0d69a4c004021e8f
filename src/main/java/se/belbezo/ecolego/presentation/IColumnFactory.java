/*
 * Creates named column and row descriptors, and copies existing ones.
 */
package se.belbezo.ecolego.presentation;

public interface IColumnFactory {
	IColumnInfo createColumnInfo(String name);

	IColumnInfo copyColumnInfo(IColumnInfo info);

	IRowInfo createRowInfo(String name);

	IRowInfo copyRowInfo(IRowInfo info);
}

/*
 * The row axis of a table: indexed row keys, count, class and name.
 */
package se.belbezo.ecolego.presentation;

public interface IRowInfo<T> {
	T get(int i);
	int getSize();
	String getName();
	Class<?> getRowClass();
	void addIndex(T obj);
	void setParent(Table parent);
}

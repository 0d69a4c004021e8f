/*
 * Represents a row header of a Table as a name plus an ordered list of index values. toString
 * shows the name unless it is blank, and otherwise falls back to getDefaultName, which is empty
 * here.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRowInfo<T> implements IRowInfo<T> {

	String name;
	List<T> indices;
	Table parent;

	public AbstractRowInfo(String name) {
		this.name=name;
		indices=new ArrayList<T>();
	}

	public AbstractRowInfo(IRowInfo<T> info) {
		this(info.getName());
		for(int i = 0;i<info.getSize();i++) {
			indices.add(info.get(i));
		}
	}

	/**
	 * Gets the row class.
	 * @return The class.
	 */
	public Class<?> getRowClass() {
		return String.class;
	}

	public Table getParent() {
		return parent;
	}

	public void setParent(Table parent) {
		this.parent=parent;
	}

	public void addIndex(T index) {
		indices.add(index);
	}

	/**
	 * Clears its own list before copying, so the argument must not be the list from getIndices(),
	 * or the result is empty.
	 */
	public void setIndices(List<T> indices) {
		this.indices.clear();
		this.indices.addAll(indices);
	}

	public List<T> getIndices() {
		return indices;
	}

	public T get(int pos) {
		// Positions at or past the size give null instead of an exception.
		return pos < getSize() ? getIndices().get(pos) :  null;
	}

	public int getSize() {
		return getIndices().size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}

	public void clear() {
		indices.clear();
	}

	public String getDefaultName() {
		return "";
	}

	@Override
	public String toString() {
		if (name!=null&&name.trim().length()>0) {
			return name;
		}
		return getDefaultName();
	}
}

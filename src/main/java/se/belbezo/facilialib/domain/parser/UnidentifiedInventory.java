/*
 * Stands in for a name that resolves to no inventory, so an expression keeps its reference and can
 * still write it out by that name. Reads give null or nothing, while put and changes to the index
 * lists throw UnsupportedOperationException.
 */
package se.belbezo.facilialib.domain.parser;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;

/**
 * A name of an expression that names no inventory. It holds no values and has no dimensions.
 */
public class UnidentifiedInventory extends DefaultDataObject implements IEntryDataObject<Object, IIndexList<?>> {

	private static final IIndexList<?>[] NO_LISTS = new IIndexList<?>[0];

	public UnidentifiedInventory(String name) {
		super(name);
	}

	/**
	 * @return the name as written, qualified or not
	 */
	@Override
	public String getId() {
		// The id is the name itself, so an unresolved reference is written back exactly as it was
		// read.
		return getName();
	}

	@Override
	public boolean getSupportsArguments() {
		return false;
	}

	@Override
	public Object get(Object... indices) {
		return null;
	}

	@Override
	public Object getByInt(int... positions) {
		return null;
	}

	@Override
	public void put(Object value, Object... indices) {
		throw new UnsupportedOperationException("Unidentified inventory " + getName());
	}

	/**
	 * Removing from an inventory without values does nothing, unlike put, which throws.
	 */
	@Override
	public void remove(Object... indices) {
	}

	@Override
	public int getDimension() {
		return 0;
	}

	@Override
	public IIndexList<?> getIndexList(int dimension) {
		// With a dimension of 0 there is no valid dimension, so every argument is out of range.
		throw new IndexOutOfBoundsException("No index lists");
	}

	@Override
	public IIndexList<?>[] getIndexLists() {
		return NO_LISTS;
	}

	@Override
	public void setIndexLists(IIndexList<?>... indexLists) {
		throw new UnsupportedOperationException("Unidentified inventory " + getName());
	}

	@Override
	public void setIndexList(int dimension, IIndexList<?> indexList) {
		throw new UnsupportedOperationException("Unidentified inventory " + getName());
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public Collection<Object> getValues() {
		return Collections.emptyList();
	}

	@Override
	public Iterator<Object[]> iterateIndices() {
		// Gives exactly one index tuple, the empty array, as a zero-dimensional object has, while
		// getSize still reports 0 values.
		return Collections.singletonList(new Object[0]).iterator();
	}

	@Override
	public Iterator<Object> iterator() {
		return Collections.emptyIterator();
	}
}

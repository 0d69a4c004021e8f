package se.belbezo.facilialib.gui.component;

/**
 * Gives a {@link SelectPanel} access to the objects of one of its sides.
 */
public interface ISelectionController<T> {
	@SuppressWarnings("unchecked")
	void addObjects(T... objects);

	@SuppressWarnings("unchecked")
	void removeObjects(T... objects);

	@SuppressWarnings("unchecked")
	void setObjects(T... objects);

	T[] getObjects();

	T[] getSelectedObjects();

	boolean hasObjects();

	boolean hasSelectedObjects();
}

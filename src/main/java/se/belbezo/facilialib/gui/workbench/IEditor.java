package se.belbezo.facilialib.gui.workbench;

/**
 * Edits a value of a model, or creates a new one.
 *
 * @param <P> the model type
 * @param <V> the value type
 */
public interface IEditor<P, V> {
	void editValue(P model, V value);

	void createValue(P model, V value);
}

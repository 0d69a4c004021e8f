package se.belbezo.facilialib.gui.workbench;

/**
 * Finds the editor of a value and opens it.
 */
public interface IEditorManager {
	/** The editor of the value, or <code>null</code>. */
	IEditor getEditor(Object value);

	void editValue(Object model, Object value);

	void createValue(Object model, Object value);
}

package se.belbezo.facilialib.gui.component;

/**
 * Gives the editor of an object, or <code>null</code> when it cannot be edited.
 */
public interface IEditorFactory {
	IObjectEditor getEditor(Object object);
}

package se.belbezo.facilialib.gui.component;

/**
 * Edits an object and returns it, or the object that replaces it.
 */
public interface IObjectEditor {
	Object edit(Object object);
}

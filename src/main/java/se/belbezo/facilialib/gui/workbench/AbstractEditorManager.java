package se.belbezo.facilialib.gui.workbench;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.facilialib.resources.Resources;

/**
 * An editor manager whose editors are classes installed per type number; each is created (with
 * its public no-argument constructor) on first use and then reused. Subclasses map a value to a
 * type in {@link #getEditor(Object)}.
 */
public abstract class AbstractEditorManager implements IEditorManager {
	private final Map<Integer, Class<?>> editorClasses = new HashMap<Integer, Class<?>>();
	private final Map<Integer, IEditor> editors = new HashMap<Integer, IEditor>();

	public void installEditor(Integer type, Class<?> editorClass) {
		editorClasses.put(type, editorClass);
	}

	/** The editor of the type, created on first use; <code>null</code> if it cannot be made. */
	@SuppressWarnings("rawtypes")
	public synchronized IEditor getEditor(int type) {
		IEditor editor = editors.get(type);
		if (editor == null) {
			Class<?> editorClass = editorClasses.get(type);
			if (editorClass == null) {
				return null;
			}
			try {
				editor = (IEditor) editorClass.newInstance();
				editors.put(type, editor);
			} catch (Exception e) {
				Resources.log("Failed to create the editor for type " + type, e);
			}
		}
		return editor;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void editValue(Object model, Object value) {
		IEditor editor = getEditor(value);
		if (editor != null) {
			editor.editValue(model, value);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void createValue(Object model, Object value) {
		IEditor editor = getEditor(value);
		if (editor != null) {
			editor.createValue(model, value);
		}
	}
}

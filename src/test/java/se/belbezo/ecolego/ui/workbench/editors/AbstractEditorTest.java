/*
 * Uses a minimal editor whose storeValues always returns false to check what jumpToObject does
 * when the current values cannot be stored: the editor keeps its original value and the editor
 * manager is not asked to edit the new object. Each test puts in its own IEditorManager through a
 * Workbench subclass that writes the inherited static field, then restores the old manager and
 * disposes the editor in a finally block.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JPanel;

import org.junit.Test;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.gui.workbench.IEditorManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Moving to the next object with values that fail to store keeps the editor on its object and
 * opens no other editor (run under a display, e.g. xvfb-run).
 */
public class AbstractEditorTest {

	/** Gives access to the editor manager of the workbench. */
	abstract static class Editors extends Workbench {
		private static final long serialVersionUID = 1L;

		/**
		 * Replaces the workbench's static editor manager and returns the previous one, so the
		 * caller can put it back.
		 */
		static IEditorManager set(IEditorManager manager) {
			IEditorManager old = editorManager;
			editorManager = manager;
			return old;
		}
	}

	/** An editor whose values never store, shown without a window. */
	static class FailingEditor extends AbstractEditor<Object, Integer> {
		private static final long serialVersionUID = 1L;

		public JPanel createContent() {
			return new JPanel();
		}

		/**
		 * Records the model and stores the value as the original, which getOriginal then returns.
		 */
		public void readValues(Object model, Integer value) {
			setModel(model);
			setOriginal(value);
		}

		public boolean storeValues() {
			return false;
		}

		/**
		 * Left empty so that opening the editor never shows it on screen.
		 */
		@Override
		public void setVisible(boolean b) {
		}
	}

	@Test
	public void failedStoreKeepsTheObject() throws Exception {
		Initializer.init();
		final FailingEditor editor = new FailingEditor();
		// This manager hands back the same editor for any value, so a jump to 2 would reuse it and
		// change its original.
		IEditorManager old = Editors.set(new IEditorManager() {
			@SuppressWarnings("rawtypes")
			public IEditor getEditor(Object value) {
				return editor;
			}

			public void editValue(Object model, Object value) {
			}

			public void createValue(Object model, Object value) {
			}
		});
		try {
			editor.editValue("model", 1);
			editor.jumpToObject(2);
			assertEquals(Integer.valueOf(1), editor.getOriginal());
		} finally {
			// Restored even when an assertion fails, because the manager is static and seen by
			// later tests.
			Editors.set(old);
			editor.dispose();
		}
	}

	@Test
	public void failedStoreOpensNoOtherEditor() throws Exception {
		Initializer.init();
		final FailingEditor editor = new FailingEditor();
		final Object[] opened = new Object[1];
		// This manager has no editor for any value, so opening value 2 would go through editValue,
		// which records it in opened.
		IEditorManager old = Editors.set(new IEditorManager() {
			@SuppressWarnings("rawtypes")
			public IEditor getEditor(Object value) {
				return null;
			}

			public void editValue(Object model, Object value) {
				opened[0] = value;
			}

			public void createValue(Object model, Object value) {
			}
		});
		try {
			editor.editValue("model", 1);
			editor.jumpToObject(2);
			assertNull(opened[0]);
			assertEquals(Integer.valueOf(1), editor.getOriginal());
		} finally {
			// Restored even when an assertion fails, because the manager is static and seen by
			// later tests.
			Editors.set(old);
			editor.dispose();
		}
	}
}

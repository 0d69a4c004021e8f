package se.belbezo.facilialib.gui.workbench;

import javax.swing.JComponent;

/**
 * Lays out and opens the views of the workbench.
 */
public interface IViewManager {
	/** The component holding the views, put in the centre of the workbench. */
	JComponent getViewport();

	/** The view with the id, or <code>null</code>. */
	Object getView(String id);

	/** The view that has the focus, or <code>null</code>. */
	Object getSelectedView();

	/** Shows (and selects) the view with the id. */
	void openView(String id);

	/** Shows the view that presents the object. */
	void openViewFor(Object object);
}

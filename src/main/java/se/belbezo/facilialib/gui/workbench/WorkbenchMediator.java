package se.belbezo.facilialib.gui.workbench;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the workbench in step with the selection: subclasses enable actions, this base keeps the
 * window title.
 */
public abstract class WorkbenchMediator implements PropertyChangeListener, IDisposable {

	public void propertyChange(PropertyChangeEvent e) {
		if (SelectionManager.PROPERTY_SELECTED_PROJECT.equals(e.getPropertyName())) {
			handleWorkbenchTitle();
		}
	}

	/** Sets the window title after the selected project. */
	protected void handleWorkbenchTitle() {
		if (Workbench.isCreated()) {
			Workbench.getWorkbench().updateTitle();
		}
	}
}

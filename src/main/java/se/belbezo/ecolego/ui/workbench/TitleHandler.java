package se.belbezo.ecolego.ui.workbench;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.domain.workspace.WorkspaceEvent;
import se.belbezo.facilialib.domain.workspace.WorkspaceListener;

/**
 * Keeps the frame title of the workbench current: it listens to the selection manager and the
 * workspace and updates the title on their changes.
 */
public class TitleHandler implements PropertyChangeListener, WorkspaceListener {
	private final EcolegoWorkbench workbench;

	public TitleHandler(EcolegoWorkbench workbench) {
		this.workbench = workbench;
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(this);
		if (Workspace.getWorkspace() != null) {
			Workspace.getWorkspace().addWorkspaceListener(this);
			Workspace.getWorkspace().addPropertyChangeListener("project-modified", this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		workbench.updateTitle();
	}

	@Override
	public void projectChanged(WorkspaceEvent event) {
		workbench.updateTitle();
	}
}

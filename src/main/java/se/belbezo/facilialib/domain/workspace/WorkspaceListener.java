package se.belbezo.facilialib.domain.workspace;

import java.util.EventListener;

/**
 * Listens to the projects of a workspace.
 */
public interface WorkspaceListener extends EventListener {

	void projectChanged(WorkspaceEvent event);
}

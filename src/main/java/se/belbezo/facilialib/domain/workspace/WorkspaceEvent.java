package se.belbezo.facilialib.domain.workspace;

import java.util.EventObject;

/**
 * Tells that a project has been created, opened, saved or closed in a workspace.
 */
public class WorkspaceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum Type {
		CREATED, OPENED, SAVED, CLOSED
	}

	private final Type type;
	private final IProject project;

	public WorkspaceEvent(Workspace source, Type type, IProject project) {
		super(source);
		this.type = type;
		this.project = project;
	}

	public Type getType() {
		return type;
	}

	public IProject getProject() {
		return project;
	}
}

package se.belbezo.facilialib.domain.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.belbezo.facilialib.io.ZippedWorkspacePersistence;

public class WorkspaceTest {

	private static class Persistence extends ZippedWorkspacePersistence {
		Persistence(File home) throws IOException {
			super(home);
		}

		@Override
		protected DefaultProject createImpl(String name) {
			DefaultProject p = new DefaultProject(name);
			p.setProjectHome(getProjectHome(name));
			return p;
		}

		@Override
		protected DefaultProject readImpl(String name) {
			return createImpl(name);
		}

		@Override
		protected void storeImpl(DefaultProject project) {
		}

		@Override
		protected void renameProjectHomeImpl(IProject project, File home, File newHome) {
		}
	}

	@Test
	public void projectsAreKeptByNameAndChangesReported() throws IOException {
		Workspace workspace = new Workspace();
		workspace.setWorkspacePersistence(new Persistence(Files.createTempDirectory("ws").toFile()));
		final List<WorkspaceEvent.Type> events = new ArrayList<WorkspaceEvent.Type>();
		workspace.addWorkspaceListener(new WorkspaceListener() {
			@Override
			public void projectChanged(WorkspaceEvent event) {
				events.add(event.getType());
			}
		});

		IProject project = workspace.createProject("p");
		assertSame(project, workspace.getProject("p"));
		assertEquals(1, workspace.getNumberOfProjects());

		assertFalse(project.isModified());
		project.setDescription("changed");
		assertTrue(project.isModified());
		((DefaultProject) project).notifyProjectSaved();
		assertFalse(project.isModified());

		workspace.closeProject("p");
		assertNull(workspace.getProject("p"));
		assertEquals(0, workspace.getNumberOfProjects());
		assertEquals(2, events.size());
		assertEquals(WorkspaceEvent.Type.CREATED, events.get(0));
		assertEquals(WorkspaceEvent.Type.CLOSED, events.get(1));
	}
}

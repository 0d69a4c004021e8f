/*
 * Tests how Workspace keeps projects by name, the events it sends to listeners, a project's
 * modified flag and when a project rename is refused. Two tests use the Persistence subclass
 * below. Its create and read only build a DefaultProject in the folder the persistence gives, and
 * its store and rename do nothing, so no project file is written. The save test instead calls
 * Initializer.init and uses EcolegoWorkspacePersistence to write a real file. A refused rename
 * throws PropertyVetoException from setName and leaves the old name in place.
 */
package se.belbezo.facilialib.domain.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.io.ZippedWorkspacePersistence;

public class WorkspaceTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Store and rename do nothing here, so Workspace and DefaultProject can be exercised without
	 * any project file being written.
	 */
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
			// Reading a project gives a fresh, empty one, exactly as creating it does.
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
		// Only the event type is recorded, so the test can check the order in which events arrive.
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
		// The description change and the save notification add no workspace events, so only the
		// creation and the close are counted.
		assertEquals(2, events.size());
		assertEquals(WorkspaceEvent.Type.CREATED, events.get(0));
		assertEquals(WorkspaceEvent.Type.CLOSED, events.get(1));
	}

	/** A project renamed as the project properties editor does refuses an open name and saves under the new one. */
	@Test
	public void renamedProjectIsSavedUnderItsNewName() throws Exception {
		// Sets up the application before the shared workspace from Workspace.getWorkspace is used
		// with the Ecolego persistence.
		Initializer.init();
		Workspace workspace = Workspace.getWorkspace();
		workspace.setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		// "Other" stays open, so its name is taken when "Old" later tries to use it.
		workspace.createProject("Other");
		DefaultProject project = (DefaultProject) workspace.createProject("Old");
		try {
			// saveAs gives "Old" a file in the temporary folder, so the later saveProject has a
			// place to write under the new name.
			workspace.getWorkspacePersistence().saveAs(project, home.newFile("Old.eco"));
			try {
				project.setName("Other");
				fail("an open project's name was taken");
			} catch (PropertyVetoException e) {
				assertEquals("Old", project.getName());
			}
			project.setName("New");
			workspace.saveProject("New");
			// A missing file has length 0, so this assertion fails both when New.eco is absent and
			// when it is empty.
			assertTrue(new File(home.getRoot(), "New.eco").length() > 0);
		} finally {
			// The workspace is shared, so it is disposed even when an assertion fails.
			workspace.dispose();
		}
	}

	/**
	 * An empty name, "." and ".." are refused as an open name and "x/y" are, so closing the
	 * project keeps the workspace folder.
	 */
	@Test
	public void invalidFileNamesAreRefused() throws Exception {
		Workspace workspace = new Workspace();
		// Here the persistence folder is the rule's own root, so the final assertion can check
		// that closing the project did not remove it.
		workspace.setWorkspacePersistence(new Persistence(home.getRoot()));
		IProject project = workspace.createProject("p");
		// The names cover an empty name, the two dot names and a name with a path separator.
		for (String name : new String[] { "", ".", "..", "x/y" }) {
			try {
				project.setName(name);
				fail("\"" + name + "\" was taken");
			} catch (PropertyVetoException e) {
				assertEquals("p", project.getName());
			}
		}
		workspace.closeProject("p");
		assertTrue(home.getRoot().isDirectory());
	}

	/** An unsaved rename can be taken back to the saved file's name; another file's name is refused. */
	@Test
	public void renamedProjectTakesItsSavedNameBack() throws Exception {
		Workspace workspace = new Workspace();
		workspace.setWorkspacePersistence(new Persistence(home.newFolder("ws")));
		DefaultProject project = (DefaultProject) workspace.createProject("c");
		// The saved file is c.eco in the rule's root, outside the persistence folder "ws".
		project.setProjectFile(home.newFile("c.eco"));
		project.notifyProjectSaved();
		home.newFile("d.eco");
		// "x" has no file of that name, so it is accepted; renaming back to "c" is accepted too,
		// because c.eco is this project's own saved file.
		project.setName("x");
		project.setName("c");
		// After renaming away and back, the project file is still the original c.eco.
		assertEquals(new File(home.getRoot(), "c.eco"), project.getProjectFile());
		try {
			// d.eco exists as another file, so this rename is vetoed.
			project.setName("d");
			fail("another file's name was taken");
		} catch (PropertyVetoException e) {
			assertEquals("c", project.getName());
		}
	}
}

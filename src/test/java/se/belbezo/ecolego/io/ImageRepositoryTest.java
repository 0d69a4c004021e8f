/*
 * Creates a project, writes a three-byte file named logo.png straight into the project's images
 * folder, and then adds that same file to the project's image repository. The file must still hold
 * the bytes written, since it serves as both the source and the destination of the add.
 */
package se.belbezo.ecolego.io;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Images added to a project are kept in its images folder.
 */
public class ImageRepositoryTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Images");
	}

	@Test
	public void imageAlreadyInTheImagesFolderKeepsItsContent() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Images");
		File image = new File(project.getImagesHome(), "logo.png");
		// mkdirs creates the images folder and any missing parents. It does nothing if they
		// already exist.
		image.getParentFile().mkdirs();
		byte[] content = { 1, 2, 3 };
		Files.write(image.toPath(), content);
		project.getImageRepository().addFile(image);
		// Adding a file that is already in place must leave its bytes as they were.
		assertArrayEquals(content, Files.readAllBytes(image.toPath()));
	}
}

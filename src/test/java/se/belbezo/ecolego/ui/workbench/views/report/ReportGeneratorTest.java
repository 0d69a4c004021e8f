/*
 * Checks reports generated for small projects. The one-page export must name each block, a report
 * with a scenario must parse as XML, and a generator whose multi-page run was cancelled must still
 * write a one-page report afterwards. Each test is skipped on a headless system, builds its
 * project through a workspace stored in a temporary folder, and closes the Report project when it
 * ends.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xhtmlrenderer.resource.XMLResource;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.util.DefaultProgressSupport;

/**
 * The one-page report of a small project names the model's blocks.
 */
public class ReportGeneratorTest {

	@BeforeClass
	public static void init() throws Exception {
		// Runs once before the tests, ahead of any project creation.
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Report");
	}

	@Test
	public void indexNamesTheBlocks() throws Exception {
		// the interaction matrix image is drawn for the screen's graphics configuration
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Report");
		DataModel model = project.getDataModel();
		TestUtil.createCompartment(model, null, "Soil", new EcolegoIndexList[0]);
		TestUtil.createCompartment(model, null, "Groundwater", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "leachRate", 0.3);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "Leaching", "Soil", "Groundwater"), "leachRate*Soil");

		// one page, as the report view's export writes it
		File index = new File(home.getRoot(), "index.html");
		// index is the single page to write, and the files directory passed with it lies in the
		// same temporary folder.
		new ReportGenerator().generateFiles(project, new DefaultProgressSupport(), index, new File(home.getRoot(), "files"), false);

		// ISO-8859-1 decodes any byte sequence, and the block names are plain ASCII, so the search
		// works whatever encoding the page uses.
		String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.ISO_8859_1);
		// All four names must appear: the two compartments, the parameter and the transfer.
		for (String name : new String[] { "Soil", "Groundwater", "leachRate", "Leaching" }) {
			assertTrue(name, html.contains(name));
		}
	}

	@Test
	public void reportWithScenariosReadsAsXHTML() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Report");
		DataModel model = project.getDataModel();
		TestUtil.createCompartment(model, null, "Soil", new EcolegoIndexList[0]);
		TestUtil.createCompartment(model, null, "Groundwater", new EcolegoIndexList[0]);
		// a description as the block editor stores it, in the transfer's tooltip in the interaction matrix
		TestUtil.createTransfer(model, "Leaching", "Soil", "Groundwater").setDescription("<p style=\"margin-top: 0\">Rain</p>");
		// Drought is the only scenario, and its name is what the parsed text must contain.
		TestUtil.createScenario(model, "Drought");

		// saved as Print saves it (tooltips on), then read as the print and the PDF renderer read it
		File index = new File(home.getRoot(), "report.html");
		new ReportGenerator().generateFiles(project, new DefaultProgressSupport(), index, new File(home.getRoot(), "files"), false);
		try (InputStream in = new FileInputStream(index)) {
			// XMLResource.load parses the file as XML, so the report must be well formed, and its
			// text must then include Drought.
			assertTrue(XMLResource.load(in).getDocument().getDocumentElement().getTextContent().contains("Drought"));
		}
	}

	@Test
	public void aCancelledMultiPageReportLeavesTheNextOnePage() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Report");
		TestUtil.createCompartment(project.getDataModel(), null, "Soil", new EcolegoIndexList[0]);
		ReportGenerator generator = new ReportGenerator();
		// the report view's generation, cancelled
		Thread.currentThread().interrupt();
		try {
			// The two-argument call runs on this interrupted thread and is expected to end in a
			// RuntimeException.
			generator.generateFiles(project, new DefaultProgressSupport());
			// fail() throws an AssertionError, which the RuntimeException handler below does not
			// catch, so a call that finishes normally fails the test.
			fail();
		} catch (RuntimeException aborted) {
		}

		File index = new File(home.getRoot(), "index.html");
		// The same generator instance then writes a one-page report, and that report must still
		// contain the Soil compartment.
		generator.generateFiles(project, new DefaultProgressSupport(), index, new File(home.getRoot(), "files"), false);
		assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.ISO_8859_1).contains("Soil"));
	}
}

/*
 * Saves projects through EcolegoWorkspacePersistence into a temporary folder and reads them back
 * through the workspace. The checks cover the model contents, A's GUID, and the XML that
 * XMLPersistence writes. They also cover the description set through a bean property and the
 * subsystem the selection manager reports when a file copy of a project is selected after the
 * project itself. Each test first points the workspace at the rule's folder. The @After hook then
 * closes both project names used, RoundTrip and Copy.
 */
package se.belbezo.ecolego.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.jdesktop.beansbinding.BeanProperty;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * A project saved to its file by the program's workspace persistence and opened again holds the
 * same model.
 */
public class EcolegoWorkspacePersistenceTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("RoundTrip");
		Workspace.getWorkspace().closeProject("Copy");
	}

	@Test
	public void savedProjectOpensWithTheSameModel() throws Exception {
		Workspace workspace = Workspace.getWorkspace();
		workspace.setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) workspace.createProject("RoundTrip");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		// The initial condition is given as the equation 5.0, so the reopened compartment can be
		// compared by its unparsed text.
		a.put(new CompartmentEntry(new Equation("5.0")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.25);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");
		// a radionuclide brings its half-life parameter, whose default entry is stored too
		TestUtil.createNuclide(model, "Sr-90", 9.08e8, 90, 38);

		// saveAs writes to this exact file, and openProject reads the same file back below.
		File file = new File(home.getRoot(), "RoundTrip.eco");
		workspace.getWorkspacePersistence().saveAs(project, file);
		// The model's XML is taken while the original is still open, as the text that the reopened
		// model's XML must equal at the end.
		String xml = XMLPersistence.getInstance().storeDataModel(model);
		// The original is closed before its file is opened, so no project named RoundTrip is open
		// when openProject runs.
		workspace.closeProject("RoundTrip");

		DataModel copy = ((EcolegoProject) workspace.openProject(file)).getDataModel();
		Compartment a2 = (Compartment) copy.getFinder().getById("A");
		Transfer t2 = (Transfer) copy.getFinder().getById("T");
		assertEquals("5.0", a2.get().getInitialCondition().getUnparsedString());
		// assertSame requires the transfer's source and target to be the very compartments the
		// finder returns in the opened model, not merely objects with the same names.
		assertSame(a2, t2.getSource());
		assertSame(copy.getFinder().getById("B"), t2.getTarget());
		assertEquals("k*A", t2.get().getTransferEquation().getUnparsedString());
		// A delta of 0 requires exactly 0.25 back.
		assertEquals(0.25, ((EcolegoParameter) copy.getFinder().getById("k")).get().getValue(), 0);
		// The GUID written for A must come back unchanged.
		assertEquals(a.getGUID(), a2.getGUID());
		// written again, the opened model gives the same document
		assertEquals(xml, XMLPersistence.getInstance().storeDataModel(copy));
	}

	@Test
	public void copyOpenedBesideItsProjectGetsItsOwnSubSystemSelected() throws Exception {
		Workspace workspace = Workspace.getWorkspace();
		workspace.setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) workspace.createProject("RoundTrip");
		File file = new File(home.getRoot(), "RoundTrip.eco");
		workspace.getWorkspacePersistence().saveAs(project, file);
		File copyFile = new File(home.getRoot(), "Copy.eco");
		// The copy is a byte-for-byte duplicate of the saved file, opened while the RoundTrip
		// project is still open.
		Files.copy(file.toPath(), copyFile.toPath());
		// the copy's objects carry the same GUIDs as the project's
		EcolegoProject copy = (EcolegoProject) workspace.openProject(copyFile);
		EcolegoSelectionManager selection = new EcolegoSelectionManager();
		// Selecting the project and then the copy must leave the copy's own root subsystem
		// selected, even though both hold objects with the same GUIDs.
		selection.setSelectedProject(project);
		selection.setSelectedProject(copy);
		assertSame(copy.getDataModel().getRootSubSystem(), selection.getSubSystem());
	}

	@Test
	public void descriptionTypedInThePlayerIsSavedWithTheProject() throws Exception {
		Workspace workspace = Workspace.getWorkspace();
		workspace.setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) workspace.createProject("RoundTrip");
		// the player's Context view binds the description as the bean property "comment"
		BeanProperty<ProjectProperties, String> comment = BeanProperty.create("comment");
		// The value is set through the bean property, not through a direct setter, so the test
		// goes the same way as the binding.
		comment.setValue(project.getDataModel().getProjectProperties(), "Typed in the player");
		File file = new File(home.getRoot(), "RoundTrip.eco");
		workspace.getWorkspacePersistence().saveAs(project, file);
		workspace.closeProject("RoundTrip");
		DataModel copy = ((EcolegoProject) workspace.openProject(file)).getDataModel();
		// The value is read back through the same property, on the project properties of the
		// reopened model.
		assertEquals("Typed in the player", comment.getValue(copy.getProjectProperties()));
	}
}

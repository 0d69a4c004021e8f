package se.belbezo.ecolego.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * A compartment and its transfer removed one after the other the way Edit › Delete does: the
 * transfer, already gone with its compartment, is still removed from its parent without error. A
 * block updated from an edited copy the way the block editor does refuses a name in use.
 */
public class BlockModelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Delete");
	}

	@SuppressWarnings("rawtypes")
	@Test
	public void compartmentRemovedWithItsTransfer() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Delete");
		DataModel model = project.getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		Transfer t = TestUtil.createTransfer(model, "T", "A", "B");

		for (IDataObject o : Arrays.<IDataObject> asList(a, t)) {
			((List) o.getParent()).remove(o);
		}
		assertFalse(model.getBlockModel().contains(a));
		assertFalse(model.getBlockModel().contains(t));
	}

	/**
	 * A transfer stored before the compartment it now ends in goes with it, and the block after the
	 * compartment stays.
	 */
	@Test
	public void compartmentRemovedAfterItsEarlierTransfer() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Delete")).getDataModel();
		TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		Transfer t = TestUtil.createTransfer(model, "T", "A", "B");
		Compartment c = TestUtil.createCompartment(model, null, "C", new EcolegoIndexList[0]);
		Compartment d = TestUtil.createCompartment(model, null, "D", new EcolegoIndexList[0]);
		t.setTarget(c);

		model.getBlockModel().remove(c);
		assertFalse(model.getBlockModel().contains(c));
		assertFalse(model.getBlockModel().contains(t));
		assertTrue(model.getBlockModel().contains(d));
	}

	/**
	 * The update is refused with the PropertyVetoException that the block and scenario editors
	 * answer with their "name in use" dialog, and the block keeps its name.
	 */
	@Test
	public void updateToNameInUseIsVetoed() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Delete")).getDataModel();
		TestUtil.createCompartment(model, null, "Comp", new EcolegoIndexList[0]);
		Compartment comp2 = TestUtil.createCompartment(model, null, "Comp_2", new EcolegoIndexList[0]);
		Compartment copy = DataObjectFactory.clone(comp2);
		copy.setName("Comp");
		try {
			model.getBlockModel().update(comp2, copy);
			fail("a name in use was taken");
		} catch (PropertyVetoException e) {
			assertEquals("Comp_2", comp2.getName());
		}
	}
}

/*
 * Two tests on a parameter p indexed by a list L with the elements a and b, built in a fresh
 * project. One counts the index combinations DomainUtil.iterateIndices yields in
 * FIX_NON_USED_DIMENSIONS mode. The other counts the inventory references
 * DomainUtil.createInventoryReferences makes with its flag off and on. Each test sets the
 * workspace persistence to the rule's temporary folder before creating the project Iterate, which
 * the @After hook closes.
 */
package se.belbezo.ecolego.domain.util;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * A parameter whose entries hold a value and a distribution uses its index list, so fixing unused
 * dimensions still iterates every index of it.
 */
public class DomainUtilTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Iterate");
	}

	@Test
	public void filledEntriesKeepTheirDimension() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Iterate")).getDataModel();
		EcolegoIndexList list = TestUtil.createIndexList(model, "L", "a", "b");
		EcolegoParameter p = TestUtil.createParameter(model, null, "p", list);
		TestUtil.assignValue(p, 1.0, "normal(1,0.1)", "a");
		TestUtil.assignValue(p, 2.0, "normal(2,0.1)", "b");

		// The three booleans are passed as they stand. Because both entries are filled, the list's
		// dimension counts as used, so the expected count is one combination for each index, a and
		// b.
		Iterator<Object[]> i = DomainUtil.iterateIndices(p, false, false, true, EIterationMode.FIX_NON_USED_DIMENSIONS);
		int n = 0;
		// The loop only counts; next() runs as the update step after each true hasNext().
		for (; i.hasNext(); i.next()) {
			n++;
		}
		assertEquals(2, n);
	}

	@Test
	public void inventoryReferencesLeaveOutDisabledIndices() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Iterate")).getDataModel();
		EcolegoIndexList list = TestUtil.createIndexList(model, "L", "a", "b");
		EcolegoParameter p = TestUtil.createParameter(model, null, "p", list);
		// With b disabled, the false call must give only a's reference (1) and the true call both
		// references (2), so the flag decides whether disabled indices are included.
		list.getByName("b").setEnabled(false);

		assertEquals(1, DomainUtil.createInventoryReferences(p, false).size());
		assertEquals(2, DomainUtil.createInventoryReferences(p, true).size());
	}
}

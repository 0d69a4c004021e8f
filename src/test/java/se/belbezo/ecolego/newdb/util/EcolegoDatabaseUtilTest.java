/*
 * Exports every parameter of a project to an .xlsx file and then overwrites the values in the
 * model. It then updates the project from that file and checks that the exported values and
 * distribution are restored. The parameter is indexed by a list Layers with the elements Top and
 * Deep. Top has a value and a distribution, while Deep has only a value.
 */
package se.belbezo.ecolego.newdb.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * An indexed parameter exported to Excel and read back: the index combinations with the default
 * position go through the database index lookup on both ways.
 */
public class EcolegoDatabaseUtilTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Params");
	}

	@Test
	public void indexedParameterReadsBackItsExcelExport() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Params");
		DataModel model = project.getDataModel();
		EcolegoParameter p = TestUtil.createParameter(model, null, "p", TestUtil.createIndexList(model, "Layers", "Top", "Deep"));
		TestUtil.assignValue(p, 1.25, "Norm(1.25, 0.1)", "Top");
		// null gives Deep no distribution, so only Top's distribution text is compared later.
		TestUtil.assignValue(p, 2.5, null, "Deep");
		File file = new File(home.getRoot(), "p.xlsx");
		EcolegoDatabaseUtil.exportAll(project, file);

		// Overwriting after the export lets the assertions tell whether update read the file: 5
		// and 7 must become 1.25 and 2.5 again.
		TestUtil.assignValue(p, 5, null, "Top");
		TestUtil.assignValue(p, 7, null, "Deep");
		EcolegoDatabaseUtil.update(project, file);

		// Entries are looked up by index name through DomainUtil, so the check follows Top and
		// Deep rather than a row position in the file.
		ParameterEntry top = p.get(DomainUtil.getIndicesByName(p, "Top"));
		assertEquals(1.25, top.getValue(), 0);
		// The distribution is compared by its text form, which must equal the string assigned
		// before the export.
		assertEquals("Norm(1.25, 0.1)", top.getPdf().toString());
		assertEquals(2.5, p.get(DomainUtil.getIndicesByName(p, "Deep")).getValue(), 0);
	}
}

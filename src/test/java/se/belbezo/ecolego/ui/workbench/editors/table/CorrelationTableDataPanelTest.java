/*
 * Checks that moving the correlation table editor from one table to another writes no settings
 * across the tables. The first table must keep its NONE process and the second its LOG process.
 * Both tables belong to a project created in a workspace stored under a temporary folder, and the
 * project is closed after each test.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.facilialib.domain.workspace.Workspace;

/** Loading a table into the correlation table editor leaves the other tables' settings alone. */
public class CorrelationTableDataPanelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Corr");
	}

	@Test
	public void readingNextTableKeepsPreviousTransformation() throws Exception {
		// Persistence is pointed at the temporary folder before the project is created in the
		// workspace.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		PresentationModel pm = ((EcolegoProject) Workspace.getWorkspace().createProject("Corr")).getPresentationModel();
		CorrelationTable first = pm.getFactory().createCorrelationTable();
		pm.getTablesModel().add(first);
		CorrelationTable second = pm.getFactory().createCorrelationTable();
		second.getRowInfo().setProcess(ECorrelationDataProcess.LOG);
		pm.getTablesModel().add(second);

		CorrelationTableDataPanel panel = new CorrelationTableDataPanel();
		panel.buildPanel();
		panel.readValues(pm, first);
		// Reading the second table right after the first is the switch under test; the panel is
		// never stored explicitly.
		panel.readValues(pm, second);

		assertEquals(ECorrelationDataProcess.NONE, first.getRowInfo().getProcess());
		assertEquals(ECorrelationDataProcess.LOG, second.getRowInfo().getProcess());
	}
}

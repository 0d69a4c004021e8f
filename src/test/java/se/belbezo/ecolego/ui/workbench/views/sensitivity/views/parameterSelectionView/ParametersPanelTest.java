/*
 * Checks that when the parameter selection panel is emptied by reading null settings, the
 * sensitivity settings shown before keep their one selected parameter. The parameter p gets a
 * value and a uniform distribution and is chosen for sensitivity analysis. A workbench with an
 * Ecolego selection manager exists before the panel is made. After the test, the workbench frame
 * is disposed and the Selection project is closed.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Unloading the settings (no project) must not write the emptied selection into the settings
 * that were shown before (run under a display, e.g. xvfb-run).
 */
public class ParametersPanelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Selection");
		Workbench.getFrame().dispose();
	}

	@Test
	public void unloadingKeepsTheSelectedParameters() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Selection")).getDataModel();
		TestUtil.assignValue(TestUtil.createParameter(model, null, "p", new EcolegoIndexList[0]), 0.3, "Unif(0.1, 0.5)");
		TestUtil.setSensitivity(model, "p");
		SensitivityAnalysisSettings settings = model.getSensitivityAnalysisSettings();
		// The created workbench is not kept in a variable; close disposes Workbench.getFrame()
		// afterwards.
		new Workbench() {
			private static final long serialVersionUID = 1L;

			@Override
			protected SelectionManager createSelectionManager() {
				return new EcolegoSelectionManager();
			}
		};
		ParametersPanel panel = new ParametersPanel();
		panel.readValues(settings);
		// Reading null is the unloading under test, and the settings read just before must still
		// hold p as their only selected parameter.
		panel.readValues(null);
		assertEquals(1, settings.getSelectedParameters().size());
	}
}

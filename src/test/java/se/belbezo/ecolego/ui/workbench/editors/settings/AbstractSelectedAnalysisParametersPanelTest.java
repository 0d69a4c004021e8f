/*
 * Checks that loading a second set of probabilistic settings into the selected-analysis-parameters
 * panel leaves that set's parameter selection as it was. Each project made by the helper has one
 * parameter k, and k is selected. B must therefore still report exactly one selected parameter
 * after the panel switches from A to B.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

public class AbstractSelectedAnalysisParametersPanelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	private static ProbabilisticSettings settingsWithOneSelected(String name) {
		// The projects are built directly, not through the workspace, so no test needs to close
		// them.
		EcolegoProject project = new EcolegoProject(name);
		EcolegoParameter k = TestUtil.createParameter(project.getDataModel(), null, "k", 0.25);
		ProbabilisticSettings settings = project.getDataModel().getProbabilisticSettings();
		settings.setSelectedParameter(true, k);
		return settings;
	}

	@Test
	public void readingOtherSettingsKeepsTheirSelection() {
		AbstractSelectedAnalysisParametersPanel<ProbabilisticSettings> panel =
				new AbstractSelectedAnalysisParametersPanel<ProbabilisticSettings>();
		panel.readValues(settingsWithOneSelected("A"));
		ProbabilisticSettings b = settingsWithOneSelected("B");
		panel.readValues(b);
		assertEquals(1, b.getSelectedParameters().size());
	}
}

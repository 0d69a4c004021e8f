/*
 * Feeds the report-settings reader a hand-written XML fragment. In it, an element for a setting
 * the program does not list, holding a nested font, comes just before a known boolean setting. The
 * test checks that the boolean takes the value written. The key is picked from the project's own
 * report settings, so no particular setting name is assumed.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.XMLPersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Report settings read from a file take the values written for them.
 */
public class ReportSettingsXMLHandlerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Report");
	}

	@Test
	public void fontOfAnUnknownSettingDoesNotReplaceTheNextSetting() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Report");
		ReportSettings settings = project.getPresentationModel().getReportSettings();
		String key = null;
		// Picks the first key in getKeys order whose current value is a Boolean. The key == null
		// test keeps the first match and ignores later ones.
		for (String k : settings.getKeys()) {
			if (key == null && settings.getSetting(k) instanceof Boolean) {
				key = k;
			}
		}
		// The negation of the current value is written, so the assertion passes only if the reader
		// really changed the setting.
		Boolean value = !((Boolean) settings.getSetting(key));
		// a setting no longer known, e.g. from an older version, with its font
		String xml = "<report-settings><old.font><font name=\"Dialog\" size=\"30\" style=\"1\"/></old.font><" + key + ">"
				+ value + "</" + key + "></report-settings>";
		// readSettings fills the settings of the given presentation model. settings was taken from
		// that same model, so it is read back through settings.
		XMLPersistence.getInstance().readSettings(new StringReader(xml), project.getPresentationModel());
		assertEquals(value, settings.getSetting(key));
	}
}

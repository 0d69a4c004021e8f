/*
 * Builds a project whose block model holds only a sub-system named Biosphere. It checks that an
 * AbstractScriptUtil initialised on that project reports no Geosphere.
 */
package se.belbezo.ecolego.scripts.tmp;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;

/**
 * A model with a Biosphere but no Geosphere reports no Geosphere.
 */
@SuppressWarnings("deprecation")
public class AbstractScriptUtilTest {

	@BeforeClass
	public static void init() throws Exception {
		// Initializer.init runs once for the class, before any project is built.
		Initializer.init();
	}

	@Test
	public void biosphereAloneIsNoGeosphere() throws Exception {
		EcolegoProject project = new EcolegoProject("Bio");
		DataModel model = project.getDataModel();
		model.getBlockModel().add(model.getFactory().createSubSystem("Biosphere"));
		// work is left empty because only init and hasGeosphere are exercised.
		AbstractScriptUtil util = new AbstractScriptUtil() {
			@Override
			public void work() {
			}
		};
		util.init(project, false);

		assertFalse(util.hasGeosphere());
	}
}

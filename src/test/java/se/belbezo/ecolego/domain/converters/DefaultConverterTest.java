/*
 * Sets up a workspace stored in a temporary folder and creates project "Convert". An expression e
 * gets equation "time", and DefaultConverter, given the model's factory, converts it to a Delay.
 * The test reads the delay's target equation back as text and expects "time", so the expression's
 * equation is carried into the delay's entry.
 */
package se.belbezo.ecolego.domain.converters;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Conversion rebuilds each value as the entry type of the target block.
 */
public class DefaultConverterTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		// Closes the project the test opened so it stays open in no later test.
		Workspace.getWorkspace().closeProject("Convert");
	}

	@Test
	public void expressionBecomesDelayTarget() throws Exception {
		// Set before createProject so the new project is stored under the temporary folder.
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Convert")).getDataModel();
		Expression e = TestUtil.createScalarExpression(model, null, "e");
		e.put(new ExpressionEntry(new Equation("time")));

		DefaultConverter converter = new DefaultConverter();
		// The factory is set before convertTo, which builds the new block.
		converter.setFactory(model.getFactory());
		Delay d = (Delay) converter.convertTo(e, Delay.class);

		// toString of the target equation gives its text, here "time".
		assertEquals("time", d.get().getTarget().toString());
	}
}

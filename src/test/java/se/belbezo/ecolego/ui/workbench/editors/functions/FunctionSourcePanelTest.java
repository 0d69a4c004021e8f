/*
 * Checks that a function source panel disconnected from its editor does not remove the function's
 * Java source file when storeValues is still called afterwards. The test gives the project a
 * temporary home and writes a minimal class into functions/F.java there, under the same name the
 * function is given as its source. It then reads the function into the panel, disconnects the
 * panel and stores with null arguments.
 */
package se.belbezo.ecolego.ui.workbench.editors.functions;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.io.util.IOUtil;

public class FunctionSourcePanelTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void init() throws Exception {
		// Runs once for the class, before any test builds a project or a panel.
		Initializer.init();
	}

	@Test
	public void storeAfterDisconnectKeepsTheSourceFile() throws Exception {
		EcolegoProject project = new EcolegoProject("P");
		project.setProjectHome(home.getRoot());
		File file = new File(home.newFolder("functions"), "F.java");
		IOUtil.writeText("public class F {}", file);
		UserDefinedFunction function = new UserDefinedFunction("F", null, FunctionFactory.ESourceType.JAVA, "F.java");

		FunctionSourcePanel panel = new FunctionSourcePanel();
		panel.readValues(project.getDataModel(), function);
		panel.disconnect();
		// what the text area's focus loss does once the editor is closed
		panel.storeValues(null, null);
		assertTrue(file.exists());
	}
}

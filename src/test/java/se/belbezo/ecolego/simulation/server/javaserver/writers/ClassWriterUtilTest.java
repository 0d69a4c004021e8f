package se.belbezo.ecolego.simulation.server.javaserver.writers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

/**
 * Equations with conditions are rewritten into Java that compiles and gives the equation's value.
 */
public class ClassWriterUtilTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void comparisonInIfBranchIsRewritten() throws Exception {
		assertEquals(1, eval("if(x>1, y>2, 3)", 2, 5), 0);
		assertEquals(0, eval("if(x>1, y>2, 3)", 2, 0), 0);
		assertEquals(3, eval("if(x>1, y>2, 3)", 0, 5), 0);
		assertEquals(1, eval("if(x>1, 2, y>2)", 0, 5), 0);
		assertEquals(2, eval("if(x>0, 1, if(y<0,2,3))", 0, -1), 0);
	}

	/** Compiles the rewritten equation as a Java method of x and y and calls it. */
	private double eval(String equation, double x, double y) throws Exception {
		DataModel model = new EcolegoProject("Conditions").getDataModel();
		TestUtil.createParameter(model, null, "x", x);
		TestUtil.createParameter(model, null, "y", y);
		Expression e = TestUtil.createScalarExpression(model, null, "e");
		TestUtil.assignEquation(e, equation);
		Equation eq = e.get().getEquation();
		eq.parse(e);
		List<Object> tokens = ClassWriterUtil.adjustTokensToJava(eq.getTokens());

		File src = new File(dir.newFolder(), "E.java");
		Files.write(src.toPath(), ("public class E { public static double f(double x, double y) { return "
				+ Equation.toString(null, tokens) + "; } }").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		try (URLClassLoader loader = new URLClassLoader(new URL[] { src.getParentFile().toURI().toURL() })) {
			return (Double) loader.loadClass("E").getMethod("f", double.class, double.class).invoke(null, x, y);
		}
	}
}

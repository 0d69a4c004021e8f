/*
 * Writes a Java script source into a temporary folder and compiles it with the system compiler. It
 * then asks the ScriptEnvironment singleton to load an instance from that source file and class
 * folder, and expects the loaded class to keep its bare file name.
 */
package se.belbezo.ecolego.scripts;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A script without a package declaration whose comment mentions the word package loads under its
 * file name.
 */
public class ScriptEnvironmentTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void scriptWithoutPackageDeclarationLoads() throws Exception {
		File source = new File(dir.getRoot(), "MyScript.java");
		FileWriter w = new FileWriter(source);
		// The leading line comment contains the word package, and no package declaration follows.
		// The class must therefore load as MyScript with no package prefix.
		w.write("// Not in a package; x;\npublic class MyScript implements "
				+ IEcolegoScript.class.getName() + " {\n\tpublic void launch() {}\n}\n");
		w.close();
		// Compiling with the running classpath lets the source resolve IEcolegoScript. Setting -d
		// to the folder root puts MyScript.class directly there, as the default package requires.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", dir.getRoot().getPath(), source.getPath());
		IEcolegoScript script = ScriptEnvironment.getInstance().createScriptInstance(source, dir.getRoot());
		assertEquals("MyScript", script.getClass().getName());
	}
}

/*
 * Generates Java source text for one class of a compiled simulation model and writes it to a
 * `.java` file under a target directory. `write()` opens the file from `getClassFile()`, then
 * emits the package line, the imports and the class body; `writeClass()` drives hook methods
 * (`init`, comment, variables, static initializer, methods) that subclasses fill in. All text
 * passes through `print`, which sets indentation by counting braces and ends a line after a brace,
 * a semicolon or a comment. Helper methods build member references, array declarations, loop nests
 * and flattened array offsets, using the project's simulation model and the `ClassWriterNameSpace`
 * given to `setNameSpace`.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.javaserver.ClassWriterNameSpace;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.EcoMath;

public abstract class ClassWriter {

	/**
	 * Passed to the `Formatter` in `printf`, so numbers format the same whatever the JVM default
	 * locale is.
	 */
	Locale locale = Locale.UK;

	private EcolegoProject project;
	private PrintStream out;
	private File targetDir;
	/**
	 * Read once when the writer is built; when true, every piece of output and every line break is
	 * also echoed to `System.out`.
	 */
	private final boolean verbose = SimulationUtil.isVerbose();

	/**
	 * Set after a line break is written, so indentation is printed lazily at the start of the next
	 * non-empty `print`.
	 */
	private boolean newLine;
	private int indent;
	/**
	 * Static, so it is shared by every writer instance; it counts line separators written since
	 * the last `clearLineCount`.
	 */
	private static int lineCount;
	/**
	 * Derived from the project in `setProject`; when null, simulation settings fall back to the
	 * project's data model.
	 */
	private Scenario scenario;

	/**
	 * Combined with the use-cache setting in `addCache`, so a writer can turn caching off even
	 * when the setting enables it.
	 */
	private boolean cacheAllowed = true;

	public boolean isCacheAllowed() {
		return cacheAllowed;
	}

	public void setCacheAllowed(boolean allowCache) {
		this.cacheAllowed = allowCache;
	}

	public static int getLineCount() {
		return lineCount;
	}

	public static void clearLineCount() {
		lineCount = 0;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public void setProject(EcolegoProject project) {
		this.project = project;
		// Keeps the scenario in step with the project; `getSimulationSettings` depends on both.
		this.scenario = SimulationUtil.getScenario(project);
	}

	public Scenario getScenario() {
		return scenario;
	}

	public EcolegoProject getProject() {
		return project;
	}

	public SimulationSettings getSimulationSettings() {
		if (scenario != null) {
			return scenario.getSimulationSettings();
		}
		return project.getDataModel().getSimulationSettings();
	}

	public SimulationPreconditions getPreconditions() {
		return getProject().getSimulationModel().getPreconditions();
	}

	protected boolean isInput(InventoryReference ref) {
		// Casts the reference's inventory, so a reference to anything other than an
		// `EntryDataObject` throws `ClassCastException`.
		return isInput((EntryDataObject<?>) ref.getInventory());
	}

	protected boolean isInput(EntryDataObject<?> edo) {
		ESimulationStage state = getPreconditions().getState(edo);
		// An object counts as input only when the preconditions place it at the
		// parameter-processing stage.
		return state == ESimulationStage.PARAMETER_PROCESSING;
	}

	public BatchSet getBatchSet() {
		return getProject().getSimulationModel().getBatchSet();
	}

	public void dispose() {
		// Clears only the project, not the stream or name space; after `write` returns, calls that
		// read the project fail until `setProject` is called again.
		project = null;
	}

	public void printf(String format, Object... args) {
		StringBuilder sb = new StringBuilder();
		// The formatted text goes through `print`, so its braces and end characters still drive
		// indentation and line breaks.
		Formatter formatter = new Formatter(sb, locale);
		formatter.format(format, args);
		print(sb.toString());
	}

	public void println(String string) {
		// Adds no separator itself; the line ends only if the text ends with a brace or a
		// semicolon, or contains a comment marker, e.g. `println("import x;")` breaks because of
		// the `;`.
		print(string);
	}

	private void printIndent() {
		for (int i = 0; i < indent; i++) {
			out.print('\t');
			if (verbose) {
				System.out.print('\t');
			}
		}
	}

	public void print(int i) {
		print(Integer.toString(i));
	}

	public void print(String string) {
		// Returns early because the end-character check below reads the last character and would
		// fail on an empty string.
		if (string.length() == 0) {
			return;
		}

		int count = StringUtil.countOccurances(string, '}');
		// Closing braces lower the indent before printing, so `print("}")` at indent 2 drops to 1
		// and the brace lines up with its opening line.
		indent -= count;

		if (newLine) {
			printIndent();
			newLine = false;
		}

		if (verbose) {
			System.out.print(string);
		}
		out.print(string);
		count = StringUtil.countOccurances(string, '{');
		// Opening braces raise the indent after printing, so `"static {"` prints at the current
		// level and the following lines sit one tab deeper.
		indent += count;

		// Line breaks are inserted after block delimiters, statements and comments
		char c = string.charAt(string.length() - 1);
		// Any string containing `//` ends the line, wherever the marker appears in it.
		if (c == '{' || c == '}' || c == ';' || string.contains("//")
				|| string.endsWith("*/")) {
			newLine = true;
			if (verbose) {
				System.out.print(StringUtil.getLineSeparator());
			}
			// Counts only the separators written here; nothing else in the class writes a line
			// break.
			lineCount++;
			out.print(StringUtil.getLineSeparator());
		}
	}

	/**
	 * For manual indentation changes that no brace in the printed text accounts for.
	 */
	public final void increaseIndent() {
		indent++;
	}

	public final void decreaseIndent() {
		indent--;
	}

	public void write() throws IOException {
		File file = getClassFile();
		// The file is closed in `finally`, but the buffered stream is flushed only on success;
		// closing the file stream alone would not write the buffered bytes, so the flush must come
		// first.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			PrintStream out = new PrintStream(new BufferedOutputStream(fos));
			setStream(out);
			writePackage();
			writeImports();
			writeClass();
			out.flush();
			out = null;
		} finally {
			fos.close();
		}
		// Reached only when writing succeeded; on an exception the project reference stays set.
		dispose();
	}

	public File getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(File targetDir) {
		this.targetDir = targetDir;
	}

	/**
	 * Fixes the layout of the generated class; `init` runs first so subclasses can prepare state
	 * before any text is written.
	 */
	protected final void writeClass() {
		init();
		writeClassComment();
		writeClassOpen(getClassName());
		writeVariables();
		writeInitializer();
		writeMethods();
		writeClassClose();
	}

	public void writeClassOpen(String name) {
		// The trailing `{` raises the indent, so members are written one tab in.
		println("public final class " + name + " {");
	}

	protected void writeClassClose() {
		println("}");
	}

	/**
	 * Hook for a static initializer; subclasses wrap its body with `writeInitializerOpen` and
	 * `writeInitializerClose`.
	 */
	public void writeInitializer() {
	}

	protected void writeInitializerOpen() {
		println("static {");
	}

	protected void writeInitializerClose() {
		println("}");
	}

	/**
	 * Hook for field declarations; the base class writes none.
	 */
	public void writeVariables() {
	}

	protected void writeArrayVariable(String name, String type,
			boolean instanceVariable, int dimension) {
		// Only the number of dimensions matters here, because with `initialize` false the zero
		// sizes are never written; `("x","double",true,2)` prints `private static final
		// double[][] x;` (note the doubled space).
		writeArrayVariable(name, type, instanceVariable, false,
				new int[dimension]);
	}

	protected void writeArrayVariable(String name, String type,
			boolean instanceVariable, boolean initialize, int... sizes) {

		StringBuilder modifiers = new StringBuilder();
		if (instanceVariable) {
			modifiers.append("private static ");
		}
		// `final` is added only for arrays; with no sizes the field is a plain scalar such as
		// `private static  double x;`.
		if (sizes.length > 0) {
			modifiers.append("final ");
		}
		writeArrayVariable(name, type, modifiers.toString(), instanceVariable,
				initialize, sizes);
	}

	protected void writeArrayVariable(String name, String type,
			String modifiers, boolean instanceVariable, boolean initialize,
			int... sizes) {

		// A null `modifiers` skips the prefix, but an empty one still prints a single space.
		if (modifiers != null) {
			print("" + modifiers + " ");
		}

		print(type);
		for (int i = 0; i < sizes.length; i++) {
			print("[]");
		}
		print(" ");
		print(name);
		// Allocates only when asked and when there is at least one dimension, e.g. sizes `{3,4}`
		// give `a=new double[3][4]`.
		if (initialize && sizes.length > 0) {
			print("=new " + type);

			for (int i = 0; i < sizes.length; i++) {
				print("[");
				print("" + sizes[i]);
				print("]");
			}
		}
		// Leaves the statement open when neither flag is set, so a caller can append an
		// initializer such as `writeAssignArrayValues` before the semicolon.
		if (initialize || instanceVariable) {
			println(";");
		}
	}

	protected void writeArrayVariable(String name, String modifiers,
			boolean instanceVariable, boolean[] data) {

		if (modifiers != null) {
			print(modifiers + " ");
		}

		print("boolean");
		print("[] ");
		print(name);
		// Writes the contents inline as an array initializer, then ends the statement with `};`.
		print("=new boolean[]{");
		for (int i = 0; i < data.length; i++) {
			print(Boolean.toString(data[i]));
			if (i < data.length - 1) {
				print(",");
			}
		}
		println("};");
	}

	protected void writeArrayVariable(String name, boolean instanceVariable,
			boolean[] values) {
		if (instanceVariable) {
			print("public static ");
		}
		// One size yields `final  boolean[] name` with no semicolon; the values then complete it,
		// e.g. `{true,false}` gives `public static final  boolean[] name=new
		// boolean[]{true,false};`.
		writeArrayVariable(name, "boolean", false, false, 1);
		writeAssignArrayValues(values);
	}

	protected void writeArrayVariable(String name, boolean instanceVariable,
			boolean value) {
		if (instanceVariable) {
			print("public static ");
		}
		// An empty size array declares a scalar without `final`, giving e.g. `public static
		// boolean name=true;`.
		writeArrayVariable(name, "boolean", false, false, new int[0]);
		print("=");
		print(value ? "true" : "false");
		print(";");
	}

	protected void writeArrayVariable(String name, boolean instanceVariable,
			double[] values) {

		if (instanceVariable) {
			print("public static ");
		}
		writeArrayVariable(name, "double", false, false, 1);
		writeAssignArrayValues(values);
	}

	protected void writeArrayVariable(String name, boolean instanceVariable,
			int[] values) {
		if (instanceVariable) {
			print("public static ");
		}
		writeArrayVariable(name, "int", false, false, 1);
		writeAssignArrayValues(values);
	}

	/**
	 * Writes only the initializer and the closing `};`; the declaration must already be printed
	 * and left without a semicolon.
	 */
	public void writeAssignArrayValues(boolean[] values) {
		print("=new boolean[]{");
		for (int i = 0; i < values.length; i++) {
			print("" + values[i]);
			if (i < values.length - 1) {
				print(",");
			}
		}
		println("};");
	}

	/**
	 * Each value is turned into text by string concatenation, i.e. `Double.toString`.
	 */
	public void writeAssignArrayValues(double[] values) {
		print("=new double[]{");
		for (int i = 0; i < values.length; i++) {
			print("" + values[i]);
			if (i < values.length - 1) {
				print(",");
			}
		}
		println("};");
	}

	public void writeAssignArrayValues(int[] values) {
		print("=new int[]{");
		for (int i = 0; i < values.length; i++) {
			print("" + values[i]);
			if (i < values.length - 1) {
				print(",");
			}
		}
		println("};");
	}

	/**
	 * The `{` ends the line and raises the indent, so `{1.0,2.0}` comes out as `{`, then a line of
	 * tab plus `1.0,2.0}`.
	 */
	public void writeCurlyBraces(List<Double> values) {
		print("{");
		printDoubleArray(values);
		print("}");
	}

	public void printDoubleArray(List<Double> values) {
		for (int i = 0; i < values.size(); i++) {
			Double d = values.get(i);
			// The static type is `Double`, so this calls `print(Double)`, which writes null and
			// special values as Java expressions.
			print(d);
			if (i < values.size() - 1) {
				print(",");
			}
		}
	}

	public void writeCurlyBraces(double[] values) {
		print("{");
		printDoubleArray(values);
		print("}");
	}

	public void writeCurlyBraces(long[] values) {
		print("{");
		for (int i = 0; i < values.length; i++) {
			// The `L` suffix keeps values outside the `int` range valid as `long` literals.
			print(values[i] + "L");
			if (i < values.length - 1) {
				print(",");
			}
		}
		print("}");
	}

	public void printDoubleArray(double[] values) {
		for (int i = 0; i < values.length; i++) {
			double d = values[i];
			// Boxed so the value goes through `print(Double)` and gets the same special-value
			// handling as the list version.
			print(Double.valueOf(d));
			if (i < values.length - 1) {
				print(",");
			}
		}
	}

	/**
	 * `Double.toString` gives `Infinity` or `NaN`, which are not valid Java expressions, so those
	 * values are written as `Double` constants instead.
	 */
	protected void print(Double d) {
		if (d == null) {
			print("null");
		} else if (Double.isInfinite(d)) {
			if (d > 0) {
				print("Double.POSITIVE_INFINITY");
			} else {
				print("Double.NEGATIVE_INFINITY");
			}
		} else if (Double.isNaN(d)) {
			print("Double.NaN");
		} else {
			print(d.toString());
		}
	}

	public void writeMethods() {
	}

	/**
	 * The chain of overloads fills defaults: no int arguments, no double arguments, return type
	 * `double`, modifiers `public static final` and no extra argument.
	 */
	protected void writeMethodOpen(final String methodName) {
		writeMethodOpen(methodName, 0);
	}

	/**
	 * These arguments are int indices named `i0`, `i1` and so on.
	 */
	protected void writeMethodOpen(final String methodName,
			final int numberOfArguments) {
		writeMethodOpen(methodName, numberOfArguments, "double");
	}

	protected void writeMethodOpen(final String methodName,
			final int numberOfArguments, int numberDoubleArguments) {
		writeMethodOpen(methodName, numberOfArguments, numberDoubleArguments,
				"double");
	}

	protected void writeMethodOpen(final String methodName,
			final int numberOfArguments, final String returnType) {
		writeMethodOpen(methodName, numberOfArguments, returnType,
				"public static final");
	}

	protected void writeMethodOpen(final String methodName,
			final int numberOfArguments, int numberDoubleArguments,
			final String returnType) {
		writeMethodOpen(methodName, numberOfArguments, numberDoubleArguments,
				returnType, "public static final");
	}

	/**
	 * Int-only form; the double-argument count is fixed at zero.
	 */
	protected void writeMethodOpen(final String methodName,
			final int nIntArguments, final String returnType,
			final String modifiers) {

		writeMethodOpen(methodName, nIntArguments, 0, returnType, modifiers);
	}

	protected void writeMethodOpen(final String methodName,
			final int nIntArguments, final int nDoubleArguments,
			final String returnType, final String modifiers) {
		writeMethodOpen(methodName, nIntArguments, nDoubleArguments,
				returnType, modifiers, null);
	}

	/**
	 * Example: `("f",2,1)` reaches here and prints `public static final double f(final int
	 * i0,final int i1,final double arg0) {`. A non-empty extra argument comes first, followed by a
	 * comma only if other parameters follow.
	 */
	protected void writeMethodOpen(final String methodName,
			final int nIntArguments, final int nDoubleArguments,
			final String returnType, final String modifiers,
			String extraArgument) {

		print(modifiers + " " + returnType + " ");
		print(methodName);
		print("(");
		if (StringUtil.isEmpty(extraArgument) == false) {
			print(extraArgument);
			if (nIntArguments > 0 || nDoubleArguments > 0) {
				print(",");
			}
		}
		writeMethodIntArguments(nIntArguments);
		if (nIntArguments > 0 && nDoubleArguments > 0) {
			print(",");
		}
		writeMethodDoubleArguments(nDoubleArguments);
		println(") {");
		// A local `rv` is declared only for non-void methods when NaN checking is on and no cache
		// is added.
		if (returnType.equals("void") == false && isCheckNaN()) {
			if (addCache() == false) {
				println("double rv;");
			}
		}

	}

	protected boolean isCheckNaN() {
		return SimulationUtil.isCheckNaN(project);
	}

	protected void writeMethodIntArguments(final int numberOfArguments) {

		for (int i = 0; i < numberOfArguments; i++) {
			// These parameter names match the loop variables from `writeForIndicesOpen` and the
			// names from `getIndicesString`, so method bodies can use them uniformly.
			print("final int i" + i);
			if (i < numberOfArguments - 1) {
				print(",");
			}
		}
	}

	protected void writeMethodDoubleArguments(final int numberOfArguments) {

		for (int i = 0; i < numberOfArguments; i++) {
			print("final double arg" + i);
			if (i < numberOfArguments - 1) {
				print(",");
			}
		}
	}

	protected void writeMethodClose() {
		println("}");
	}

	/**
	 * Every generated file gets the same import list unless a subclass overrides this.
	 */
	public void writeImports() {
		println("import java.util.Arrays;");
		println("import java.lang.reflect.Method;");
		println("import java.lang.reflect.Field;");

		println("import se.belbezo.ecolego.simulation.server.javaserver.IEcolegoJavaModel;");
		println("import se.belbezo.ecolego.simulation.server.javaserver.BatchRecorder;");

		println("import se.belbezo.math.common.IJavaModel2;");
		println("import se.belbezo.math.common.EcoMath;");

		println("import se.belbezo.math.ode.IJavaODEModel2;");
		println("import se.belbezo.math.ode.ODENoLimitMemoryWriter;");
		println("import se.belbezo.math.ode.NoLimitDoubleArray;");
		println("import se.belbezo.math.ode.SolverException;");

		println("import se.belbezo.ecolego.simulation.server.javaserver.LookupTableOptimized;");
		println("import java.io.*;");
		println("import java.nio.*;");
		println("import java.nio.channels.*;");
		println("import se.belbezo.ecolego.scripts.*;");

		println("import se.belbezo.facilialib.collections.*;");
	}

	public void writePackage() {
		String packageName = getPackageName();
		// An empty package name means the default package, so no statement is written.
		if (StringUtil.isEmpty(packageName) == false) {
			println("package " + getPackageName() + ";");
		}
	}

	/**
	 * Turns the dotted package into subdirectories and creates them if they are missing, e.g.
	 * package `a.b` and class `M` give `targetDir/a/b/M.java`.
	 */
	public File getClassFile() {

		String className = getClassName();
		String packageName = getPackageName();

		File targetDir = getTargetDir();
		if (StringUtil.isEmpty(packageName) == false) {
			String packageFileName = packageName.replace(".",
					StringUtil.getFileSeparator());
			targetDir = new File(targetDir, packageFileName);
			if (targetDir.exists() == false) {
				targetDir.mkdirs();
			}
		}

		return new File(targetDir, className + ".java");
	}

	protected String getPackageName() {
		return "";
	}

	public abstract String getClassName();

	public boolean addCache() {
		// Both the writer flag and the project's use-cache setting must be true.
		return isCacheAllowed()
				&& getSimulationSettings().getSetting(
						SimulationSettings.SETTING_USE_CACHE).booleanValue();
	}

	public boolean addInternalCache() {
		return getSimulationSettings().getSetting(
				SimulationSettings.SETTING_USE_INTERNAL_CACHE).booleanValue();
	}

	public boolean useInlineDifferentialEquations() {
		return false;
	}

	public boolean reuseFunctions() {
		return getSimulationSettings().getSetting(
				SimulationSettings.SETTING_REUSE_FUNCTIONS).booleanValue();
	}

	/**
	 * Supplies inlined parameter values and index-list mappings to `getInput` and
	 * `resolveIndices`.
	 */
	public ClassWriterHelper getHelper() {
		return project.getSimulationModel().getHelper();
	}

	/**
	 * Function and operator names are passed through `EcoMath.get` to obtain the names used in
	 * generated code.
	 */
	private final EcoMath math = new EcoMath();
	/**
	 * Maps object ids to member names, class names and qualified references; it must be set before
	 * any name helper is called.
	 */
	private ClassWriterNameSpace nameSpace;

	public String getName(IFunction function) {
		return math.get(function.getName());
	}

	public String getName(Operator operator) {
		return math.get(operator.getName());
	}

	public String getSuffixedName(IDataObject object, String suffix) {
		return getName(object) + suffix;
	}

	public String getName(IDataObject object) {
		return getNameSpace().getMemberName(object.getId());
	}

	public String getClassAndName(IDataObject object) {
		return getNameSpace().getReference(object.getId());
	}

	public String getClass(IDataObject object) {
		return getNameSpace().getClassName(object.getId());
	}

	public String getClassAndName(IDataObject object, String suffix) {
		return getNameSpace().getReference(object.getId()) + suffix;
	}

	public String getClassAndName(String id, String suffix) {
		return getNameSpace().getReference(id) + suffix;
	}

	public String getInput(EntryDataObject<?> owner, InventoryReference ref) {

		// Inlined parameters become literals, with infinities and NaN written as `Double`
		// constants just as `print(Double)` does.
		if (getHelper().isInlinedParameter(ref)) {
			Double value = getHelper().getInlinedParameterValue(ref);
			if (value.isInfinite()) {
				return value > 0 ? "Double.POSITIVE_INFINITY"
						: "Double.NEGATIVE_INFINITY";
			} else if (value.isNaN()) {
				return "Double.NaN";
			} else {
				return value + "";
			}
		}

		// Otherwise the reference is qualified and, for dimensioned inventories, indexed by a
		// flattened offset; e.g. enabled sizes `{3,4}` with indices `{"i0","2"}` give `[i0+2*3]`.
		StringBuilder buffer = new StringBuilder(
				getClassAndName(ref.getInventory()));

		EntryDataObject<?> inv = ((EntryDataObject<?>) ref.getInventory());
		if (inv.getDimensionForScenario() > 0) {
			String[] indices = resolveIndices(owner, ref);
			buffer.append("[");
			buffer.append(getPositionString(getEnabledSize(inv), indices));
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * Turns each index of the reference into code text: fixed indices become numbers, and free
	 * ones (`-1`) become the owner's loop variable whose index list shares the same root. E.g. a
	 * reference over lists `[A, fixed 1]` inside an owner over `[B, A]` gives `{"i1","1"}`.
	 */
	protected String[] resolveIndices(EntryDataObject<?> owner,
			InventoryReference ref) {
		int[] indices = ParserUtil.resolveIndices(ref);

		String[] arguments = new String[indices.length];

		EntryDataObject<?> inventory = (EntryDataObject<?>) ref.getInventory();

		EcolegoIndexList[] refLists = DomainUtil
				.getIndexListsForScenario(inventory);
		EcolegoIndexList[] ownerLists = DomainUtil
				.getIndexListsForScenario(owner);

		int refDimension = refLists.length;
		for (int i = 0; i < refDimension; i++) {
			if (indices[i] == -1) {
				EcolegoIndexList refIndexList = refLists[i];
				EcolegoIndexList ownerIndexList = null;

				// Find the owner's loop index sharing the same root index list
				String argument = null;
				for (int j = 0; j < ownerLists.length; j++) {
					// Root lists are compared by identity, not by `equals`.
					if (ownerLists[j].getRootIndexList() == refIndexList
							.getRootIndexList()) {
						ownerIndexList = ownerLists[j];
						argument = "i" + j;
						break;
					}
				}
				// When the owner's list is not the reference's own list, a mapping from the
				// helper, if one exists, translates the owner's loop index into the reference's
				// index space through a generated array.
				if (ownerIndexList != refIndexList) {
					ModelMapping mapping = getHelper().getMapping(
							ownerIndexList, refIndexList);
					if (mapping == null) {
						arguments[i] = argument;
					} else {
						String mappingName = mapping.getName();
						arguments[i] = "_Model._" + mappingName + "["
								+ argument + "]";
					}
				} else {
					arguments[i] = argument;
				}
			} else {
				arguments[i] = "" + indices[i];
			}
		}
		return arguments;
	}

	/**
	 * Uses an empty method prefix.
	 */
	public String getReference(EntryDataObject<?> owner, InventoryReference ref) {
		return getReference(owner, "", ref);
	}

	/**
	 * Builds a call to the inventory's generated method. The parentheses are closed only when the
	 * inventory takes no arguments; otherwise the call is left open, with a trailing comma if
	 * there are indices, for the caller to append arguments and `)`.
	 */
	public String getReference(EntryDataObject<?> owner, String methodPrefix,
			InventoryReference ref) {
		StringBuilder buffer = new StringBuilder(
				getClass(ref.getInventory()));
		buffer.append('.');
		buffer.append(methodPrefix);
		buffer.append(getName(ref.getInventory()));

		String[] names = resolveIndices(owner, ref);

		buffer.append("(");
		buffer.append(StringUtil.toString(names));

		if (ref.getInventory().getSupportsArguments()) {
			if (names.length > 0) {
				buffer.append(",");
			}
		} else {
			buffer.append(")");
		}
		return buffer.toString();
	}

	public void setNameSpace(ClassWriterNameSpace classWriterContext) {
		this.nameSpace = classWriterContext;
	}

	public ClassWriterNameSpace getNameSpace() {
		return nameSpace;
	}

	public void writeClassComment() {
	}

	public void init() {
	}

	/**
	 * All `print` output goes to this stream; `write` sets it, and direct printing needs it set
	 * first.
	 */
	public void setStream(PrintStream os) {
		this.out = os;
	}

	public void writeForIndicesOpen(EntryDataObject<?> edo) {

		writeForIndicesOpen(getEnabledSize(edo));
	}

	public void writeForIndicesOpen(int[] sizes) {
		writeForIndicesOpen(sizes, false);
	}

	/**
	 * Nests one loop per dimension, each line ending in `{` so the indent grows; `reverse` makes
	 * `i0` the innermost loop. Close the nest with `writeForIndicesClose`.
	 */
	public void writeForIndicesOpen(int[] sizes, boolean reverse) {
		int dim = sizes.length;

		if (reverse) {
			for (int i = dim - 1; i >= 0; i--) {
				println("for( int i" + i + "=0; i" + i + "<" + sizes[i]
						+ ";i" + i + "++){");
			}
		} else {
			for (int i = 0; i < sizes.length; i++) {
				print("for( int i" + i + "=0;i" + i + "<" + sizes[i]
						+ ";i" + i + "++){");
			}
		}
	}

	public void writeForIndicesClose(EntryDataObject<?> edo) {
		writeForIndicesClose(edo.getDimensionForScenario());
	}

	/**
	 * Prints one `}` per dimension to close loops opened by `writeForIndicesOpen`.
	 */
	public void writeForIndicesClose(int dimension) {
		for (int i = 0; i < dimension; i++) {
			print("}");
		}
	}

	public static int[] getEnabledSize(EntryDataObject<?> edo) {
		return DomainUtil.getEnabledSizesForScenario(edo);
	}

	/**
	 * Example: `3` gives `i0,i1,i2`; zero or less gives an empty string.
	 */
	public String getIndicesString(int dim) {
		if (dim > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < dim; i++) {
				if (i > 0) {
					b.append(",");
				}
				b.append("i").append(i);
			}
			return b.toString();
		}
		return "";
	}

	/**
	 * Example: `2` gives `[i0][i1]`.
	 */
	public String getIndicesReference(int dim) {
		if (dim > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < dim; i++) {
				b.append("[").append("i").append(i).append("]");
			}
			return b.toString();
		}
		return "";

	}

	/**
	 * Flattened offset with the first index varying fastest; sizes `{3,4,5}` give `i0+i1*3+i2*12`,
	 * and the last size never appears. A scalar gives `0`.
	 */
	public String getPositionString(int[] size) {

		if (size.length == 0) {
			return "0";
		}

		StringBuffer buffer = new StringBuffer();

		// Flattened position: first index varies fastest
		int multiplier = 1;
		for (int i = 0; i < size.length; i++) {
			if (i > 0) {
				buffer.append("+");
			}
			buffer.append("i");
			buffer.append(i);
			if (multiplier > 1) {
				buffer.append("*").append(multiplier);
			}
			multiplier *= size[i];
		}
		return buffer.toString();
	}

	/**
	 * Same layout with caller-supplied index expressions, which must number at least
	 * `size.length`; unlike the unnamed form, a scalar gives an empty string.
	 */
	public String getPositionString(int[] size, String[] indexNames) {

		if (size.length == 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();

		int multiplier = 1;
		for (int i = 0; i < size.length; i++) {
			if (i > 0) {
				buffer.append("+");
			}
			buffer.append(indexNames[i]);
			if (multiplier > 1) {
				buffer.append("*").append(multiplier);
			}
			multiplier *= size[i];
		}
		return buffer.toString();
	}

	/**
	 * Example: sizes `{3,4}` give `[i0+i1*3]`; a scalar gives an empty string.
	 */
	public String getPositionReference(int[] size) {

		if (size.length > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			builder.append(getPositionString(size));
			builder.append("]");
			return builder.toString();
		}
		return "";
	}

	/**
	 * An empty array gives 1, so a scalar counts as one element; any zero size gives 0, and the
	 * product is computed in `int`.
	 */
	public static int getTotalSize(int[] sizes) {
		int n = 1;
		for (int i = 0; i < sizes.length; i++) {
			n *= sizes[i];
		}
		return n;
	}

	/**
	 * Returns a new equation whose inventory-reference tokens have their index names resolved
	 * against `indices`; all other tokens are reused as they are.
	 */
	public static Equation overrideIndices(EntryDataObject<?> owner, Equation e,
			Object[] indices) {

		Equation newEquation = new Equation("");

		List<Object> newTokens = new ArrayList<>();
		for (Object token : e.getTokens()) {
			if (token instanceof InventoryReference) {
				InventoryReference r = (InventoryReference) token;

				InventoryReference newRef = resolveIndices(owner, r, indices);

				newTokens.add(newRef);
			} else {
				newTokens.add(token);
			}
		}
		newEquation.setTokens(newTokens);
		return newEquation;
	}

	private static InventoryReference resolveIndices(EntryDataObject<?> owner,
			InventoryReference r, Object[] currentIndices) {

		EntryDataObject<?> edo = (EntryDataObject<?>) r.getInventory();

		// Scalar references have no indices to resolve, so they are returned unchanged.
		if (edo.getDimensionForScenario() > 0) {

			// Index names are resolved against the given current loop indices
			try {
				// The current indices are shared state in `ParserUtil`; clearing them in `finally`
				// keeps a failed resolution from affecting later parses.
				ParserUtil.setCurrentIndices(currentIndices);
				Object[] indices = ParserUtil.resolveIndexNames(r);
				return new InventoryReference((IEntryDataObject) edo, indices);

			} finally {
				ParserUtil.clearCurrentIndices();
			}

		} else {
			return r;
		}

	}
}

/*
 * Generates Java source text for a subclass of AbstractExternalProcessModel that wraps one
 * external model block. In the generated class, values stored through setConstant are written to
 * an input file, the block's executable is run, and the output file's columns are read back as
 * time series keyed by inventory reference. generateExternalCode resets a shared StringBuilder and
 * calls the append helpers in a fixed order, each adding a group of fields or one method, so that
 * order is the member order of the generated class. When the block takes material as a parameter,
 * extra members make the model run once per radionuclide, writing only parameters tied to that
 * nuclide or to none.
 */
package se.belbezo.ecolego.scripts;

import java.io.File;

import se.belbezo.ecolego.domain.ExternalModel;

/**
 * Writes script code for each external model. Each external model block is converted to a 
 * simple script to allow the standard scripting engine to run the model.
 *
 */
public class ExternalProcessScriptWriter {

	private final ExternalModel externalModelBlock;
	/**
	 * Read once from the block; it decides in every helper whether the per-nuclide batch members
	 * and branches are emitted.
	 */
	private final boolean batchPerMaterial;
	private final String materialParametername;
	/**
	 * Replaced on each generateExternalCode call and written by every append helper, so a helper
	 * called before the first generateExternalCode call meets a null builder.
	 */
	private StringBuilder builder;

	public ExternalProcessScriptWriter(ExternalModel modelBlock) {
		externalModelBlock = modelBlock;
		batchPerMaterial = modelBlock.getMaterialAsParameter();
		materialParametername = modelBlock.getMaterialParametername();
	}

	/**
	 * A writer can be reused: each call starts an empty buffer, so earlier output is not carried
	 * into the new source.
	 */
	public String generateExternalCode() {
		builder = new StringBuilder();
		appendImports();
		appendClassHeader();
		appendFields();
		appendNumberOfBatchesFunction();
		appendSetUpFunction();
		appendExecuteFunction();
		appendExecuteBatchFunction();
		appendWriteInputFiles();
		appendGetNuclideForParameterId();
		appendRemoveSubSystemFromName();
		appendSetConstant();
		appendMatchingNuclideForIndex();
		appendRemoveNuclideIndex();
		appendGetTimeSeries();
		appendReadOutputs();
		appendGettersSetters();
		append("};\n");
		return builder.toString();
	}
	
	/**
	 * The emitted method rebuilds an inventory reference without any index that is a model
	 * radionuclide, e.g. indices Cs137 and soil keep only soil when Cs137 is in the model's
	 * nuclide list.
	 */
	private void appendRemoveNuclideIndex() {
		if (batchPerMaterial) {
			appendLineIndent("private String removeNuclideIndex(String ir) {");

				appendLineIndent("\tString[] indNames = InventoryReference.getIndexIds(ir);");
				appendLineIndent("\tArrayList<String> indNamesNoNuclide = new ArrayList<String>();");
				appendLineIndent("\tfor (int k=0; k < indNames.length; ++k) {");
				appendLineIndent("\t\tString s = getMatchingNuclideForIndex(indNames[k]);");
				appendLineIndent("\t\tif (s == null) {");
				appendLineIndent("\t\t\tindNamesNoNuclide.add(indNames[k]);");
				appendLineIndent("\t\t}");
				appendLineIndent("\t}");
				appendLineIndent("\treturn InventoryReference.toString(InventoryReference.getInventoryId(ir), indNamesNoNuclide.toArray(new String[0]));");
				
			
			appendLineIndent("}");			
		}
	}

	private void appendClassHeader() {
		// The class name joins sub-system and block name with an underscore, e.g. sub-system Geo
		// and block Well give class Geo_Well.
		append("public class " + externalModelBlock.getSubSystem() + "_" + externalModelBlock.getName() + " extends AbstractExternalProcessModel" + " {\n");	
		
	}


	/**
	 * Returns the shared builder so a caller can keep appending; it writes into the buffer
	 * generateExternalCode created.
	 */
	public StringBuilder appendImports() {
		append("import java.io.File;\n");
		append("import java.io.FileWriter;\n");
		append("import java.io.IOException;\n");
		append("import java.util.HashMap;\n");
		append("import java.util.LinkedHashMap;\n");
		append("import java.util.Map;\n");
		append("import java.util.ArrayList;\n");
		append("import se.belbezo.ecolego.scripts.AbstractExternalProcessModel;\n");
		append("import se.belbezo.ecolego.scripts.DefaultTimeSeries;\n");
		append("import se.belbezo.ecolego.scripts.IScriptContext;\n");
		append("import se.belbezo.ecolego.scripts.ITimeSeries;\n");
		append("import se.belbezo.facilialib.domain.parser.InventoryReference;\n");
		append("import se.belbezo.facilialib.util.ArrayUtil;\n");
		appendLineIndent("");
		return builder;
	}

	private void appendFields() {
		appendLineIndent();
		// Only the name part of the executable file is kept; its directory is supplied separately
		// as EXECUTABLE_PATH.
		appendLineIndent("private final String EXECUTABLE_FILE = \"" + new File(externalModelBlock.getExecutableFileName()).getName() + "\";");
		// The path is the parent of the executable directory, one level up, e.g. C:\models\bin
		// becomes C:\models and is written as C:\\models inside the literal.
		appendLineIndent("private final String EXECUTABLE_PATH = \"" + escapeSlash(new File(externalModelBlock.getExecutableFileDir()).getParent()) + "\";");
		appendLineIndent("private final String EXECUTE_DIR = \"" + escapeSlash(externalModelBlock.getExecuteDir()) + "\";");
		appendLineIndent("private final String inputFileName = \"" + escapeSlash(externalModelBlock.getInputFilename()) + "\";");
		appendLineIndent("private final String outputFileName = \"" + escapeSlash(externalModelBlock.getOutputFilename()) + "\";");
		appendLineIndent("private final String delimiter = \"" + externalModelBlock.getDelimiter() + "\";");
		appendLineIndent();
		appendLineIndent("private final\tMap<String, ITimeSeries> outputs = new HashMap<String, ITimeSeries>();");
		// A LinkedHashMap keeps insertion order, so the generated writeInputFiles writes
		// parameters in the order setConstant first stored them; storing the same key again keeps
		// its place.
		appendLineIndent("private final Map<String, Double> inputs = new LinkedHashMap<String, Double>();");
		if (batchPerMaterial) {
			// Stays null until setUp fills it, so getNumberOfBatches and execute(int) need setUp
			// to have run first.
			appendLineIndent("private  String[] nuclides = null;");
			appendLineIndent("private String currentNuclide;");	
		}
		appendLineIndent("private String subSystem= \"" + externalModelBlock.getSubSystem() + "\";");
		// While true, the generated setUp deletes any input and output file left from a previous
		// run.
		appendLineIndent("private boolean removeFilesInSetup=true;");
		appendLineIndent("private final String TIME_OUTPUT_COLUMN = \"" + escapeSlash(externalModelBlock.getTimeColumnName()) + "\";");
		appendLineIndent();
	}
	
	/**
	 * Doubles backslashes so the path can be placed inside a Java string literal.
	 */
	private String escapeSlash(String path) {	
		// Each single backslash becomes two, so the compiler reads the literal back as the
		// original path, e.g. C:\data is written as C:\\data; a null path stays null.
		return path != null ? path.replace("\\", "\\\\") : null;
	}

	private void appendNumberOfBatchesFunction() {
		if (batchPerMaterial) {	
			appendLineIndent("public int getNumberOfBatches() {");
				// One batch per radionuclide the context reports when setUp runs.
				appendLineIndent("\treturn nuclides.length;");
			appendLineIndent("\t}");
			appendLineIndent();
		}
	}
	
	private void appendSetUpFunction() {
		appendLineIndent("public void setUp() {");	
				appendLineIndent("\tIScriptContext cx = getScriptContext();");		
			if (batchPerMaterial) {	
			// The nuclide list is loaded here, which is why execute() must call setUp before
			// looping over batches.
			appendLineIndent("\tnuclides=cx.getRadionuclides();");
			}	
				appendLineIndent("\tif (removeFilesInSetup) {");
					appendLineIndent("\t\tnew File(outputFileName).delete();");
					appendLineIndent("\t\tnew File(inputFileName).delete();");
				appendLineIndent("\t}");
			appendLineIndent("}");
			appendLineIndent();
	}
	
	private void appendExecuteBatchFunction() {	
		if (batchPerMaterial) {	
			// The batch index picks the nuclide for this run; this method does not call setUp
			// itself.
			appendLineIndent("public void execute(int batch) {");	
				appendLineIndent("\tcurrentNuclide = nuclides[batch];");
		} else {
			appendLineIndent("public void execute() {");	
				// Without batches, each execute call runs setUp, so stale files are removed before
				// every run.
				appendLineIndent("\tsetUp();");
		}
		
			appendLineIndent("\ttry {");
			if (batchPerMaterial) {	
				appendLineIndent("\t\twriteInputFiles(currentNuclide);");	
			} else {
				appendLineIndent("\t\twriteInputFiles();");
			}
			// A failed input write is reported and the process is not started.
			appendLineIndent("\t} catch (IOException e1) {");
				appendLineIndent("\te1.printStackTrace();");
				appendLineIndent("\terror(\"Could not write input files!\");");
				appendLineIndent("\t\treturn;");
			appendLineIndent("\t}");	
				// Process creation, running and output reading share one handler: an exception in
				// any of them is passed to error with its message and the later steps are skipped.
				appendLineIndent("\tProcess p;");
			appendLineIndent("\ttry {");
				appendLineIndent("\t\tp = createProcess();");
				appendLineIndent("\t\trunProcess(p);");
				appendLineIndent("\t\treadOutputs();");
			appendLineIndent("\t} catch (Exception e) {");
				appendLineIndent("\t\te.printStackTrace();");
				appendLineIndent("\t\terror(e.getMessage());");
			appendLineIndent("\t}");				
		appendLineIndent("}");
		appendLineIndent();
	}
	
	private void appendExecuteFunction() {
		if (batchPerMaterial) {	
			appendLineIndent("@Override");
			// Calls setUp once, then runs every batch in order, so each nuclide gets its own input
			// write, process run and output read.
			appendLineIndent("public void execute() {");
				appendLineIndent("\tsetUp();");	
				appendLineIndent("\tfor (int k=0; k <getNumberOfBatches(); ++k) {");
					appendLineIndent("\t\texecute(k);");
				appendLineIndent("\t}");
			appendLineIndent("}");
			appendLineIndent();
		}
	}
		
	private void appendWriteInputFiles() {
			appendLineIndent("/*");
			appendLineIndent("/ Writes parameter values for the current iteration to the input file. This method is called before each call to the executable file");
			appendLineIndent("*/");
		if (batchPerMaterial) {	
				appendLineIndent("private void writeInputFiles(String currentNuclide) throws IOException {");	
		} else {
				appendLineIndent("private void writeInputFiles() throws IOException {");	
		}
		
			// The append flag is false, so each call overwrites the input file instead of adding
			// to it.
			appendLineIndent("\tFileWriter w = new FileWriter(new File(inputFileName), false);");
		
				if (batchPerMaterial) {	
			// In per-material mode the file opens with the current nuclide, a tab and the material
			// parameter name, e.g. I129, tab, M.
			appendLineIndent("\tw.append(currentNuclide + \"\\t\" + \"" + materialParametername	+  "\\n\");");
		
				}
			appendLineIndent("\tfor (String par : inputs.keySet()) {");
				if (batchPerMaterial) {	
				appendLineIndent("\t\tString nuclide = getNuclideForParameterId(par);");	
				// Parameters with no nuclide index are written in every batch; those indexed by a
				// nuclide only in that nuclide's batch.
				appendLineIndent("\t\tif (nuclide == null || currentNuclide.equals(nuclide)) {");	
				}
			appendLineIndent("\t\tDouble value = inputs.get(par);");
			// One line per parameter, e.g. key Kd[soil], delimiter ; and value 0.5 give
			// Kd[soil];0.5.
			appendLineIndent("\t\tw.append(par + delimiter + value + \"\\n\");");			
				if (batchPerMaterial) {	
					appendLineIndent("\t\t}");
				}
			appendLineIndent("\t}");
			appendLineIndent("\tw.close();");
		appendLineIndent("}");
		appendLineIndent();
	}
	
	private void appendGetNuclideForParameterId() {
		if (batchPerMaterial) {	
			// The emitted method returns the last index of the id that is a model radionuclide, or
			// null when none is.
			appendLineIndent("private String getNuclideForParameterId(String id) {");
			appendLineIndent("\tString[] indices = InventoryReference.getIndexIds(id);");
				appendLineIndent("\tString match = null;");
				appendLineIndent("\tfor (int k=0; k < indices.length; ++k) {");
					appendLineIndent("\t\tString tmp= getMatchingNuclideForIndex(indices[k]);");
					appendLineIndent("\t\tif (tmp != null) {");
						appendLineIndent("\t\t\tmatch = tmp;");
					appendLineIndent("\t\t}");
				appendLineIndent("\t}");
				appendLineIndent("\treturn match;");
			appendLineIndent("}");
			appendLineIndent();
		}
	}
	
	private void appendRemoveSubSystemFromName() {
		appendLineIndent("private String removeSubSystemFromName(String par) {");
		// Everything up to and including the first dot is dropped, e.g. Geo.Kd gives Kd and a.b.c
		// gives b.c; with no dot, indexOf returns -1 and the whole name is kept.
		appendLineIndent("\tint ind = par.indexOf(\".\");");
		appendLineIndent("\treturn par.substring(ind + 1);");	
		appendLineIndent("}");
		appendLineIndent();
	}
	
	private void appendSetConstant() {
		appendLineIndent("public void setConstant(double data, String name, int... indices) throws Exception {");	
			appendLineIndent("\tString nameSubSystemFree = removeSubSystemFromName(name);");
			appendLineIndent("\tIScriptContext cx = getScriptContext();");
			appendLineIndent("\tint dim = indices.length;");	
			appendLineIndent("\tString matchedNuclide = null;");
			appendLineIndent("\tArrayList<String> setIndices = new ArrayList<String>();");
			appendLineIndent("\tfor (int dimk =0; dimk < dim; ++dimk) {");
				// Numeric indices are turned into index names per dimension, e.g. index 1 in a
				// dimension named soil, rock gives rock.
				appendLineIndent("\t\tString indexNamek = cx.getIndexNames(name, dimk)[indices[dimk]];");			
				if (batchPerMaterial) {	
			appendLineIndent("\t\tmatchedNuclide = getMatchingNuclideForIndex(indexNamek);");
			appendLineIndent("\t\tif (matchedNuclide == null) {");
				appendLineIndent("\t\t\tsetIndices.add(indexNamek);");
			appendLineIndent("\t\t}");
				} else {
				appendLineIndent("\t\t setIndices.add(indexNamek);");
				}
			// Every index name is appended to the key, nuclide ones included, e.g. Geo.Kd with
			// indices rock and Cs137 is stored as Kd[rock][Cs137].
			appendLineIndent("\tnameSubSystemFree += \"[\" + indexNamek + \"]\";");
			appendLineIndent("\t}");
			appendLineIndent("\tSystem.out.println(\"Putting constant for \"+ nameSubSystemFree);");
			// A later value for the same key replaces the earlier one.
			appendLineIndent("\tinputs.put(nameSubSystemFree, data);");
		appendLineIndent("}");
		appendLineIndent();
	}
	
	private void appendMatchingNuclideForIndex() {
		if (batchPerMaterial) {	
			// The emitted method returns the index itself when it is in the model's radionuclide
			// list and null otherwise; the list is fetched from the context on every call.
			appendLineIndent("private String getMatchingNuclideForIndex(String index) {");
			appendLineIndent("\tIScriptContext sx = getScriptContext();");
			appendLineIndent("\tString[] modelNuclides = sx.getRadionuclides();");
			appendLineIndent("\tint ind = ArrayUtil.indexOf(modelNuclides, index);");
			appendLineIndent("\tString matchingNuclide = null;");
			appendLineIndent("\tif (ind > -1) {");
				appendLineIndent("\t\tmatchingNuclide = index;");
			appendLineIndent("\t}");
			appendLineIndent("\treturn matchingNuclide;");
		appendLineIndent("}");
		appendLineIndent();
		}
	}	
	
	private void appendGetTimeSeries() {
		appendLineIndent("public ITimeSeries getTimeSeries(String name, int... indices) throws Exception {");	
			appendLineIndent("\tIScriptContext cx = getScriptContext();");
			appendLineIndent("\tint dim = indices.length;");	
			appendLineIndent("\tString[] indicesNames = new String[dim];");
			appendLineIndent("\tfor (int dimk=0; dimk < dim; ++dimk) {");
				appendLineIndent("\t\tindicesNames[dimk] = cx.getIndexNames(name, dimk)[indices[dimk]];");
			appendLineIndent("\t}");
			// The key is built from the full name and index names, matching how readOutputs stores
			// outputs.
			appendLineIndent("\tString ir = InventoryReference.toString(name, (Object[])indicesNames);");
	
			appendLineIndent("\tSystem.out.println(\"getTimeSeries for \" + ir);");
			if (batchPerMaterial) {
				// In per-material mode nuclide indices are removed first, so every batch looks up
				// the same key.
				appendLineIndent("\t\tir = removeNuclideIndex(ir);");
			}
			appendLineIndent("\t\tif (outputs.containsKey(ir)) {");
				appendLineIndent("\t\t\tITimeSeries data = outputs.get(ir);");
				// Reads element 0 of both arrays for the printout, so a stored series must hold at
				// least one point.
				appendLineIndent("\t\t\tdouble valstmp = data.getValues()[0];");
				appendLineIndent("\t\t\tdouble timetmp = data.getTime()[0];");
				appendLineIndent("\t\t\tSystem.out.println(\"time=\" + timetmp + \", val=\"+valstmp);");
				appendLineIndent("\t\t\treturn data;");
			if (batchPerMaterial) {	
				appendLineIndent("\t} else {");
					appendLineIndent("\t\t\tSystem.out.println(\"nuclide not found for output=\"+ ir);");	
			}
			appendLineIndent("\t}");
			appendLineIndent("\tSystem.out.println(\"getTimeSeries(): Did not find output=\" + ir);");
		// An output not read from the file yields null.
		appendLineIndent("\treturn null;");	
		appendLineIndent("}");
		appendLineIndent();
	}
	
	// Generates the method that reads the output file after the executable has run.
	// The column time_col_ind gives the index of the time column.
	private void appendReadOutputs() {
		// Each column except the time column becomes a series keyed by sub-system, a dot and the
		// header, e.g. headers time, C1, C2 give series for Geo.C1 and Geo.C2 over the time
		// column. If the time column is missing, find gives -1, no column is skipped and each
		// series gets the single time 0.0.
		appendLineIndent("private void readOutputs() throws IOException {");
		appendLineIndent("\topenFile(new File(outputFileName), true);");
		appendLineIndent("\tString[] headers = readHeader();");
		appendLineIndent("\tdouble[][] data = readColumns();");
		appendLineIndent("\tint time_col_ind = ArrayUtil.find(headers, TIME_OUTPUT_COLUMN);");
		appendLineIndent("\tboolean timeDependent = time_col_ind >= 0;");
		appendLineIndent("\tfor (int i = 0; i < headers.length; i++) {");
			appendLineIndent("\t\tif (i != time_col_ind) {");
				appendLineIndent("\t\t\tITimeSeries out = new DefaultTimeSeries(timeDependent ? data[time_col_ind] : new double[]{0.0}, data[i]);");
				appendLineIndent("\t\t\tString ir = InventoryReference.toString(subSystem"+ "+ \".\"+headers[i]);");
				appendLineIndent("\t\t\toutputs.put(ir, out);");
				appendLineIndent("\t\t\tSystem.out.println(\"Read output \" + ir);");
			appendLineIndent("\t\t}");
		appendLineIndent("\t}");
		appendLineIndent("\tcloseFile();");
		appendLineIndent("}");
		appendLineIndent();
	}
	
	private void appendGettersSetters() {
			appendLineIndent("@Override");
			appendLineIndent("public File getExecuteDirectory() {");
				appendLineIndent("\treturn new File(EXECUTE_DIR);");
			appendLineIndent("}");
			appendLineIndent();
			appendLineIndent("@Override");
			appendLineIndent("public String[] getExecutableArguments() {");
				// The generated model passes null as its executable arguments.
				appendLineIndent("\treturn null;");
			appendLineIndent("}");
			appendLineIndent();
			appendLineIndent("@Override");
			appendLineIndent("public String getExecutableName() {");
				appendLineIndent("\treturn EXECUTABLE_FILE;");
			appendLineIndent("}");
			appendLineIndent();
			appendLineIndent("@Override");
			appendLineIndent("public String getExecutablePath() {");
				appendLineIndent("\treturn EXECUTABLE_PATH;");
			appendLineIndent("}");
			appendLineIndent();
			
	}

	private void appendLineIndent(String string) {
		// Adds one tab before the text and a newline after it, so the tabs inside the text set the
		// extra nesting depth.
		builder.append("\t" + string +"\n");
	}

	private void appendLineIndent() {
		// Writes a line holding only a tab, used as a blank separator in the generated source.
		builder.append("\t" +"\n");
	}

	private void append(String string) {
		// Appends raw text with no indent or newline; the caller supplies any line break, as the
		// imports and class header do.
		builder.append(string);
	}
	
	
	/**
	 * Generates the script code for the given external model.
	 */
	public static String getCode(ExternalModel model) {
		// Each call uses a new writer, so nothing is shared between models.
		return new ExternalProcessScriptWriter(model).generateExternalCode();
	}

	
}

package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriter;

/**
 * Writes every block into the shared class files named by the compact name space, keeping one open
 * stream per file.
 */
public class CompactCodeGenerator extends CodeGenerator {

	private final Map<File, PrintStream> outputStreams = new HashMap<File, PrintStream>();

	public CompactCodeGenerator() {
	}

	@Override
	protected ClassWriterNameSpace createNameSpace() {
		return new CompactClassWriterNameSpace();
	}

	@Override
	public void generateCode(EcolegoProject project) throws Exception {
		// Each file's class was opened by its first writer. The closing brace is added only here,
		// after all writers are done.
		try {
			super.generateCode(project);
		} finally {
			for (PrintStream os : outputStreams.values()) {
				os.println("}");
				os.flush();
				os.close();
			}
		}

	}

	@Override
	protected void generateInputClass() throws Exception {
		// Do nothing
	}

	@Override
	public Set<EntryDataObject<?>> getBlocks() {
		Set<EntryDataObject<?>> blocks = super.getBlocks();
		blocks.addAll(preconditions.getParameterProcessingBlocks());
		return blocks;
	}

	@Override
	protected void invokeWriter(ClassWriter writer) throws IOException {

		// It is crucial that every writer is used in order of call
		// Every block is tied to a class. Since we are basing
		// all calculations on the position of the block in the list
		// of blocks, a out of sequence invocation would give invalid member names

		prepareWriter(writer);
		File classFile = writer.getClassFile();
		PrintStream os = null;
		// Several writers can target the same file. Only the first one creates the stream, and
		// later ones append to it.
		boolean newFile = !outputStreams.containsKey(classFile);
		if (newFile) {
			FileOutputStream fos = new FileOutputStream(classFile);
			os = new PrintStream(new BufferedOutputStream(fos));
			outputStreams.put(classFile, os);
		} else
			os = outputStreams.get(classFile);

		writer.setStream(os);
		writer.init();
		// The first writer opens the class at indent 0. Later writers add their members at indent
		// 1 inside that same class.
		if (newFile) {
			writer.setIndent(0);
			writer.writePackage();
			writer.writeImports();
			writer.writeClassOpen(writer.getClassName());
		} else
			writer.setIndent(1);
		writer.writeClassComment();
		writer.writeVariables();
		writer.writeInitializer();
		writer.writeMethods();
		os.flush();
	}

}

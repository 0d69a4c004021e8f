/*
 * Generates the Java source of a project's simulation model. generateCode caches the project's
 * preconditions, helper, finder and a new name space, then wipes and recreates the output
 * directory. It then runs writers for the blocks, the external models, the model class and the
 * input class, in that order. Every writer goes through invokeWriter, which gives it the shared
 * project, target directory and name space before it writes. The protected generate methods and
 * getBlocks read the fields that generateCode fills, so they depend on it having run first.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.server.AbstractAbortable;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriter;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterFactory;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ExternalModelClassWriter;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ModelClassWriter;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ParameterInputClassWriter;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.math.common.IAbortable;

public class CodeGenerator extends AbstractAbortable implements IAbortable {

	EcolegoProject project;

	SimulationPreconditions preconditions;

	DataObjectFinder finder;

	ClassWriterHelper helper;

	/**
	 * Optional output directory; while it is null, getDirectory falls back to the project's
	 * simulation model home.
	 */
	File targetDir;

	/**
	 * One instance serves every writer in a run and is also stored on the simulation model, so
	 * references written by different classes resolve through the same mapping.
	 */
	ClassWriterNameSpace nameSpace;

	/**
	 * Total lines written by the last completed generateCode run; it stays zero until a run
	 * reaches its end.
	 */
	private int lineCount;

	public void generateCode(EcolegoProject project) throws Exception {
		this.project = project;
		preconditions = project.getSimulationModel().getPreconditions();
		helper = project.getSimulationModel().getHelper();
		finder = project.getDataModel().getFinder();
		// Must come after preconditions is assigned, because createNameSpace registers the ids of
		// the parameter processing blocks as inputs.
		nameSpace = createNameSpace();
		project.getSimulationModel().setClassWriterNameSpace(nameSpace);
		File home = getDirectory();
		// Removes the output of any earlier run, so classes from a previous model do not remain
		// next to the new ones.
		IOUtil.deleteRecursively(home);
		home.mkdir();
		// The line counter is static, so it is reset before any writer runs; otherwise counts from
		// earlier runs would be added to this one.
		ClassWriter.clearLineCount();
		generateObjectClasses();
		generateExternalModelClasses();
		generateModelClass();
		generateInputClass();
		lineCount = ClassWriter.getLineCount();
	}

	public int getLineCount() {
		return lineCount;
	}

	protected ClassWriterNameSpace createNameSpace() {
		ClassWriterNameSpace nameSpace = new ClassWriterNameSpace();
		nameSpace.addInputs(DomainUtil.getIds(preconditions
				.getParameterProcessingBlocks()));
		return nameSpace;
	}

	protected File getDirectory() {
		if (targetDir == null)
			return (project.getSimulationModelHome());
		return targetDir;
	}

	public void setTargetDir(File targetDir) {
		this.targetDir = targetDir;
	}

	protected void generateModelClass() throws Exception {
		// Checks for an abort request before this class is written.
		checkAborted();
		ModelClassWriter writer = ClassWriterFactory.getInstance()
				.getModelWriter();
		invokeWriter(writer);
	}

	protected void generateInputClass() throws Exception {
		checkAborted();
		ParameterInputClassWriter writer = ClassWriterFactory.getInstance()
				.getParameterInputWriter();
		invokeWriter(writer);
	}

	protected void generateExternalModelClasses() throws Exception {
		checkAborted();
		for (ExternalModel model : project.getDataModel().getFinder()
				.getByType(ExternalModel.class)) {
			ExternalModelClassWriter writer = ClassWriterFactory.getInstance()
					.getExternalModelClassWriter(model);
			invokeWriter(writer);
		}

	}

	protected void generateObjectClasses() throws Exception {
		ClassWriter writer;
		for (EntryDataObject<?> block : getBlocks()) {
			checkAborted();
			// A block that is a connected input gets an input class writer instead of its regular
			// writer.
			if (project.getDataModel().getFinder().isConnectedInput(block))
				writer = ClassWriterFactory.getInstance()
						.getInputClassWriter(block);
			else
				writer = ClassWriterFactory.getInstance().getWriter(block);
			// null means that we get no writer for the given block
			if (writer != null)
				invokeWriter(writer);
		}
	}

	protected void generateBatchClasses() throws Exception {
		BatchSet batches = project.getSimulationModel().getBatchSet();
		// The batch index is passed along with the batch, so each batch class is built from its
		// position in the batch set.
		for (int i = 0; i < batches.size(); i++) {
			checkAborted();
			ClassWriter writer = ClassWriterFactory.getInstance()
					.getBatchClassWriter(batches.get(i), i);
			invokeWriter(writer);
		}
	}

	protected Set<EntryDataObject<?>> getBlocks() {
		Set<EntryDataObject<?>> blocks = null;
		// Maps each subsystem to its index in the full hierarchy; the comparator below orders
		// blocks by these indexes.
		Map<ISubSystem, Integer> subSystemPositions = new HashMap<ISubSystem, Integer>();
		List<ISubSystem> allSubSystems = project.getDataModel().getFinder()
				.getFullSubSystemHierarchy();
		for (int i = 0; i < allSubSystems.size(); i++)
			subSystemPositions.put(allSubSystems.get(i), i);
		blocks = new TreeSet<EntryDataObject<?>>(
				new Comparator<EntryDataObject<?>>() {

					@Override
					public int compare(EntryDataObject<?> o1,
							EntryDataObject<?> o2) {
						ISubSystem a = o1.getSubSystem();
						ISubSystem b = o2.getSubSystem();
						// Blocks in the same subsystem sort by id. Otherwise the subsystem
						// positions are subtracted: positions 3 and 1 give 2, so the second block
						// comes first. Two blocks that compare as zero count as one entry in the
						// TreeSet.
						if (a == b)
							return o1.getId().compareTo(o2.getId());
						return subSystemPositions.get(a)
								- subSystemPositions.get(b);
					}
				});

		// The order of these additions does not affect the result, since the TreeSet orders its
		// contents by the comparator.
		blocks.addAll(preconditions.getPreProcessingBlocks());
		blocks.addAll(preconditions.getSimulationBlocks());
		blocks.addAll(preconditions.getPostProcessingBlocks());
		// Get all transfers for the artifical ones
		for (Transfer artificial : helper.getArtificalTransfers()) {
			for (Transfer t : helper.getTransfersReplacedBy(artificial)) {
				Set<EntryDataObject<?>> referrers = finder.getObjectsReferringTo(t);
				boolean nonPublished = !preconditions.isPublished(t);
				// For example, an unpublished replaced transfer with zero referrers is removed,
				// while one with a single referrer stays.
				if(nonPublished && referrers.size() == 0)
					blocks.remove(t);
			}
			blocks.add(artificial);
		}
		return blocks;
	}

	protected Set<ExternalModel> getExternalModels() {
		return null;
	}

	protected void invokeWriter(ClassWriter writer) throws IOException {
		prepareWriter(writer);
		writer.write();
		disposeWriter(writer);
	}

	protected void disposeWriter(ClassWriter writer) {
		writer.dispose();
	}

	protected void prepareWriter(ClassWriter writer) {
		writer.setProject(project);
		// getDirectory is evaluated for each writer, so the writer receives targetDir when one is
		// set and the project's model home otherwise.
		writer.setTargetDir(getDirectory());
		writer.setNameSpace(nameSpace);
	}

}

/*
 * Manages the simulation contexts of an EcolegoProject and the build state shared between scenario
 * runs. prepareSimulation checks the data model for algebraic loops, optionally deletes
 * non-archived contexts and decides once whether scenarios differ enough to need their own build.
 * prepareScenario then creates a fresh context for each scenario. For the first scenario, or every
 * one when a rebuild is required, it also refreshes the preconditions and recomputes the batch
 * set, sparse pattern, required states and class writer helper. Contexts live in one map: live
 * ones keyed by scenario name with a null GUID, archives by scenario name and GUID.
 * prepareSimulation must precede prepareScenario so the first-scenario flag and rebuild decision
 * are set.
 */
package se.belbezo.ecolego.simulation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.server.javaserver.ClassWriterNameSpace;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.SimulationException;

public class SimulationModel implements IModelNode {

	/**
	 * Because live contexts are keyed with a null GUID, creating another live context for the same
	 * scenario replaces the map entry. The previous context is not deleted by that replacement.
	 */
	Map<ContextReference, SimulationContext> contexts;
	/**
	 * Set by initContext, prepareImportSamples and getContext(Scenario, GUID), and read by
	 * getCurrentContextReference.
	 */
	SimulationContext currentContext;

	Map<GUID, Long> checksums;

	SimulationPreconditions preconditions;

	ClassWriterHelper helper;

	ClassWriterNameSpace classWriterNameSpace;

	BatchSet batchSet;

	ResultModel resultModel;

	ParameterOptimizationModel parameterOptimizationModel;

	/**
	 * Turns false only when prepareScenario runs for a later scenario and no rebuild is required;
	 * every other prepareScenario call sets it true.
	 */
	private boolean performBuild = true;

	/**
	 * These two flags are final and always true, so their getters always return true.
	 */
	private final boolean performParameterProcessing = true;

	private final boolean performSimulation = true;

	IModelNode parent;

	private final GUID guid = GUID.create();

	private StateReferencePattern pattern;

	private InventoryReference[] requiredStates;

	/**
	 * Enabled only at the end of the constructor, after the result and optimization models are
	 * attached.
	 */
	private final ModifiedDelegate modifiedDelegate;

	/**
	 * Computed once per prepareSimulation call and reused by every following prepareScenario call.
	 */
	private boolean rebuildModel;

	private boolean runningFirstScenario;

	public SimulationModel() {
		contexts = new HashMap<ContextReference, SimulationContext>();
		checksums = new HashMap<GUID, Long>();
		modifiedDelegate = new ModifiedDelegate(this);
		setResultModel(new ResultModel());
		setParameterOptimizationModel(new ParameterOptimizationModel(this));
		modifiedDelegate.setEnabled(true);
	}

	public ClassWriterNameSpace getClassWriterNameSpace() {
		return classWriterNameSpace;
	}

	public void setClassWriterNameSpace(
			ClassWriterNameSpace classWriterContext) {

		this.classWriterNameSpace = classWriterContext;
	}

	public void setCheckSum(GUID guid, Long checksum) {
		checksums.put(guid, checksum);
	}

	public Long getChecksum(GUID guid) {
		return checksums.get(guid);
	}

	/**
	 * Builds the preconditions lazily on first use. If no parent is set, they stay null and null
	 * is returned.
	 */
	public synchronized SimulationPreconditions getPreconditions() {
		if (preconditions == null)
			refreshPreconditions();
		return preconditions;
	}

	/**
	 * Replaces the preconditions from the parent's current data model. Without a parent, any
	 * existing preconditions are kept unchanged.
	 */
	public synchronized void refreshPreconditions() {
		if (getParent() != null) {
			DataModel dataModel = getParent().getDataModel();
			preconditions = new SimulationPreconditions(dataModel);
		}
	}

	public synchronized void setPreconditions(
			SimulationPreconditions preconditions) {
		this.preconditions = preconditions;
	}

	public synchronized void setHelper(ClassWriterHelper helper) {
		this.helper = helper;
	}

	public synchronized ClassWriterHelper getHelper() {
		return helper;
	}

	/**
	 * The loop check runs before any context is removed, so if it throws, no context is deleted
	 * and the flags keep their old values.
	 */
	public synchronized void prepareSimulation(boolean clearContext) throws Exception {
		EcolegoProject project = getParent();

		AlgebraichLoopChecker cycleChecker = new AlgebraichLoopChecker();
		cycleChecker.test(project.getDataModel());

		if (clearContext) {
			// Iterator.remove lets entries be dropped during iteration without a
			// ConcurrentModificationException. Archived contexts are skipped and survive.
			Iterator<ContextReference> i = contexts.keySet().iterator();
			while (i.hasNext()) {
				ContextReference ctxRef = i.next();
				SimulationContext ctx = contexts.get(ctxRef);
				if (!ctx.isArchive()) {
					ctx.delete();
					i.remove();
					project.getSimulationModel().getResultModel().notifyRemoved(ctxRef);
				}
			}
		}

		// Set last, so the next prepareScenario call treats its scenario as the first one and
		// builds.
		this.runningFirstScenario = true;
		this.rebuildModel = isModelRebuildRequired();
	}

	/**
	 * Returns false when scenarios are disabled. Otherwise it returns true as soon as any scenario
	 * differs from the base settings in outputs, batch mode or the sparse setting. It also returns
	 * true if any implicitly enabled entry other than an EcolegoParameter uses a scenario index
	 * list.
	 */
	private boolean isModelRebuildRequired() {
		EcolegoProject project = getParent();
		DataModel dataModel = project.getDataModel();
		if (!dataModel.getSimulationSettings().isScenarios())
			return false;

		List<EntryDataObject<?>> outputs = dataModel.getSimulationSettings().getOutputs();
		boolean batched = dataModel.getSimulationSettings().getSetting(SimulationSettings.SETTING_BATCH_MODE);
		String sparse = dataModel.getSimulationSettings().getSetting(SolverSettingInfo.SPARSE);

		ScenarioModel scenarioModel = dataModel.getScenarioModel();
		for (Scenario s : scenarioModel) {
			SimulationSettings scenarioSettings = s.getSimulationSettings();
			// The identity test skips the content comparison when a scenario shares the base
			// outputs list.
			if (scenarioSettings.getOutputs() != outputs && !CollectionUtil.contentEquals(s.getSimulationSettings().getOutputs(), outputs))
				return true;
			else if (scenarioSettings.getSetting(SimulationSettings.SETTING_BATCH_MODE) != batched)
				return true;
			else if (!Util.safeEquals(sparse, (String) scenarioSettings.getSetting(SolverSettingInfo.SPARSE))){
				return true;
			}
		}
		
		DataObjectFinder finder = dataModel.getFinder();
		// Entries indexed by a scenario list vary per scenario. Only parameters among them can do
		// so without a rebuild.
		List<EcolegoIndexList> scenarioLists = DomainUtil.getByType(project.getDataModel().getIndexListModel(), EcolegoIndexList.PredefinedType.SCENARIOS);
		for (EcolegoIndexList list :scenarioLists) {
			for (EntryDataObject<?> edo : finder.getByIndexList(list))
				if (edo.isImplicitlyEnabled() && !(edo instanceof EcolegoParameter))
					return true;
		}
		
		return false;
	}

	public synchronized void prepareSimulation() throws Exception
	{
		prepareSimulation(true);
	}

	/**
	 * Always creates a new current context. The build work runs only for the first scenario or
	 * when a rebuild is required. For example, with three scenarios and no rebuild required, only
	 * the first recomputes batches and the helper, and the other two leave performBuild false.
	 */
	public synchronized SimulationContext prepareScenario(Scenario scenario) throws SimulationException, RepositoryException {

		Clock clock = new Clock();
		clock.start();
		EcolegoProject project = getParent();
		SimulationContext context = initContext(scenario);

		if (!runningFirstScenario && !this.rebuildModel)
			performBuild = false;
		else {
			performBuild = true;

			Util.tic();
			refreshPreconditions();
			Util.toc("Preconditions");

			SimulationSettings settings = SimulationUtil.getSimulationSettings(project);
			boolean batching = settings.getSetting(SimulationSettings.SETTING_BATCH_MODE);
			// Anything other than exactly "Dense", including a null setting, selects the sparse
			// pattern.
			boolean sparse = !"Dense".equals(settings.getSetting(SolverSettingInfo.SPARSE));

			// Left null when batching or sparse mode is off and stored as null below, which clears
			// any batch set or pattern from an earlier build.
			StateReferencePattern pattern = null;
			BatchSet set = null;
			BatchSetFactory factory = new BatchSetFactory(project);
			
			if (batching) {
				boolean independent = settings.getSetting(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY);
				boolean mergeCompartments = settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS);
				boolean mergeMaterials = settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS);
				boolean mergeDecayChains = settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS);
				set = factory.createBatches(independent, mergeCompartments, mergeMaterials, mergeDecayChains);
				Util.toc("Batches");
			}

			if (sparse) {
				pattern = factory.getPattern();
				Util.toc("Pattern");
			} 

			// Required states cover both published simulation outputs and published
			// post-processing outputs.
			List<EntryDataObject<?>> outputs = new ArrayList<EntryDataObject<?>>(getPreconditions().getPublishedSimulationOutputs());
			outputs.addAll(getPreconditions().getPublishedPostProcessingOutputs());
			setRequiredStates(factory.getRequiredStatesFor(outputs));

			setStateReferencePattern(pattern);
			setBatchSet(set);
			Util.tic();
			// Must run after setBatchSet, because the new helper is built from getBatchSet.
			refreshCounter();
			Util.toc("Counter");
		}

		runningFirstScenario = false;
		System.out.println("Preparing scenario took " + clock.getFormattedTime());
		return context;
	}

	private void setRequiredStates(InventoryReference[] requiredStates) {
		this.requiredStates = requiredStates;
	}

	public InventoryReference[] getRequiredStates() {
		return requiredStates;
	}

	private void setStateReferencePattern(StateReferencePattern pattern) {
		this.pattern = pattern;
	}

	public StateReferencePattern getStateReferencePattern() {
		return pattern;
	}

	/**
	 * Like initContext, but does not copy the project's simulation settings into the context's
	 * SimulationInfo; only the type and sample count are set.
	 */
	public SimulationContext prepareImportSamples(Scenario scenario, int totalSampleSize) throws RepositoryException {

		currentContext = createContext(scenario != null ? scenario.getName() : null, null);
		EcolegoProject project = getParent();
		SimulationSettings.SimulationType type = SimulationUtil.getSimulationType(scenario, project);
		currentContext.getSimulationInfo().setSimulationType(type);
		currentContext.setNumberOfSimulations(totalSampleSize);
		return currentContext;
	}

	/**
	 * If no context matches, currentContext becomes null and null is returned.
	 */
	public SimulationContext getContext(Scenario scenario, GUID contextId) throws RepositoryException {
		currentContext = getContext(new ContextReference(scenario != null ? scenario.getName() : null, contextId));
		return currentContext;
	}

	public SimulationContext initContext(Scenario scenario) throws RepositoryException {
		EcolegoProject project = getParent();
		SimulationSettings.SimulationType type = SimulationUtil.getSimulationType(scenario, project);
		int totalSampleSize = SimulationUtil.getNumberOfSimulations(scenario, project);
		SimulationContext context = initContext(scenario, type, totalSampleSize);
		// Settings are copied after the context exists, so they land in the new context's
		// SimulationInfo.
		SimulationUtil.addSimulationSettings(SimulationUtil.getSimulationSettings(project), context.getSimulationInfo());
		return context;
	}

	public SimulationContext initContext(Scenario scenario, SimulationSettings.SimulationType type, int totalSampleSize) throws RepositoryException {

		currentContext = createContext(scenario != null ? scenario.getName() : null, null);
		currentContext.getSimulationInfo().setSimulationType(type);
		currentContext.setNumberOfSimulations(totalSampleSize);
		return currentContext;
	}

	public SimulationContext createContext(String scenario, GUID guid) throws RepositoryException {

		return createContext(scenario, guid, false);
	}

	/**
	 * Uses the scenario name as both name and scenario only when it is non-null. initRepository
	 * runs after the context is placed in the map.
	 */
	public SimulationContext createContext(String scenario, GUID guid, boolean archive) throws RepositoryException {

		SimulationContext currentContext = new SimulationContext(scenario, guid);
		if (scenario != null) {
			currentContext.getSimulationInfo().setName(scenario);
			currentContext.getSimulationInfo().setScenario(scenario);
		}
		currentContext.setParent(this);
		if (archive) {
			currentContext.setArchive(true);
			contexts.put(new ContextReference(scenario, guid), currentContext);
		} else {
			contexts.put(new ContextReference(scenario, null), currentContext);
		}
		currentContext.initRepository();
		return currentContext;
	}

	public SimulationContext getCurrentContext() {
		return currentContext;
	}

	/**
	 * A linear search for the key whose value is the current context by identity. Returns null if
	 * that context is no longer in the map, for example after prepareSimulation cleared it.
	 */
	public ContextReference getCurrentContextReference() {
		for (ContextReference c : contexts.keySet()) {
			if (contexts.get(c) == currentContext) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the helper from the parent project and the current batch set, replacing any helper
	 * set through setHelper.
	 */
	private void refreshCounter() {
		helper = new ClassWriterHelper(getParent(),getBatchSet());
	}

	public BatchSet getBatchSet() {
		return batchSet;
	}

	public void setBatchSet(BatchSet batchSet) {
		this.batchSet = batchSet;
	}

	public boolean isPerformBuild() {
		return performBuild;
	}

	public boolean isPerformParameterProcessing() {
		return performParameterProcessing;
	}

	public boolean isPerformSimulation() {
		return performSimulation;
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	/**
	 * A single key object that getContext(String, GUID) re-initialises on each call, so lookups do
	 * not allocate a new key.
	 */
	ContextReference lookup = new ContextReference(null, null);
	public SimulationContext getContext(String name, GUID guid) {
		lookup.init(name, guid);
		return contexts.get(lookup);
	}

	public SimulationContext getContext(ContextReference id) {
		return contexts.get(id);
	}

	public Collection<SimulationContext> getContexts() {
		return contexts.values();
	}

	/**
	 * Returns the first context whose info name matches, null-safe. With duplicate names, which
	 * one is returned depends on HashMap iteration order.
	 */
	public SimulationContext getContextByName(String name) {
		for (SimulationContext ctx : contexts.values()) {
			if (Util.safeEquals(name, ctx.getSimulationInfo().getName())) {
				return ctx;
			}
		}
		return null;
	}

	public ContextReference createArchive(ContextReference contextId) throws RepositoryException, IOException {
		return createArchive(contextId, null);
	}

	/**
	 * Moves the context from its old key to a key of its scenario and GUID, so it survives
	 * prepareSimulation clearing. An unknown contextId makes getContext return null and the next
	 * line throw a NullPointerException.
	 */
	public ContextReference createArchive(ContextReference contextId, String newName) throws RepositoryException, IOException {
		SimulationContext context = getContext(contextId);
		context.setArchive(true);
		if (newName != null) {
			context.getSimulationInfo().setName(newName);
		}
		contexts.remove(contextId);
		ContextReference contextRef = new ContextReference(context.getScenario(),context.getGUID());
		contexts.put(contextRef, context);
		return contextRef;
	}

	/**
	 * Returns a new set, so changing it does not change the context map.
	 */
	public Collection<SimulationContext> getArchivedContexts() {
		Set<SimulationContext> archives = new HashSet<SimulationContext>();
		for (SimulationContext ctx : contexts.values()) {
			if (ctx.isArchive())
				archives.add(ctx);
		}
		return archives;
	}

	/**
	 * Deletes the context before removing its entry. If delete throws an IOException, the entry
	 * stays in the map.
	 */
	public void removeContext(ContextReference id) throws IOException {
		SimulationContext context = getContext(id);
		context.delete();

		contexts.remove(id);
	}

	public ResultModel getResultModel() {
		return resultModel;
	}

	/**
	 * Also links the result model back to this model. A null argument throws a
	 * NullPointerException at setParent.
	 */
	public void setResultModel(ResultModel resultModel) {
		this.resultModel = resultModel;
		resultModel.setParent(this);
	}

	public ParameterOptimizationModel getParameterOptimizationModel() {
		return parameterOptimizationModel;
	}

	public void setParameterOptimizationModel(
			ParameterOptimizationModel parameterOptimizationModel) {
		this.parameterOptimizationModel = parameterOptimizationModel;
	}

	/**
	 * The parent must be an EcolegoProject, or the cast throws a ClassCastException. Methods that
	 * use the project directly, such as prepareSimulation, need a parent to be set.
	 */
	@Override
	public EcolegoProject getParent() {
		return (EcolegoProject) parent;
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;
	}

	public void addNotify() {
	}

	public void removeNotify() {
	}

	/**
	 * Validation is not tracked here: the getters return null or false and the setters do nothing.
	 */
	@Override
	public ValidationResult getValidationResult() {
		return null;
	}

	@Override
	public Severity getValidationState() {
		return null;
	}

	@Override
	public void invalidate() {
	}

	public boolean isValidated() {
		return false;
	}

	public void removeValidationListener(IValidationListener l) {
	}

	public void setValidationListener(IValidationListener l) {
	}

	@Override
	public void setValidationResult(ValidationResult result) {
	}

	@Override
	public void accept(IVisitor v) {
	}

	/**
	 * Covers live and archived contexts alike. An IOException from one context stops the loop for
	 * the rest.
	 */
	public void notifyResultDirChanged(File resultsHome) throws IOException {
		for (SimulationContext context : contexts.values()) {
			context.notifyResultDirChanged(resultsHome);
		}
	}

	public void closeContexts() throws IOException {
		for (SimulationContext context : contexts.values()) {
			context.close();
		}
	}

	public void discardContexts() throws IOException {
		for (SimulationContext context : contexts.values()) {
			context.discard();
		}
	}

	/**
	 * Returns the map's live key view, so removing a key through it drops the context from the map
	 * without deleting it.
	 */
	public Set<ContextReference> getContextReferences() {
		return contexts.keySet();
	}

	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}
}

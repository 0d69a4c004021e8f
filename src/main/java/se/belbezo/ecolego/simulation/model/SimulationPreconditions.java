/*
 * Works out, for the objects a run has to produce, which of four stages computes each one
 * (parameter processing, pre-processing, simulation, post-processing) and which values must cross
 * from one stage to another. The constructor runs a fixed pipeline. It picks the settings from the
 * scenario when there is one, gathers the enabled outputs and everything they depend on, and
 * records dependencies in both directions. It then assigns stages with memoised recursive lookups
 * and moves some simulation-stage objects to post-processing when no simulation-stage object reads
 * them. Last, it derives published, required, input and output sets per stage. The shared
 * ScenarioIndexWrapper holds the object whose indices are being wrapped, so stage lookups save and
 * restore it, while the checksum helpers fold settings and per-index definitions into long sums
 * cached per object.
 */
package se.belbezo.ecolego.simulation.model;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.EIterationMode;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.domain.validation.AnalysisRequirementSelector;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterUtil;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CacheUtil;

/**
 * Finds the base checks for a new simulation
 * 
 */
public class SimulationPreconditions {

	/**
	 * Memo of the stage chosen for each object, keyed by identity; an entry here also marks the
	 * object as already classified, so getState and getRefinedState return it without recomputing.
	 */
	final Map<EntryDataObject<?>, ESimulationStage> simulationStages;
	/**
	 * Memo of the stage derived from each Equation instance, keyed by identity, filled by
	 * getEquationState.
	 */
	final Map<Equation, ESimulationStage> equationStates;
	
	/**
	 * Enabled outputs plus every object the dependency walker finds behind them; only these
	 * objects get dependency entries in used and uses.
	 */
	Set<EntryDataObject<?>> includedObjects;
	/**
	 * Worklist ordered as a TreeSet; the sort loops repeatedly take its first element, and each
	 * classification removes the classified object, so the loops stop once every pending object
	 * has a stage.
	 */
	Set<EntryDataObject<?>> objectsToProcess = new TreeSet<EntryDataObject<?>>();
	Set<EntryDataObject<?>> postProcessingObjects = new TreeSet<EntryDataObject<?>>();
	Set<EcolegoParameter> parameterProcessing;
	Set<EntryDataObject<?>> preProcessing;
	Set<EntryDataObject<?>> simulation;
	Set<EntryDataObject<?>> postProcessing;
	/**
	 * Objects whose value has to leave their own stage because an object in another stage reads
	 * them; filled by findPublishedAndRequiredOutputs.
	 */
	Set<EntryDataObject<?>> requiredParameterProcessingOutputs;
	Set<EntryDataObject<?>> requiredPreProcessingOutputs;
	Set<EntryDataObject<?>> requiredSimulationOutputs;
	/**
	 * uses maps an object to the objects whose dependencies include it, while used maps an object
	 * to its own dependencies; both are built together in findUsedAndUses.
	 */
	Map<EntryDataObject<?>, Set<EntryDataObject<?>>> uses;
	Map<EntryDataObject<?>, Set<EntryDataObject<?>>> used;
	private final DataModel dataModel;
	/**
	 * Enabled, publishable outputs with a positive enabled size, grouped by the stage that
	 * computes them.
	 */
	private Set<EntryDataObject<?>> publishedParameterOutputs;
	private Set<EntryDataObject<?>> publishedPreProcessingOutputs;
	private Set<EntryDataObject<?>> publishedSimulationOutputs;
	private Set<EntryDataObject<?>> publishedPostProcessingOutputs;
	/**
	 * Objects read by a stage but computed in a different stage, collected by addToInputs.
	 */
	private Set<EntryDataObject<?>> preProcessingInputs;
	private Set<EntryDataObject<?>> simulationInputs;
	private Set<EntryDataObject<?>> postProcessingInputs;
	/**
	 * Published outputs of a stage plus its required outputs; post-processing has published
	 * outputs only.
	 */
	private Set<EntryDataObject<?>> parameterProcessingOutputs;
	private Set<EntryDataObject<?>> preProcessingOutputs;
	private Set<EntryDataObject<?>> simulationOutputs;
	private Set<EntryDataObject<?>> postProcessingOutputs;
	DataObjectFinder.DependencyWalker dependencyWalker;
	private long parameterProcessingCheckSum;
	private long preProcessingCheckSum;
	private long simulationCheckSum;
	private long postProcessingCheckSum;
	/**
	 * Per-object checksum cache filled by getCheckSum and read by getChecksum.
	 */
	private Map<Object, Long> checkSums;
	/**
	 * Base value per stage that getCheckSum takes as the starting point for every object of that
	 * stage.
	 */
	private Map<ESimulationStage, Long> settingsPrime;
	/**
	 * Set to the number of simulations, so changing that count changes every base value that
	 * starts from the seed.
	 */
	private long checkSumSeed;
	private final Scenario scenario;
	private final ScenarioIndexWrapper wrapper;
	private final AnalysisRequirementSelector selector;
	private SimulationSettings settings;
	private ProbabilisticSettings probSettings;
	private SensitivityAnalysisSettings analSettings;

	/**
	 * Reads the set built by findInputsAndOutputs, which the constructor calls before returning.
	 */
	public boolean hasPreprocessingOutputs() {
		return !(preProcessingOutputs.isEmpty());
	}

	public boolean hasSimulationOutputs() {
		return !(simulationOutputs.isEmpty());
	}

	public boolean hasPostprocessingOutputs() {
		return !(postProcessingOutputs.isEmpty());
	}

	public Set<EcolegoParameter> getParameterProcessingBlocks() {
		return parameterProcessing;
	}

	public Set<EntryDataObject<?>> getPreProcessingBlocks() {
		return preProcessing;
	}

	public Set<EntryDataObject<?>> getSimulationBlocks() {
		return simulation;
	}

	public Set<EntryDataObject<?>> getPostProcessingBlocks() {
		return postProcessing;
	}

	public Set<EntryDataObject<?>> getPublishedParameterOutputs() {
		return publishedParameterOutputs;
	}

	public Set<EntryDataObject<?>> getPublishedPreProcessingOutputs() {
		return publishedPreProcessingOutputs;
	}

	public Set<EntryDataObject<?>> getPublishedSimulationOutputs() {
		return publishedSimulationOutputs;
	}

	public Set<EntryDataObject<?>> getPublishedPostProcessingOutputs() {
		return publishedPostProcessingOutputs;
	}

	public Set<EntryDataObject<?>> getPreProcessingInputs() {
		return preProcessingInputs;
	}

	public Set<EntryDataObject<?>> getSimulationInputs() {
		return simulationInputs;
	}

	public Set<EntryDataObject<?>> getPostProcessingInputs() {
		return postProcessingInputs;
	}

	public Set<EntryDataObject<?>> getParameterProcessingOutputs() {
		return parameterProcessingOutputs;
	}

	public Set<EntryDataObject<?>> getPreProcessingOutputs() {
		return preProcessingOutputs;
	}

	public Set<EntryDataObject<?>> getSimulationOutputs() {
		return simulationOutputs;
	}

	public Set<EntryDataObject<?>> getPostProcessingOutputs() {
		return postProcessingOutputs;
	}

	/**
	 * Returns null for any object that has no cached checksum.
	 */
	public Long getChecksum(Object o) {
		return checkSums.get(o);
	}

	public long getParameterProcessingCheckSum() {
		return parameterProcessingCheckSum;
	}

	public long getPreProcessingCheckSum() {
		return preProcessingCheckSum;
	}

	public long getSimulationCheckSum() {
		return simulationCheckSum;
	}

	public long getPostProcessingCheckSum() {
		return postProcessingCheckSum;
	}

	public SimulationPreconditions(DataModel dataModel) {
		this.simulationStages = new IdentityHashMap<EntryDataObject<?>, ESimulationStage>();
		this.equationStates = new IdentityHashMap<Equation, ESimulationStage>();
		this.dataModel = dataModel;
		// The scenario can be null; the branches below then read the settings from the data model
		// instead.
		this.scenario = SimulationUtil.getScenario(dataModel.getParent());
		this.wrapper = new ScenarioIndexWrapper(scenario, dataModel);
		// The walker is built around the wrapper, so dependency lookups see indices as the wrapper
		// currently wraps them.
		this.dependencyWalker = dataModel.getFinder().new DependencyWalker(wrapper);
		this.selector = new AnalysisRequirementSelector();
		
		if (scenario != null) {
			this.settings = scenario.getSimulationSettings();
			this.probSettings = scenario.getProbabilisticSettings();

			// Sets the selector's mode from the run type; analSettings is only assigned in the
			// sensitivity-analysis branch, and getCheckSum reads it only when the settings report
			// sensitivity analysis.
			if (settings.isProbabilistic()) {
				this.selector.setProbabilistic();
			}
			else if (settings.isDeterministic()) {
				selector.setDeterministic();
			}
			else {
				this.analSettings = scenario.getSensitivityAnalysisSettings();
				this.selector.setSensitivityAnalysis(this.analSettings);
			}
		}     

		else {
			this.settings = dataModel.getSimulationSettings();
			this.probSettings = dataModel.getProbabilisticSettings();

			if (settings.isProbabilistic()) {
				selector.setProbabilistic();
			}
			else if (settings.isDeterministic()) {
				selector.setDeterministic();
			}
			else {
				// Looks up the data model that owns these settings and reads its
				// sensitivity-analysis settings.
				this.analSettings = DataModel
						.getDataModel(this.settings)
						.getSensitivityAnalysisSettings();
				selector.setSensitivityAnalysis(this.analSettings);
			}
		}

		// The order is required: dependency maps need includedObjects, the basic sort reads
		// equations and dependencies, and the refined sort reads uses and the basic stages.
		findIncludedObjects();
		findUsedAndUses();
		doBasicSort();
		doRefinedSort();

		// Identity sets, so two distinct objects that compare equal still land in their stage sets
		// separately.
		parameterProcessing = Sets.newIdentityHashSet();
		preProcessing = Sets.newIdentityHashSet();
		simulation = Sets.newIdentityHashSet();
		postProcessing = Sets.newIdentityHashSet();

		for (EntryDataObject<?> edo : simulationStages.keySet()) {
			ESimulationStage stage = simulationStages.get(edo);

			switch (stage) {
			case PARAMETER_PROCESSING:
				// The cast holds because getState returns PARAMETER_PROCESSING only from its
				// EcolegoParameter branch, and the refined sort assigns only SIMULATION or
				// POST_PROCESSING.
				parameterProcessing.add((EcolegoParameter) edo);
				break;

			case PRE_PROCESSING:
				preProcessing.add(edo);
				break;

			case SIMULATION:
				simulation.add(edo);
				break;

			case POST_PROCESSING:
				postProcessing.add(edo);
				break;
			}
		}

		// Both calls read the four stage sets and the uses map filled above, and
		// findInputsAndOutputs also reads the required sets made by the first call.
		findPublishedAndRequiredOutputs();
		findInputsAndOutputs();
		calculateCheckSums();
	}

	public DataObjectFinder.DependencyWalker getDependencyWalker() {
		return this.dependencyWalker;
	}

	/**
	 * Re-reads the settings on every call, unlike the settings field captured in the constructor
	 * that getCheckSum for indices uses.
	 */
	public SimulationSettings getSimulationSettings() {
		if (scenario != null) {
			return scenario.getSimulationSettings();
		}
		else {
			return dataModel.getSimulationSettings();
		}
	}


	public ProbabilisticSettings getProbabilisticSettings() {
		if (scenario != null) {
			return scenario.getProbabilisticSettings();
		}
		return dataModel.getProbabilisticSettings();
	}

	/**
	 * Builds includedObjects as the closure of the enabled outputs under the dependency walker.
	 */
	private void findIncludedObjects() {
		SimulationSettings settings =
				SimulationUtil.getSimulationSettings(dataModel, scenario);
		DataObjectFinder finder = dataModel.getFinder();

		Set<EntryDataObject<?>> enabled = Sets.newIdentityHashSet();
		// Copied into an identity set so entries can be removed while iterating without touching
		// the settings' list.
		enabled.addAll(settings.getEnabledOutputs());

		Iterator<EntryDataObject<?>> i = enabled.iterator();

		while (i.hasNext()) {
			EntryDataObject<?> next = i.next();

			// Drops outputs that cannot be published or have no enabled elements, e.g. an output
			// with enabled size 0.
			if (!next.isPublishable() || DomainUtil.getEnabledSize(next) == 0) {
				i.remove();
			}
		}

		// Implicitly enabled transport numbers are added whatever their enabled size, while
		// implicitly enabled discrete events below also need an enabled size above zero.
		for (TransportNumber number : finder.getByType(TransportNumber.class)) {
			if (number.isImplicitlyEnabled()) {
				enabled.add(number);
			}
		}

		for (DiscreteEvent event : finder.getByType(DiscreteEvent.class)) {
			if (event.isImplicitlyEnabled() &&
					DomainUtil.getEnabledSize(event) > 0) {
				enabled.add(event);
			}
		}

		// Adding the enabled objects afterwards keeps them in the set whatever the walker returns
		// for them.
		includedObjects = dependencyWalker.findDependenciesFor(enabled);
		includedObjects.addAll(enabled);
	}

	/**
	 * Returns the dependencies recorded for edo by findUsedAndUses; a missing entry is passed
	 * through CacheUtil.guaranteeNotNull instead of being returned as is.
	 */
	public Set<EntryDataObject<?>> getUsed(EntryDataObject<?> edo) {
		return CacheUtil.guaranteeNotNull(used.get(edo));
	}

	private void findUsedAndUses() {
		uses = new IdentityHashMap<EntryDataObject<?>, Set<EntryDataObject<?>>>();
		used = new IdentityHashMap<EntryDataObject<?>, Set<EntryDataObject<?>>>();

		for (EntryDataObject<?> edo : includedObjects) {
			// One reference per object, re-pointed at each index combination below before asking
			// the walker for that element's dependencies.
			InventoryReference lookup = new InventoryReference((IEntryDataObject) edo);

			Set<EntryDataObject<?>> set = Sets.newIdentityHashSet();

			// The dependencies are collected index by index
			EIterationMode mode = EIterationMode.FIX_NON_USED_DIMENSIONS;

			// Aggregates iterate with mode NONE; every other type uses FIX_NON_USED_DIMENSIONS.
			if (edo instanceof Aggregate) {
				mode = EIterationMode.NONE;
			}

			Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false, true, mode);

			while (i.hasNext()) {
				lookup.setIndices(i.next());
				InventoryReference[] refs = dependencyWalker.getDependencies(lookup);

				for (InventoryReference ref : refs) {
					// Dependencies of all index combinations are merged into one identity set, so
					// an object read by several elements appears once.
					set.add((EntryDataObject<?>) ref.getInventory());
				}
			}

			used.put(edo, set);

			for (EntryDataObject<?> u : set) {
				// Builds the inverse map: each dependency u gets edo added to its set in uses.
				CacheUtil.addToSetCache(u, edo, uses);
			}
		}
	}

	/**
	 * Classifies every included object; getState may classify others through recursion, and those
	 * leave the worklist too.
	 */
	private void doBasicSort() {
		objectsToProcess.addAll(includedObjects);

		while (objectsToProcess.size() > 0) {
			EntryDataObject<?> edo = objectsToProcess.iterator().next();
			getState(edo);
		}
	}

	/**
	 * Decides the stage of an object from its type, its evaluation mode, and the stages of what
	 * its equations reference, recursing into dependencies and memoising each result in
	 * simulationStages.
	 */
	public ESimulationStage getState(EntryDataObject<?> edo) {
		if (simulationStages.containsKey(edo)) {
			return simulationStages.get(edo);
		}

		/* A merged transfer is simulated if any of its parts is,
		 * otherwise it is pre-processed */
		if (edo instanceof Transfer) {
			// The property holds the transfers merged into this one; the stage is derived from
			// those parts and returned without being recorded for the merged transfer itself.
			@SuppressWarnings("unchecked")
			List<Transfer> merged = (List<Transfer>) edo.getProperty("mergedTransfers");
			if (merged != null) {
				for (Transfer t : merged) {
					if (getState(t) == ESimulationStage.SIMULATION) {
						return ESimulationStage.SIMULATION;
					}
				}
				return ESimulationStage.PRE_PROCESSING;
			}
		}

		// Recursive calls re-point the shared wrapper, and wrapper.wrap below must see edo, so the
		// previous object is saved here and put back before every return that follows.
		EntryDataObject<?> old = wrapper.getObject();
		wrapper.setObject(edo);
		ESimulationStage type = null;


		// A connected input takes the latest stage among its outputs, ranked PRE_PROCESSING <
		// POST_PROCESSING < SIMULATION; e.g. outputs in PRE_PROCESSING and POST_PROCESSING give
		// POST_PROCESSING, and any SIMULATION output gives SIMULATION, while a
		// PARAMETER_PROCESSING output leaves PRE_PROCESSING.
		if (dataModel.getFinder().isConnectedInput(edo)) {
			type = ESimulationStage.PRE_PROCESSING;

			/* A connected input takes the latest stage of the outputs it is connected to */
			for (EntryDataObject<?> e : dataModel.getFinder().getOutputsForInput(edo)) {
				ESimulationStage t = getState(e);

				if (t.equals(ESimulationStage.SIMULATION)) {
					type = ESimulationStage.SIMULATION;
				}

				else if (type != ESimulationStage.SIMULATION &&
						t.equals(ESimulationStage.POST_PROCESSING)) {
					type = ESimulationStage.POST_PROCESSING;
				}

				else if (type != ESimulationStage.SIMULATION &&
						type != ESimulationStage.POST_PROCESSING &&
						t.equals(ESimulationStage.PRE_PROCESSING)) {
					type = ESimulationStage.PRE_PROCESSING;
				}
			}
		}

		else if (edo instanceof EcolegoParameter) {
			type = ESimulationStage.PARAMETER_PROCESSING;
		}

		else if (edo instanceof Expression &&
				((Expression) edo).getEvaluationMode() != EEvaluationMode.AUTO) {
			// An explicitly set evaluation mode decides the stage directly, without looking at the
			// equations.
			switch(((Expression) edo).getEvaluationMode()) {
			case BEFORE:
				type = ESimulationStage.PRE_PROCESSING;
				break;

			case SIMULATION:
				type = ESimulationStage.SIMULATION;
				break;

			case AFTER:
				type = ESimulationStage.POST_PROCESSING;
				break;
			}
		}

		else if (edo instanceof Expression || edo instanceof GeneralVariable) {
			EntryDataObject<ExpressionEntry> exp = (EntryDataObject<ExpressionEntry>) edo;
			type = ESimulationStage.PRE_PROCESSING;
			ESimulationStage eType;
			Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false, true, EIterationMode.FIX_NON_USED_DIMENSIONS);

			while (i.hasNext()) {
				Object[] indices = i.next();
				Equation e = PropertyHelper.getEquation(exp, wrapper.wrap(indices));

				eType = getEquationState(e);

				if (eType.equals(ESimulationStage.POST_PROCESSING)) {
					type = ESimulationStage.POST_PROCESSING;
					// The early return repeats the bookkeeping at the end of the method: record
					// the stage, leave the worklist, restore the wrapper.
					simulationStages.put(edo, type);
					objectsToProcess.remove(edo);

					wrapper.setObject(old);
					return type;
				}

				if (eType.equals(ESimulationStage.SIMULATION)) {
					type = ESimulationStage.SIMULATION;
				}
			}
		}

		else if (edo instanceof Transfer) {
			Transfer exp = (Transfer) edo;

			// A transfer that is discrete anywhere is simulated without checking its equations.
			if (ClassWriterUtil.isDiscreteSomewhere(exp)) {
				type = ESimulationStage.SIMULATION;
			}

			else {
				type = ESimulationStage.PRE_PROCESSING;

				Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false, true, EIterationMode.FIX_NON_USED_DIMENSIONS);

				while (i.hasNext()) {
					Object[] indices = wrapper.wrap(i.next());
					Equation e = PropertyHelper.getTransferEquation(exp, indices);

					ESimulationStage eType = getEquationState(e);

					// Boolean.TRUE.equals treats a null multiply-with-donor flag as false; any one
					// index with a simulated equation or the flag set makes the whole transfer
					// SIMULATION.
					if (eType.equals(ESimulationStage.SIMULATION)
							|| Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(exp, indices))) {
						type = ESimulationStage.SIMULATION;
					}
				}
			}
		}

		else if (edo instanceof IndexOperation) {
			// The target's stage is taken with parameter processing counted as PRE_PROCESSING; a
			// target outside the included set gives PRE_PROCESSING.
			EntryDataObject<?> target = ((IndexOperation) edo).getTarget();

			/* Only an included target decides the stage of the index operation */
			if (isIncluded(target)) {
				type = getStateOfReferent(target);
			}
			else {
				type = ESimulationStage.PRE_PROCESSING;
			}
		}

		else if (edo instanceof Aggregate) {
			// Only an included target in SIMULATION lifts an aggregate out of PRE_PROCESSING;
			// targets in POST_PROCESSING do not change the result, and the first simulated target
			// ends the scan.
			List<EntryDataObject<?>> targets = ((Aggregate) edo).getTargets();
			type = ESimulationStage.PRE_PROCESSING;

			for (EntryDataObject<?> target : targets) {
				if (isIncluded(target)) {
					ESimulationStage hisType = getStateOfReferent(target);

					if (hisType == ESimulationStage.SIMULATION) {
						type = hisType;
						simulationStages.put(edo, type);
						objectsToProcess.remove(edo);

						wrapper.setObject(old);
						return type;
					}
				}
			}
		}

		else if (edo instanceof ExternalModelResult) {
			/* A result without time dependence is pre-processed,
			 * a time dependent result is simulated */
			if (edo.getTimeDependence() == ETimeDependence.NOT_TIME_DEPENDENT) {
				type = ESimulationStage.PRE_PROCESSING;
			}

			else {
				type = ESimulationStage.SIMULATION;
			}
		}

		else {
			// Every type not matched above is simulated.
			type = ESimulationStage.SIMULATION;
		}

		simulationStages.put(edo, type);
		objectsToProcess.remove(edo);

		wrapper.setObject(old);
		return type;
	}

	/** Gets the stage of a referenced object, where a parameter
	 * counts as a PRE_PROCESSING block.
	 */
	private ESimulationStage getStateOfReferent(EntryDataObject<?> edo) {
		ESimulationStage stateOfTarget = getState(edo);

		if (stateOfTarget == ESimulationStage.PARAMETER_PROCESSING) {
			return ESimulationStage.PRE_PROCESSING;
		}

		return stateOfTarget;
	}

	private ESimulationStage getEquationState(Equation equation) {
		// Identity lookup, so the same Equation instance is classified once however many objects
		// or indices reach it.
		if (equationStates.containsKey(equation)) {
			return equationStates.get(equation);
		}

		ESimulationStage type = ESimulationStage.PRE_PROCESSING,
				edoType;

		for (Object token : equation.getTokens()) {
			// A call to the time function makes the equation SIMULATION, but the scan goes on
			// because a later reference to a post-processed object still overrides it.
			if (token instanceof IFunction && "time".equals(((IFunction) token).getName())) {
				type = ESimulationStage.SIMULATION;
				continue;
			}

			if (!(token instanceof InventoryReference)) {
				continue;
			}

			EntryDataObject<?> edo = (EntryDataObject<?>)
			((InventoryReference) token).getInventory();
			edoType = getState(edo);

			// A post-processed reference wins outright; e.g. tokens time, then a reference to a
			// POST_PROCESSING object give POST_PROCESSING.
			if (edoType == ESimulationStage.POST_PROCESSING) {
				type = ESimulationStage.POST_PROCESSING;
				break;
			}

			if (edoType == ESimulationStage.SIMULATION) {
				type = ESimulationStage.SIMULATION;
			}
		}

		equationStates.put(equation, type);
		return type;
	}

	/**
	 * Takes out of simulationStages every simulated object of the listed kinds (auto-evaluated
	 * expressions, index operations, aggregates, lookup tables, general variables, external model
	 * results) and reclassifies them through getRefinedState.
	 */
	private void doRefinedSort() {
		Iterator<EntryDataObject<?>> i = simulationStages.keySet().iterator();

		while (i.hasNext()) {
			EntryDataObject<?> edo = i.next();

			boolean autoManagedExpression = edo instanceof Expression &&
					((Expression) edo).getEvaluationMode() == EEvaluationMode.AUTO;

			// The condition reads as "skip when not one of the listed kinds, or when not in
			// SIMULATION", since && binds tighter than ||.
			if (!autoManagedExpression
					&& !(edo instanceof IndexOperation) 
					&& !(edo instanceof Aggregate)
					&& !(edo instanceof LookupTable)
					&& !(edo instanceof GeneralVariable)
					&& !(edo instanceof ExternalModelResult) ||
					simulationStages.get(edo) != ESimulationStage.SIMULATION) {
				continue;
			}

			objectsToProcess.add(edo);
			// Removing through the key-set iterator is how the entry is dropped during iteration,
			// so getRefinedState sees these objects as unclassified.
			i.remove();
		}

		while (objectsToProcess.size() > 0) {
			EntryDataObject<?> edo = objectsToProcess.iterator().next();
			getRefinedState(edo);
		}
	}

	/**
	 * An object stays in SIMULATION only if some object that depends on it ends up in SIMULATION
	 * after refinement; otherwise, including when nothing depends on it, it moves to
	 * POST_PROCESSING.
	 */
	private ESimulationStage getRefinedState(EntryDataObject<?> edo) {
		if (simulationStages.containsKey(edo)) {
			return simulationStages.get(edo);
		}

		ESimulationStage type = ESimulationStage.POST_PROCESSING;
		ESimulationStage eType;

		Set<EntryDataObject<?>> users = uses.get(edo);

		if (users != null) {
			for (EntryDataObject<?> user : users) {
				// Dependents that kept their basic stage return it from the memo; removed
				// dependents are refined recursively first, e.g. X read only by a refined Y that
				// ends in POST_PROCESSING also ends in POST_PROCESSING.
				eType = getRefinedState(user);
				if (eType == ESimulationStage.SIMULATION) {
					type = ESimulationStage.SIMULATION;
					break;
				}
			}
		}

		simulationStages.put(edo, type);
		objectsToProcess.remove(edo);
		return type;
	}

	/**
	 * Fills the published sets from the enabled outputs and the required sets from the stages of
	 * each object's dependents.
	 */
	private void findPublishedAndRequiredOutputs() {
		requiredParameterProcessingOutputs = Sets.newIdentityHashSet();
		requiredPreProcessingOutputs = Sets.newIdentityHashSet();
		requiredSimulationOutputs = Sets.newIdentityHashSet();


		publishedParameterOutputs = Sets.newIdentityHashSet();
		publishedPreProcessingOutputs = Sets.newIdentityHashSet();
		publishedSimulationOutputs = Sets.newIdentityHashSet();
		publishedPostProcessingOutputs = Sets.newIdentityHashSet();

		for (EntryDataObject<?> edo : getSimulationSettings().getEnabledOutputs()) {
			// Same filter as findIncludedObjects, so only publishable outputs with enabled
			// elements are published.
			if (!edo.isPublishable() || DomainUtil.getEnabledSize(edo) <= 0) {
				continue;
			}

			switch (getState(edo)) {
			case PARAMETER_PROCESSING:
				publishedParameterOutputs.add(edo);
				break;

			case PRE_PROCESSING:
				publishedPreProcessingOutputs.add(edo);
				break;

			case SIMULATION:
				publishedSimulationOutputs.add(edo);
				break;

			case POST_PROCESSING:
				publishedPostProcessingOutputs.add(edo);
				break;
			}
		}

		// A parameter is required when at least one object depending on it is outside
		// PARAMETER_PROCESSING.
		for (EntryDataObject<?> edo : parameterProcessing) {
			if (uses.get(edo) == null ||
					requiredParameterProcessingOutputs.contains(edo)) {
				continue;
			}
			for (EntryDataObject<?> user : uses.get(edo)) {
				if (simulationStages.get(user) != ESimulationStage.PARAMETER_PROCESSING) {
					requiredParameterProcessingOutputs.add(edo);
					break;
				}
			}
		}

		for (EntryDataObject<?> edo : preProcessing) {
			if (requiredPreProcessingOutputs.contains(edo)) {
				continue;
			}
			// Transport numbers are always required pre-processing outputs, even with no
			// dependents.
			if (edo instanceof TransportNumber) {
				requiredPreProcessingOutputs.add(edo);
				continue;
			}
			if (uses.get(edo) != null) {
				for (EntryDataObject<?> user : uses.get(edo)) {
					// Any dependent outside PRE_PROCESSING, including a later stage, makes the
					// object a required output.
					if (simulationStages.get(user) != ESimulationStage.PRE_PROCESSING) {
						requiredPreProcessingOutputs.add(edo);
						break;
					}
				}
			}
		}

		for (EntryDataObject<?> edo : simulation) {
			if (uses.get(edo) == null ||
					requiredSimulationOutputs.contains(edo)) {
				continue;
			}
			for (EntryDataObject<?> user : uses.get(edo)) {
				// Only post-processing dependents make a simulated object required; there is no
				// required set for post-processing.
				if (simulationStages.get(user) == ESimulationStage.POST_PROCESSING) {
					requiredSimulationOutputs.add(edo);
					break;
				}
			}
		}
	}

	/**
	 * Builds per-stage input and output sets as TreeSets, so callers iterate them in the objects'
	 * natural order.
	 */
	public void findInputsAndOutputs() {
		preProcessingInputs = new TreeSet<EntryDataObject<?>>();
		simulationInputs = new TreeSet<EntryDataObject<?>>();
		postProcessingInputs = new TreeSet<EntryDataObject<?>>();

		parameterProcessingOutputs = new TreeSet<EntryDataObject<?>>();
		preProcessingOutputs = new TreeSet<EntryDataObject<?>>();
		simulationOutputs = new TreeSet<EntryDataObject<?>>();
		postProcessingOutputs = new TreeSet<EntryDataObject<?>>();

		// Iterates a copy of the keys because addToInputs calls getState, which can add entries to
		// simulationStages.
		Set<EntryDataObject<?>> edos = Sets.newIdentityHashSet();
		edos.addAll(simulationStages.keySet());

		for (EntryDataObject<?> edo : edos) {
			if (uses.get(edo) != null) {
				for (EntryDataObject<?> user : uses.get(edo)) {
					addToInputs(edo, user);
				}
			}
		}

		// Outputs are the union of published and required objects; e.g. a parameter read by a
		// simulated transfer but not enabled becomes a parameter-processing output only through
		// the required set.
		parameterProcessingOutputs.addAll(getPublishedParameterOutputs());
		for (EntryDataObject<?> edo : requiredParameterProcessingOutputs) {
			if (!parameterProcessingOutputs.contains(edo)) {
				parameterProcessingOutputs.add(edo);
			}
		}

		preProcessingOutputs.addAll(getPublishedPreProcessingOutputs());
		for (EntryDataObject<?> edo : requiredPreProcessingOutputs) {
			if (!preProcessingOutputs.contains(edo)) {
				preProcessingOutputs.add(edo);
			}
		}

		simulationOutputs.addAll(getPublishedSimulationOutputs());
		for (EntryDataObject<?> edo : requiredSimulationOutputs) {
			if (!simulationOutputs.contains(edo)) {
				simulationOutputs.add(edo);
			}
		}

		postProcessingOutputs.addAll(getPublishedPostProcessingOutputs());
	}

	/**
	 * Registers edo as an input of the stage of one of its dependents when the two stages differ;
	 * e.g. a parameter read by a simulated transfer joins simulationInputs, while dependents in
	 * PARAMETER_PROCESSING add nothing.
	 */
	private void addToInputs(EntryDataObject<?> edo, EntryDataObject<?> user) {
		ESimulationStage edoStage = getState(edo);
		ESimulationStage stage = getState(user);

		if (stage != edoStage) {
			switch (stage) {
			case PRE_PROCESSING:
				preProcessingInputs.add(edo);
				break;

			case SIMULATION:
				simulationInputs.add(edo);
				break;

			case POST_PROCESSING:
				postProcessingInputs.add(edo);
				break;
			}
		}
	}

	/**
	 * Resets the per-object checksum cache and the per-stage base values that getCheckSum reads.
	 */
	private void calculateCheckSums() {
		checkSums = new HashMap<Object, Long>();
		settingsPrime = new HashMap<ESimulationStage, Long>();
	}

	private void randomizeCheckSums() {
		Random r = new Random();

		parameterProcessingCheckSum = (parameterProcessing.size() > 0 ?
				r.nextInt() : 0);
		preProcessingCheckSum = (preProcessing.size() > 0 ?
				r.nextInt() : 0);
		simulationCheckSum = (simulation.size() > 0 ?
				r.nextInt() : 0);
		postProcessingCheckSum = (postProcessing.size() > 0 ?
				r.nextInt() : 0);
	}

	private void calculateCheckSumSeed() {
		// The seed is the number of simulations for this scenario or the data model's parent.
		checkSumSeed = SimulationUtil.getNumberOfSimulations(scenario, dataModel.getParent());
	}

	/**
	 * Gives 0 when there are no parameters; otherwise the base value combines the seed, the
	 * simulation type and, for probabilistic and sensitivity runs, the probabilistic settings, and
	 * is stored before the per-object sum uses it.
	 */
	private void calculateParameterProcessingCheckSum() {
		long checkSum;

		if (parameterProcessing.size() == 0) {
			checkSum = 0;
		}

		else {
			SimulationSettings.SimulationType simulationType = getSimulationSettings().getSimulationType();
			long prime = checkSumSeed + simulationType.hashCode();

			if (SimulationSettings.SimulationType.DETERMINISTIC.equals(simulationType)) {
			}

			else if (SimulationSettings.SimulationType.PROBABILISTIC.equals(simulationType)) {
				ProbabilisticSettings settings = getProbabilisticSettings();
				prime += calculateProbabilisticSettingsCheckSum(settings);
			}

			else if (SimulationSettings.SimulationType.SENSITIVITY_ANALYSIS.equals(simulationType)) {
				ProbabilisticSettings settings = getProbabilisticSettings();
				prime += calculateProbabilisticSettingsCheckSum(settings);
			}

			settingsPrime.put(ESimulationStage.PARAMETER_PROCESSING, prime);

			checkSum = calculateCheckSumForStage(prime, parameterProcessing,
					publishedParameterOutputs);
		}

		parameterProcessingCheckSum = checkSum;
	}

	private long calculateProbabilisticSettingsCheckSum(ProbabilisticSettings settings) {
		long checkSum = 0;

		/* Check if the settings require a re-sampling */
		Integer seed = settings.getSeed();
		// The seed, the sampling name and each correlation entry are weighted and summed; since
		// addition commutes, the map's iteration order cannot change the result.
		checkSum += seed * 491;

		String type = settings.getString("sampling");
		checkSum += (type.toString().hashCode() * 231);

		boolean correlations = settings.getBoolean("correlation-enabled");

		if (correlations) {
			ParameterCorrelationMatrix matrix =
					settings.getCorrelationMatrix();

			// Only the purged matrix's values are hashed.
			matrix = matrix
					.getPurgedMatrix();

			Map<Pair<InventoryReference>, Double> allValues =
					matrix.getAllValues();

			for (Pair<InventoryReference> key : allValues.keySet()) {
				Double correlation = allValues.get(key);
				checkSum += (key.toString().hashCode() * 91);
				checkSum += (correlation.hashCode() * 7);
			}
		}

		return checkSum;
	}

	/**
	 * Each input's checksum starts from the base value stored for the input's own stage, so those
	 * stages' base values must already be in settingsPrime or unboxing the missing Long throws
	 * NullPointerException.
	 */
	private void calculatePreProcessingCheckSum() {
		long checkSum;

		if (preProcessing.size() == 0) {
			checkSum = 0;
		}

		else {
			long prime = checkSumSeed;
			prime += getCheckSumForInputs(preProcessingInputs);

			settingsPrime.put(ESimulationStage.PRE_PROCESSING, prime);
			checkSum = calculateCheckSumForStage(prime, preProcessing,
					publishedPreProcessingOutputs);
		}

		preProcessingCheckSum = checkSum;
	}

	private void calculateSimulationCheckSum() {
		long checkSum;

		if (simulation.size() == 0) {
			checkSum = 0;
		}

		else {
			SimulationSettings settings = getSimulationSettings();

			// The base value covers time settings, then the solver chosen for the current server
			// type and its settings, then the checksums of objects read from other stages.
			long prime = checkSumSeed + getCheckSumForTimeSettings(settings);

			EServerType type = SimulationManager.getInstance().getCurrentServerType();
			prime = prime * 13 + getCheckSumForSolver(settings,
					settings.getSolver(type));

			prime += getCheckSumForInputs(simulationInputs);
			settingsPrime.put(ESimulationStage.SIMULATION, prime);

			checkSum = calculateCheckSumForStage(prime, simulation,
					publishedSimulationOutputs);
		}

		simulationCheckSum = checkSum;
	}

	private void calculatePostProcessingCheckSum() {
		long checkSum;

		if (postProcessing.size() == 0) {
			checkSum = 0;
		}

		else {
			// Starting from the simulation checksum makes any change to the simulation stage
			// change the post-processing checksum too.
			long prime = simulationCheckSum;

			SimulationSettings settings = getSimulationSettings();
			prime += getCheckSumForTimeSettings(settings);

			prime += getCheckSumForInputs(postProcessingInputs);
			settingsPrime.put(ESimulationStage.POST_PROCESSING, prime);

			checkSum = calculateCheckSumForStage(prime, postProcessing,
					publishedPostProcessingOutputs);
		}

		postProcessingCheckSum = checkSum;
	}

	/**
	 * Plain sum of the inputs' cached checksums, independent of iteration order.
	 */
	private long getCheckSumForInputs(Set<EntryDataObject<?>> stageInputs) {
		long checkSum = 0;

		for (EntryDataObject<?> edo : stageInputs) {
			checkSum += getCheckSum(edo);
		}

		return checkSum;
	}

	private long calculateCheckSumForStage(long prime,
			Set<? extends EntryDataObject<?>> stageObjects,
			Set<EntryDataObject<?>> stageOutputs) {
		// Matched with List.contains, so an object that equals an enabled output adds the fixed
		// constant; enabling or disabling an output therefore changes the stage checksum.
		List<EntryDataObject<?>> outputs =
				getSimulationSettings().getEnabledOutputs();

		long checkSum = prime;

		for (EntryDataObject<?> edo : stageObjects) {
			checkSum += getCheckSum(edo);

			if (outputs.contains(edo)) {
				checkSum += 24321297;
			}
		}

		return checkSum;
	}

	/** Get a checksum for the basic settings that matter when data is
	 * to be recalculated.
	 * @param settings The requested settings
	 * @return The checksum of the enabled settings
	 */
	private long getCheckSumForTimeSettings(SimulationSettings settings) {
		// Each setting is folded as prime * 13 + hash, so the result depends on the order of the
		// terms; e.g. the first step gives 237 * 13 = 3081 plus the start time's hash.
		long prime = 237;
		prime = prime * 13 + new Double(SimulationUtil.getStartTime(settings)).hashCode();
		prime = prime * 13 + new Double(SimulationUtil.getEndTime(settings)).hashCode();

		IUnit timeUnit = settings.getTimeUnit();
		prime = prime * 13 + timeUnit.getName().hashCode();

		TimeSeriesList timeSeries =
				(TimeSeriesList) settings.getSetting("output-times");
		prime = prime * 13 + timeSeries.hashCode();
		prime = prime * 17 + settings.getSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS).hashCode();

		timeSeries =
				(TimeSeriesList) settings.getSetting("discrete-times");
		prime = prime * 13 + timeSeries.hashCode();

		// Adds 11 when lookup-table time points are added and 8 when not.
		prime =
				prime * 7
				+ (settings.getSetting(SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS)
						? 11 : 8);

		return prime;
	}

	/** Create a check sum for the solver
	 * @param settings The settings to check against
	 * @param solver The solver in question
	 * @return The checksum for the solver and all settings
	 */
	private long getCheckSumForSolver(SimulationSettings settings, SolverSettingPage solver) {
		// Folds in int arithmetic, e.g. name hash h and settings s1, s2 give 7 * (7 * h + s1) +
		// s2, wrapping on overflow, before widening to long on return.
		int hashCode = solver.getName().hashCode();

		for(SolverSettingInfo<?> settingInfo : solver.getSettingInfos()) {
			Object setting = settings.getSetting(settingInfo);
			hashCode = 7 * hashCode + setting.hashCode();
		}

		return hashCode;
	}

	private long getCheckSum(EntryDataObject<?> edo) {
		// Re-points the wrapper before the cache check, so the index wrapping below works on edo;
		// the wrapper is not set back afterwards.
		wrapper.setObject(edo);
		Long cachedCheckSum = checkSums.get(edo);

		if (cachedCheckSum != null) {
			return cachedCheckSum;
		}

		long checkSum = 0;
		// The base value of the object's stage comes first, so the same definition gives different
		// checksums in different stages.
		Long prime = settingsPrime.get(getState(edo));

		checkSum = prime * 31 + edo.getId().hashCode();

		// Each enabled index combination adds the checksum of its element definition after the
		// indices are wrapped and trimmed.
		Iterator<Object[]> i = DomainUtil.iterateIndices(edo, true, false, true, true);
		while (i.hasNext()) {
			Object[] indices = EntryDataObject.trim(wrapper.wrap(i.next()));
			long h = getCheckSum(edo, indices);
			checkSum += h;
		}

		/* Add the parts that are specific to the block type,
		 * including the checksums of referenced targets */
		stayTheCourse:
			{
				if (edo instanceof IndexOperation) {
					EntryDataObject<?> target = PropertyHelper.getTarget((IndexOperation) edo);
					// Referenced targets contribute their own checksum, cached and weighted by 31,
					// so editing a target changes this object's checksum.
					checkSum += 31 * getCheckSum(target);
					checkSum += ((IndexOperation) edo).getOperation().toString().hashCode();
					break stayTheCourse;
				}

				else if (edo instanceof LookupTable) {
					checkSum += ((LookupTable) edo).getOption().toString().hashCode();
					checkSum += ((LookupTable) edo).isCyclic()? 131 : 421;
					break stayTheCourse;
				}

				else if (edo instanceof Delay) {
					EntryDataObject<?> target = PropertyHelper.getTarget((Delay) edo);
					checkSum += 31 * getCheckSum(target);
					break stayTheCourse;
				}

				else if (edo instanceof MinMax) {
					checkSum += ((MinMax) edo).getOperation().hashCode();
					checkSum += ((MinMax) edo).isResetEverySimulation()? 21951 : 153;
					break stayTheCourse;
				}

				else if (edo instanceof Compartment) {
					
					// Transport begin and end compartments also add the checksum of their
					// subsystem's transport number.
					if (edo instanceof TransportBegin || edo instanceof TransportEnd) {
						checkSum += getCheckSum(dataModel.getFinder().getTransportNumber(
										(TransportSubSystem) edo.getSubSystem()) );
					}
					
					Boolean batch =
							getSimulationSettings().getSetting(
									SimulationSettings.SETTING_BATCH_MODE);
					checkSum += (batch? 3424 : 12311);

					Boolean useDecay =
							((Compartment) edo).isHandleDecay();

					/* The checksum changes when the decay setting is toggled */

					checkSum += (useDecay? 934 : 19242);
					
					/* The checksum changes when connections are added to or removed from the compartment */
					for(IConnection input : 
						dataModel.getFinder().getInputConnections((Compartment)edo))
						if (input instanceof EntryDataObject<?>)
							checkSum += (edo.getId() + " out through " + input.getId()).hashCode();
					for(IConnection output : 
						dataModel.getFinder().getOutputConnections((Compartment)edo))
						if (output instanceof EntryDataObject<?>)
							checkSum += (edo.getId() + " in from " + output.getId()).hashCode();
					break stayTheCourse;
				}
			}

		checkSums.put(edo, checkSum);
		return checkSum;
	}

	/**
	 * Checksum of one element: an index term plus the hashed definition for that element, most
	 * terms multiplied by the index term so equal texts at different indices differ.
	 */
	private long getCheckSum(EntryDataObject<?> edo, Object[] indices) {
		/* Add indices if they exist */
		long checkSum = 0;
		int indicesCheckSum = 593;

		// Case 2 falls through into case 1, so two indices add both hashes, e.g. ["a", "b"] gives
		// 593 + hash("b") + hash("a"); other lengths keep 593.
		switch (indices.length) {
		case 2:
			indicesCheckSum += indices[1].toString().hashCode();

		case 1:
			indicesCheckSum += indices[0].toString().hashCode();
			break;
		}

		checkSum += indicesCheckSum;

		// For a connected input only a constant is added; its own definition is not read.
		if (dataModel.getFinder().isConnectedInput(edo)) {
			checkSum += 12341349;
		}

		else if (edo instanceof EcolegoParameter) {

			// Uses the settings captured in the constructor; indices are stripped of the scenario
			// index before asking whether the parameter is selected for sampling.
			Boolean pa = false;
			if (settings.isProbabilistic()) {
				pa = probSettings.isSelectedParameter(
						(EcolegoParameter) edo,
						DomainUtil.removeScenarioIndex(edo, indices));
			}
			else if (settings.isSensitivityAnalysis()) {
				pa = analSettings.isSelectedParameter(
						(EcolegoParameter) edo,
						DomainUtil.removeScenarioIndex(edo, indices));
			}
			// For a selected parameter, the selector decides which properties count (value,
			// distribution text, min and max); an unselected parameter counts its value only.
			if (pa) {
				if (selector.isValue()) {
					checkSum += indicesCheckSum *
							PropertyHelper.getValue((EcolegoParameter) edo, indices).hashCode();
				}
				if (selector.isPdf()) {
					checkSum += indicesCheckSum *
							PropertyHelper.getPDF((EcolegoParameter) edo, indices).getUnparsedString().hashCode();
				}
				if (selector.isMinMax()) {
					checkSum += indicesCheckSum *
							PropertyHelper.getMinValue((EcolegoParameter) edo, indices).hashCode();
					checkSum += indicesCheckSum *
							PropertyHelper.getMaxValue((EcolegoParameter) edo, indices).hashCode();
				}
			}
			else {
				checkSum += indicesCheckSum *
						PropertyHelper.getValue((EcolegoParameter) edo, indices).hashCode();
			}
		}

		else if (edo instanceof Expression || edo instanceof GeneralVariable) {
			Equation e = PropertyHelper.getEquation((EntryDataObject<ExpressionEntry>) edo, indices);
			// Hashes the unparsed equation text, so any edit to the text changes the checksum.
			checkSum += indicesCheckSum * e.getUnparsedString().hashCode();
		}

		else if (edo instanceof Transfer) {
			Equation e = PropertyHelper.getTransferEquation((Transfer) edo, indices);
			checkSum += indicesCheckSum * e.getUnparsedString().hashCode();

			// The transfer's event equation is optional and only counts when present.
			e = PropertyHelper.getTransferEvent((Transfer) edo, indices);

			if (e != null) {
				checkSum += indicesCheckSum * e.getUnparsedString().hashCode();
			}
		}

		else if (edo instanceof LookupTable) {
			Map<Double, Double> values = PropertyHelper.getValues((LookupTable) edo, indices);
			// Lookup table values are hashed as a whole map and are not weighted by the index
			// term; a null map adds 0.
			checkSum += (values != null 
							? values.hashCode() : 0);
		}

		else if (edo instanceof Compartment) {
			Equation ic = PropertyHelper.getInitialCondition((Compartment) edo, indices);
			// Initial condition and saturation bounds are always read, while the differential
			// equation, the non-negative flag and the absolute tolerance may be absent.
			checkSum += indicesCheckSum * (ic.getUnparsedString().hashCode());

			Equation diff = PropertyHelper.getDifferentialEquation((Compartment) edo, indices);
			if (diff != null)
				checkSum += indicesCheckSum * (diff.getUnparsedString().hashCode());
			
			Double lower = PropertyHelper.getLowerSaturation((Compartment) edo, indices);
			checkSum += lower.hashCode();

			Double upper = PropertyHelper.getUpperSaturation((Compartment) edo, indices);
			checkSum += upper.hashCode();
			
			Boolean nonNeg = PropertyHelper.getNonNegative((Compartment) edo, indices);
			// Non-negative true adds 953, false 109, unset 0.
			checkSum += (nonNeg != null? (nonNeg? 953 : 109) : 0);
			
			Double absTol = PropertyHelper.getAbsTol((Compartment) edo, indices);
			// A missing absolute tolerance adds a fixed constant instead.
			checkSum += (absTol != null? absTol.hashCode() : 9341831);
		}

		else if (edo instanceof MinMax || edo instanceof RunningMean) {
			// The target expression is always read; the reset, start-recording and stop-recording
			// events count only when present.
			Equation ic = PropertyHelper.getTargetExpression((EntryDataObject) edo, indices);
			checkSum += indicesCheckSum * (ic.getUnparsedString().hashCode());

			Equation diff = PropertyHelper.getResetEvent((EntryDataObject) edo, indices);
			if (diff != null)
				checkSum += indicesCheckSum * (diff.getUnparsedString().hashCode());
						
			Equation record = PropertyHelper.getStartRecordingEvent((EntryDataObject) edo, indices);
			if (record != null)
				checkSum += indicesCheckSum * (record.getUnparsedString().hashCode());
			
			Equation stopRecord = PropertyHelper.getStopRecordingEvent((EntryDataObject) edo, indices);
			if (stopRecord != null)
				checkSum += indicesCheckSum * (stopRecord.getUnparsedString().hashCode());
		}

		else if (edo instanceof Snapshot) {
			// A snapshot's initial value, event and target equations are all read unconditionally.
			Equation ic = PropertyHelper.getInitialValue((Snapshot) edo, indices);
			checkSum += indicesCheckSum * (ic.getUnparsedString().hashCode());

			Equation diff = PropertyHelper.getEvent((Snapshot) edo, indices);
			checkSum += indicesCheckSum * (diff.getUnparsedString().hashCode());

			Equation record = PropertyHelper.getTarget((Snapshot) edo, indices);
			checkSum += indicesCheckSum * (record.getUnparsedString().hashCode());
		}

		else if (edo instanceof DiscreteEvent) {
			// The second expression of a discrete event is optional.
			Equation ic = PropertyHelper.getFirstExpression((DiscreteEvent) edo, indices);
			checkSum += indicesCheckSum * (ic.getUnparsedString().hashCode());

			Equation diff = PropertyHelper.getSecondExpression((DiscreteEvent) edo, indices);
			if (diff != null)
				checkSum += indicesCheckSum * (diff.getUnparsedString().hashCode());
		}

		else if (edo instanceof Delay) {
			Equation e = PropertyHelper.getDelayTime((Delay) edo, indices);
			checkSum += indicesCheckSum * e.getUnparsedString().hashCode();
		}
		return checkSum;
	}

	/**
	 * Decides time dependence from the stage alone, classifying the object first if needed.
	 */
	public boolean isTimeDependent(EntryDataObject<?> input) {
		ESimulationStage state = getState(input);
		return SimulationUtil.isTimeDependent(state);
	}

	/**
	 * Identity set over all three input sets, so an object read by several stages appears once.
	 */
	public Set<EntryDataObject<?>> getInputs() {
		Set<EntryDataObject<?>> inputs = Sets.newIdentityHashSet();
		inputs.addAll(getPreProcessingInputs());
		inputs.addAll(getSimulationInputs());
		inputs.addAll(getPostProcessingInputs());

		return inputs;
	}

	/**
	 * True when the object is a published output of any stage.
	 */
	public boolean isPublished(EntryDataObject<?> edo) {
		return getPublishedParameterOutputs().contains(edo) ||
				getPublishedPreProcessingOutputs().contains(edo) ||
				getPublishedSimulationOutputs().contains(edo) ||
				getPublishedPostProcessingOutputs().contains(edo);
	}

	/**
	 * Membership test against the set built by findIncludedObjects.
	 */
	public boolean isIncluded(EntryDataObject<?> p) {
		return includedObjects.contains(p);
	}
}

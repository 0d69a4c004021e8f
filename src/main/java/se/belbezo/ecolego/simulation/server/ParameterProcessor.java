/*
 * Turns the project's parameters into per-iteration input values before a simulation runs.
 * preProcess reads the settings and the current simulation context, builds the list of enabled
 * selected parameters, and dispatches on the simulation type. Deterministic runs store one value
 * per parameter index. Probabilistic runs draw samples, correlated ones first and then the rest.
 * Sensitivity runs take a sample matrix from the chosen analysis method and map it onto parameter
 * distributions or ranges, and both of these paths end in storeProbabilisticParameterValues. The
 * fields set in preProcess are shared by every later step, so preProcess must run first.
 */
package se.belbezo.ecolego.simulation.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.EntryToDistributionResolver;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.common.IAbortable;
import se.belbezo.math.common.IMetadataConstants;
import se.belbezo.math.common.SimulationException;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.math.stat.samp.SampUtil;
import se.belbezo.math.stat.sensitivity.Efast;
import se.belbezo.math.stat.sensitivity.Fast;
import se.belbezo.math.stat.sensitivity.Garten;
import se.belbezo.math.stat.sensitivity.Jansen;
import se.belbezo.math.stat.sensitivity.Local;
import se.belbezo.math.stat.sensitivity.Morris;
import se.belbezo.math.stat.sensitivity.Rbd;
import se.belbezo.math.stat.sensitivity.Sobol;
import se.belbezo.math.stat.sensitivity.SobolSal02;

/**
 * checkAborted calls sit between setup steps, parameter blocks and sample rows, so an abort
 * request can interrupt the long loops.
 */
public class ParameterProcessor extends AbstractAbortable implements IAbortable
{
	/**
	 * Number of simulations taken from the current context; every sample array built here has this
	 * length, and storeProbabilisticParameterValues writes this many samples per parameter.
	 */
	private int totalSampleSize;
	private SensitivityAnalysisSettings sensSettings;
	private ProbabilisticSettings probSettings;
	/**
	 * Shared index wrapper for the current scenario; each use calls setObject with the parameter
	 * first so that wrap translates that parameter's raw indices, and generateInventorySamples
	 * relies on its caller having already done this.
	 */
	private ScenarioIndexWrapper wrapper;
	/**
	 * Enabled selected parameters that also belong to the parameter processing blocks; rebuilt
	 * only for probabilistic and sensitivity runs and consulted to decide which entries are
	 * sampled rather than held at their fixed value.
	 */
	private List<InventoryReference> selectedParameters;

	public void preProcess(EcolegoProject project) throws Exception
	{
		checkAborted();
		sensSettings = SimulationUtil.getSensitivityAnalysisSettings(project);
		probSettings = SimulationUtil.getProbabilisticSettings(project);
		SimulationContext context = project.getSimulationModel().getCurrentContext();
		SimulationInfo info = context.getSimulationInfo();
		SimulationSettings.SimulationType simulationType = info.getSimulationType();
		SimulationPreconditions preconditions = project.getSimulationModel().getPreconditions();
		Scenario scenario = SimulationUtil.getScenario(context);
		wrapper = new ScenarioIndexWrapper(scenario, project.getDataModel());
		// Read before the dispatch because the sampling and storage methods size their arrays from
		// it.
		totalSampleSize = context.getNumberOfSimulations();
		checkAborted();
		switch (simulationType)
		{
			case DETERMINISTIC:
				info.setMethod(null);
				preProcessDeterministic(project);
				break;

			case PROBABILISTIC:
				// A reference is kept only if its parameter and its indices are enabled and the
				// parameter is one of the blocks that will be processed, so disabled or
				// out-of-model selections are never sampled.
				selectedParameters = new ArrayList<InventoryReference>();
				for (InventoryReference ref:probSettings.getSelectedParameters())
					if (ref.getInventory().isEnabled() && DomainUtil.isEnabled(ref.getIndices()) && preconditions.getParameterProcessingBlocks().contains(ref.getInventory()))
						selectedParameters.add(ref);
				info.setMethod(AnalysisMethodInfo.RANDOM.getKey());
				preProcessProbabilistic(project);
				break;

			case SENSITIVITY_ANALYSIS:
				selectedParameters = new ArrayList<InventoryReference>();
				for (InventoryReference ref:sensSettings.getSelectedParameters())
					if (ref.getInventory().isEnabled() && DomainUtil.isEnabled(ref.getIndices()) && preconditions.getParameterProcessingBlocks().contains(ref.getInventory()))
						selectedParameters.add(ref);
				// The method key for this case is set inside preProcessSensitivityAnalysis from
				// the analysis settings.
				preProcessSensitivityAnalysis(project);
				break;
		}
	}

	/**
	 * Membership uses the list's contains, so a freshly built reference counts as selected only
	 * when it equals one of the stored references.
	 */
	private boolean isSelectedParameter(InventoryReference ref)
	{
		return selectedParameters.contains(ref);
	}

	/**
	 * Writes a single iteration and, for each enabled block not fed by a connection, one array
	 * holding every index combination's value in the order iterateIndices yields them; linked
	 * entries take their value from the result model and the others their own property value,
	 * while disabled or connected blocks get no data.
	 */
	private void preProcessDeterministic(EcolegoProject project) throws Exception
	{
		DataModel model = project.getDataModel();
		SimulationContext context = project.getSimulationModel().getCurrentContext();
		OutputInfo info = new OutputInfo(GUID.create(), "iteration", ESimulationStage.PARAMETER_PROCESSING, false);
		context.putInfo(info);
		context.putData(info.getId(), 0, 1.0);
		for (EcolegoParameter p:project.getSimulationModel().getPreconditions().getParameterProcessingBlocks())
		{
			checkAborted();
			if (p.isImplicitlyEnabled() && !model.getFinder().isConnectedInput(p))
			{
				wrapper.setObject(p);
				info = SimulationUtil.createOutputInfo(context, ESimulationStage.PARAMETER_PROCESSING, p);
				context.putInfo(info);
				Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true);
				MultiDimensionalDoubleArray data = new MultiDimensionalDoubleArray(info.getSizes());
				double[] array = data.getArray();
				// pos walks the flat array in iteration order, which has to match the layout given
				// by info.getSizes().
				int pos = 0;
				while (i.hasNext())
				{
					Object[] indices = wrapper.wrap(i.next());
					if (Boolean.TRUE.equals(PropertyHelper.isLinked(p, indices)))
						array[pos] = project.getSimulationModel().getResultModel().getLinkedValue(p, indices);
					else
						array[pos] = PropertyHelper.getValue(p, indices);
					pos++;
				}
				context.putData(p.getId(), 0, 0, data);
			}
			else
				System.out.println("Whut?");
		}
	}

	/**
	 * Used by both the correlated and the uncorrelated generators; the result is null when the
	 * sampling type is neither LHS nor MC.
	 */
	private final double[] generateDistributionValues(IDistribution pdf, ESamplingType sampling, int numberOfSimulations)
	{
		return calculateValues(pdf, sampling, numberOfSimulations);
	}

	private double[] calculateValues(IDistribution function, ESamplingType sampling, int n)
	{
		// LHS gives a Latin hypercube draw of n values and MC plain random draws; any other type
		// yields null, which callers store unchanged.
		switch (sampling)
		{
			case LHS:
				return function.lhsrand(n);
			case MC:
				return function.rand(n);
			default:
				return null;
		}
	}

	private final double[] fill(double value, int numberOfSimulations)
	{
		double[] values = new double[numberOfSimulations];
		Arrays.fill(values, value);
		return values;
	}

	// Repeats valuesFrom cyclically until the destination array is full
	private double[] fill(double[] valuesFrom, int numberOfSimulations)
	{
		double[] valuesDest = new double[numberOfSimulations];
		int destPos = 0;
		// Example: 3 source values into 7 slots copy 3, then 3, then 1, giving v0 v1 v2 v0 v1 v2
		// v0. An empty source makes toFill start at 0, so the result stays all zeros; a longer
		// source is cut to its first numberOfSimulations values.
		for (int toFill = Math.min(valuesFrom.length, valuesDest.length); toFill > 0; toFill = Math.min(valuesFrom.length, valuesDest.length - destPos))
		{
			System.arraycopy(valuesFrom, 0, valuesDest, destPos, toFill);
			destPos += toFill;
		}
		return valuesDest;
	}

	/**
	 * Records the selected reference names and the parameter-to-output mapping in the simulation
	 * info, seeds the shared sampler, then fills a map from reference to sample array and hands it
	 * to the storage step.
	 */
	private void preProcessProbabilistic(EcolegoProject project) throws Exception
	{
		checkAborted();
		DataModel model = project.getDataModel();
		Integer seed = probSettings.getSeed();
		List<String> refs = new ArrayList<String>();
		for (InventoryReference ir:selectedParameters)
			refs.add(ir.toString());
		SimulationInfo info = project.getSimulationModel().getCurrentContext().getSimulationInfo();
		info.setProbablisticInputIds(refs);
		Map<String, List<String>> parameterToOutputMapping = new HashMap<String, List<String>>();
		DataObjectFinder.DependencyWalker walker = project.getSimulationModel().getPreconditions().getDependencyWalker();
		SimulationUtil.createParameterToOutputMapping(parameterToOutputMapping, model, walker, selectedParameters);
		info.setParameterToOutputMapping(parameterToOutputMapping);
		// I_AUTO seeds from the clock, so each run differs; any other value makes the draws
		// repeatable.
		if (IMetadataConstants.I_AUTO.equals(seed))
			SampUtil.setSeed(System.currentTimeMillis());
		else
			SampUtil.setSeed(seed.longValue());
		String samplingString = probSettings.getString("sampling");
		ESamplingType sampling;
		// Any setting other than exactly "Monte Carlo", including a missing one, selects LHS.
		if ("Monte Carlo".equals(samplingString))
			sampling = ESamplingType.MC;
		else
			sampling = ESamplingType.LHS;
		Map<InventoryReference, double[]> values = new HashMap<InventoryReference, double[]>();
		boolean correlationsEnabled = probSettings.getBoolean("correlation-enabled");
		// Correlated samples go in first because generateUncorrelatedSamples only fills references
		// whose map entry is still null, so it keeps these and also fills the entries left null
		// for linked correlated parameters.
		if (correlationsEnabled)
			generateCorrelatedSamples(project, sampling, values);
		generateUncorrelatedSamples(project, sampling, values);
		storeProbabilisticParameterValues(project, values);
	}

	/**
	 * Clears group info, records the method key, input names and output mapping, then builds
	 * sample rows with the chosen method. Each non-random method returns a matrix whose row i
	 * belongs to analysisParameters.get(i); most map their unit-interval rows through the
	 * parameter distributions with transformData, Morris may scale by minimum and maximum instead,
	 * and Local and Garten build rows from nominal values directly.
	 */
	private void preProcessSensitivityAnalysis(EcolegoProject project) throws Exception
	{
		SimulationInfo info = project.getSimulationModel().getCurrentContext().getSimulationInfo();
		info.setGroupNames(null);
		info.setGrps(null);
		int[] grps;
		SensitivityAnalysisSettings settings = SimulationUtil.getSensitivityAnalysisSettings(project);
		info.setMethod(settings.getMethod().getKey());
		List<InventoryReference> analysisParameters = settings.getParameters();
		List<String> allRefNames = new ArrayList<String>();
		for (InventoryReference ir:analysisParameters)
			allRefNames.add(ir.toString());
		info.setProbablisticInputIds(allRefNames);
		DataModel model = project.getDataModel();
		HashMap<String, List<String>> parameterToOutputMapping = new HashMap<String, List<String>>();
		// The mapping is built from selectedParameters, while the input ids above come from all
		// analysis parameters.
		SimulationUtil.createParameterToOutputMapping(parameterToOutputMapping, model, project.getSimulationModel().getPreconditions().getDependencyWalker(), selectedParameters);
		info.setParameterToOutputMapping(parameterToOutputMapping);
		Long seed;
		Integer intseed = settings.getInteger(AnalysisMethodParameterInfo.SEED.getKey());
		// A missing seed or I_AUTO falls back to the clock time.
		if (IMetadataConstants.I_AUTO.equals(intseed) || intseed == null)
			seed = System.currentTimeMillis();
		else
			seed = intseed.longValue();
		double[][] data = null;
		Map<InventoryReference, double[]> values = new HashMap<InventoryReference, double[]>();
		AnalysisMethodInfo method = settings.getMethod();
		// The random method reuses the probabilistic sample generators, so it fills values
		// directly and produces no data matrix.
		if (method.getKey().equals(AnalysisMethodInfo.RANDOM.getKey()))
		{
			SampUtil.setSeed(seed);
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE.getKey());
			ESamplingType s = (ESamplingType)settings.getSetting(AnalysisMethodParameterInfo.SAMPLING_TYPE.getKey());
			Integer order = settings.getInteger(AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER.getKey());
			int p = settings.getNumberOfParameters();
			// The correlation switch and the matrix used by generateCorrelatedSamples are both
			// read from the probabilistic settings, even in a sensitivity run.
			boolean correlationsEnabled = probSettings.getBoolean("correlation-enabled");
			if (correlationsEnabled)
				generateCorrelatedSamples(project, s, values);
			generateUncorrelatedSamples(project, s, values);
			info.setN(n);
			info.setP(p);
			info.setS(s);
			info.setSeed(seed);
			// Order is capped at the parameter count: p = 3 with order 5 records 3.
			info.setOrder(Math.min(p, order.intValue()));
		}
		else if (method.getKey().equals(AnalysisMethodInfo.SOBOLSAL02.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE.getKey());
			ESamplingType s = (ESamplingType)settings.getSetting(AnalysisMethodParameterInfo.SAMPLING_TYPE.getKey());
			grps = settings.getGrps();
			int p = settings.getNumberOfGroups();
			// Sampling here runs over groups: p is the group count and grps assigns parameters to
			// groups.
			SobolSal02 sobolsal02 = new SobolSal02(n.intValue(), p, s, seed.longValue(), grps);
			data = sobolsal02.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setP(p);
			info.setS(s);
			info.setSeed(seed);
			info.setGroupNames(settings.getGroupNames());
			info.setGrps(grps);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.JANSEN.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE.getKey());
			ESamplingType s = (ESamplingType)settings.getSetting(AnalysisMethodParameterInfo.SAMPLING_TYPE.getKey());
			int p = settings.getNumberOfParameters();
			Jansen jansen = new Jansen(n.intValue(), p, s, seed.longValue());
			data = jansen.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setP(p);
			info.setS(s);
			info.setSeed(seed);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.SOBOLCUSTOM.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE.getKey());
			Integer order = settings.getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER.getKey());
			ESamplingType s = (ESamplingType)settings.getSetting(AnalysisMethodParameterInfo.SAMPLING_TYPE.getKey());
			Boolean useGroups = settings.getBoolean(AnalysisMethodParameterInfo.SOBOL_USE_GROUPS.getKey());
			Sobol sobol = null;
			int p = settings.getNumberOfParameters();
			if (useGroups.booleanValue())
			{
				int pg = settings.getNumberOfGroups();
				// Order cannot exceed the group count; with 4 groups and order 6, order becomes 4.
				if (order.intValue() > pg)
					order = Integer.valueOf(pg);
				// When the group count equals the parameter count, the ungrouped constructor is
				// used and no group names or assignments are recorded.
				if (pg != p)
				{
					grps = settings.getGrps();
					sobol = new Sobol(n.intValue(), pg, order.intValue(), s, grps);
					info.setGrps(grps);
					info.setGroupNames(settings.getGroupNames());
				}
				else
					sobol = new Sobol(n.intValue(), p, order.intValue(), s);
			}
			else
				sobol = new Sobol(n.intValue(), p, order.intValue(), s);
			// The recorded p is the parameter count even when sampling ran over groups.
			info.setP(p);
			sobol.setSeed(seed.longValue());
			data = sobol.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setOrder(order);
			info.setS(s);
			info.setSeed(seed);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.FAST.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE.getKey());
			Integer mi = settings.getInteger(AnalysisMethodParameterInfo.FAST_METHOD_MI.getKey());
			int p = settings.getNumberOfParameters();
			// FAST is built without a seed, so none is recorded for it.
			Fast fast = new Fast(n.intValue(), p, mi.intValue());
			data = fast.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setP(p);
			info.setMi(mi);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.RBD.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE.getKey());
			Integer mi = settings.getInteger(AnalysisMethodParameterInfo.RBD_METHOD_MI.getKey());
			int p = settings.getNumberOfParameters();
			
			Rbd rbd = new Rbd(n.intValue(), p, mi.intValue(), seed.longValue());
			data = rbd.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setP(p);
			info.setMi(mi);
			info.setSeed(seed);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.EFAST.getKey()))
		{
			Integer n = settings.getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE.getKey());
			Integer mi = settings.getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_MI.getKey());
			Integer nc = settings.getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_NR.getKey());
			Boolean useGroups = settings.getBoolean(AnalysisMethodParameterInfo.EFAST_USE_GROUPS.getKey());
			Efast efast = null;
			// With groups the recorded p is the group count rather than the parameter count.
			if (useGroups.booleanValue())
			{
				grps = settings.getGrps();
				int pg = settings.getNumberOfGroups();
				efast = new Efast(n.intValue(), pg, mi.intValue(), nc.intValue(), seed.longValue(), grps);
				info.setGrps(grps);
				info.setGroupNames(settings.getGroupNames());
				info.setP(pg);
			}
			else
			{
				int p = settings.getNumberOfParameters();
				efast = new Efast(n.intValue(), p, mi.intValue(), nc.intValue(), seed.longValue());
				info.setP(p);
			}
			data = efast.getSample();
			transformData(data, analysisParameters);
			info.setN(n);
			info.setMi(mi);
			info.setNr(nc);
			info.setSeed(seed);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.MORRIS.getKey()))
		{
			Integer p = settings.getInteger(AnalysisMethodParameterInfo.MORRIS_METHOD_P.getKey());
			Integer r = settings.getInteger(AnalysisMethodParameterInfo.MORRIS_METHOD_R.getKey());
			int k = settings.getNumberOfParameters();
			Morris morris = new Morris(r.intValue(), k, p.intValue(), seed.longValue());
			data = morris.getSample();
			// With quantiles the unit rows are narrowed and then passed through each distribution;
			// otherwise they are scaled linearly between each parameter's minimum and maximum.
			if (settings.getBoolean(AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES.getKey()).booleanValue())
			{
				double mult = (p.intValue() - 1.0D) / 2.0D / p.intValue() - 0.5D / p.intValue();
				double add = 0.5D / p.intValue();
				double cut_percentage = 0.5D;
				// With cut_percentage 0.5, mult = 0.99 and add = 0.005, so a Morris value of 0
				// becomes 0.005 and 1 becomes 0.995, keeping the inverse CDF away from the extreme
				// ends.
				mult = 1.0D - cut_percentage / 100.0D * 2.0D;
				add = cut_percentage / 100.0D;
				for (int i = 0; i < data.length; i++)
					for (int j = 0; j < data[0].length; j++)
						data[i][j] = (data[i][j] * mult + add);
				transformData(data, analysisParameters);
			}
			else
			{
				// Row i again lines up with analysisParameters.get(i), so the matrix needs at
				// least that many rows.
				for (int i = 0; i < data.length; i++)
				{
					InventoryReference inv = analysisParameters.get(i);
					EcolegoParameter par = (EcolegoParameter)inv.getInventory();
					wrapper.setObject(par);
					Double min = PropertyHelper.getMinValue(par, wrapper.wrap(inv.getIndices()));
					Double max = PropertyHelper.getMaxValue(par, wrapper.wrap(inv.getIndices()));
					// Example: minimum 2, maximum 10 and a grid value 0.25 give 2 + 8 * 0.25 = 4.
					for (int j = 0; j < data[0].length; j++)
						data[i][j] = (min.doubleValue() + (max.doubleValue() - min.doubleValue()) * data[i][j]);
				}
			}
			info.setR(r);
			info.setK(k);
			info.setP(p);
			info.setSeed(seed);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.LOCAL.getKey()))
		{
			// Nominal values are each parameter's own value at its wrapped indices, stored in
			// analysisParameters order, and Local is built from them and the percentage.
			double[] nominal = new double[analysisParameters.size()];
			for (InventoryReference inv:analysisParameters)
			{
				EcolegoParameter par = (EcolegoParameter)inv.getInventory();
				wrapper.setObject(par);
				nominal[analysisParameters.indexOf(inv)] = PropertyHelper.getValue(par, wrapper.wrap(inv.getIndices()
						)).doubleValue();
			}
			Double percentage = settings.getDouble(AnalysisMethodParameterInfo.LOCAL_METHOD_PERCENTAGE.getKey());
			Local local = new Local(nominal, percentage.doubleValue());
			data = local.getSample();
			info.setP(nominal.length);
			info.setPercentage(percentage);
		}
		else if (method.getKey().equals(AnalysisMethodInfo.GARTEN.getKey()))
		{
			// Garten receives each parameter's nominal, minimum and maximum, all in
			// analysisParameters order.
			double[] nominal = new double[analysisParameters.size()];
			double[] min = new double[analysisParameters.size()];
			double[] max = new double[analysisParameters.size()];
			for (InventoryReference inv:analysisParameters)
			{
				EcolegoParameter par = (EcolegoParameter)inv.getInventory();
				wrapper.setObject(par);
				nominal[analysisParameters.indexOf(inv)] = PropertyHelper.getValue(par, wrapper.wrap(inv.getIndices()
						)).doubleValue();
				min[analysisParameters.indexOf(inv)] = PropertyHelper.getMinValue(par, wrapper.wrap(inv.getIndices()
						)).doubleValue();
				max[analysisParameters.indexOf(inv)] = PropertyHelper.getMaxValue(par, wrapper.wrap(inv.getIndices()
						)).doubleValue();
			}
			Garten garten = new Garten(nominal, min, max);
			data = garten.getSample();
			info.setP(nominal.length);
		}
		// Matrix rows are attached to their references, then addProbabilisticSamples fills every
		// other entry: linked entries from the result model, replacing any row already stored for
		// them, and unselected ones with their fixed value.
		if (!method.getKey().equals(AnalysisMethodInfo.RANDOM.getKey()))
		{
			for (int k = 0; k < analysisParameters.size(); k++)
				values.put(analysisParameters.get(k), data[k]);
			addProbabilisticSamples(project, values);
		}
		// Evaluations come from the analysis settings, while the number of stored samples is
		// totalSampleSize from the context.
		info.setEvaluations(settings.getNumberOfSimulations());
		storeProbabilisticParameterValues(project, values);
	}

	/**
	 * Each row is replaced in place, so row i must line up with analysisParameters.get(i). The row
	 * is adjusted against the CDF values at the distribution's truncation bounds (cmin, which keeps
	 * a discrete lower bound's own mass) and then mapped through the inverse CDF.
	 */
	private void transformData(double[][] data, List<InventoryReference> analysisParameters)
	{
		for (int i = 0; i < analysisParameters.size(); i++)
		{
			InventoryReference inv = analysisParameters.get(i);
			EcolegoParameter p = (EcolegoParameter)inv.getInventory();
			wrapper.setObject(p);
			PDF pdf = PropertyHelper.getPDF((EcolegoParameter)inv.getInventory(), wrapper.wrap(inv.getIndices()));
			IDistribution dist = pdf.getDistribution();
			data[i] = dist.inv(SampUtil.transformSampleForCutoff(data[i],
					dist.cmin(), dist.cdf(dist.getTrMax())));
		}
	}

	/**
	 * Writes an iteration output numbered 1 to totalSampleSize, then for each processing block
	 * builds one flat array per sample, copies each reference's value for sample s into position
	 * pos, and flags positions that belong to selected parameters as probabilistic.
	 */
	private void storeProbabilisticParameterValues(EcolegoProject project, Map<InventoryReference, double[]> values)
			throws Exception
	{
		SimulationContext context = project.getSimulationModel().getCurrentContext();
		OutputInfo info = new OutputInfo(GUID.create(), "iteration", ESimulationStage.PARAMETER_PROCESSING, false);
		context.putInfo(info);
		for (int i = 0; i < totalSampleSize; i++)
			context.putData(info.getId(), i, i + 1.0D);
		for (EcolegoParameter p:project.getSimulationModel().getPreconditions().getParameterProcessingBlocks())
		{
			checkAborted();
			wrapper.setObject(p);
			info = SimulationUtil.createOutputInfo(context, ESimulationStage.PARAMETER_PROCESSING, p);
			context.putInfo(info);
			MultiDimensionalDoubleArray[] data = new MultiDimensionalDoubleArray[totalSampleSize];
			for (int s = 0; s < totalSampleSize; s++)
				data[s] = new MultiDimensionalDoubleArray(info.getSizes());
			int pos = 0;
			Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true);
			while (i.hasNext())
			{
				// The lookup builds a new reference from raw indices, the same way the map keys
				// were built by the sample generators.
				InventoryReference ref = new InventoryReference(p, i.next());
				double[] dataForRef = values.get(ref);
				// Blocks are not filtered here, so references with no array or a null one leave
				// 0.0 at that position in every sample; any stored array must hold at least
				// totalSampleSize values.
				if (dataForRef != null)
					for (int s = 0; s < totalSampleSize; s++)
						data[s].getArray()[pos] = dataForRef[s];
				info.setProbabilistic(pos, isSelectedParameter(ref));
				pos++;
			}
			for (int s = 0; s < totalSampleSize; s++)
				context.putData(p.getId(), 0, s, data[s]);
		}
	}

	/**
	 * Fills the map for sensitivity runs: every linked entry gets the result model's probabilistic
	 * values repeated to totalSampleSize, replacing any existing array, and every unselected
	 * unlinked entry gets its fixed value in all samples, while selected unlinked entries keep
	 * what the analysis method produced.
	 */
	public void addProbabilisticSamples(EcolegoProject project, Map<InventoryReference, double[]> valueMap)
			throws RepositoryException
	{
		for (EcolegoParameter p:project.getSimulationModel().getPreconditions().getParameterProcessingBlocks())
		{
			wrapper.setObject(p);
			Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true);
			while (i.hasNext())
			{
				Object[] indices = i.next();
				// Map keys use the raw indices, while property and result lookups use the wrapped
				// ones.
				Object[] wrappedIndices = wrapper.wrap(indices);
				InventoryReference ref = new InventoryReference(p, indices);
				if (Boolean.TRUE.equals(PropertyHelper.isLinked(p, wrappedIndices)))
				{
					double[] linkedValues = project.getSimulationModel().getResultModel()
							.getLinkedProbabilisticValues(p, wrappedIndices);
					valueMap.put(ref, fill(linkedValues, totalSampleSize));
				}
				else if (!isSelectedParameter(ref))
					valueMap.put(ref, fill(PropertyHelper.getValue(p, wrappedIndices).doubleValue(), totalSampleSize));
			}
		}
	}

	/**
	 * Chooses the array for a single reference. Selected and linked to a probabilistic result
	 * repeats those linked values; unselected and linked to a non-probabilistic result repeats the
	 * linked values; unlinked and selected is sampled from its resolved distribution; unlinked and
	 * unselected repeats its fixed value. A linked entry whose selection does not match the link
	 * kind returns null.
	 */
	private double[] generateInventorySamples(EcolegoProject project, EntryToDistributionResolver resolver,
			ESamplingType sampling, InventoryReference ref) throws RepositoryException
	{
		Object[] indices = ref.getIndices();
		EcolegoParameter p = (EcolegoParameter)ref.getInventory();
		Object[] wrappedIndices = wrapper.wrap(indices);
		double[] inventoryValues = null;
		if (Boolean.TRUE.equals(PropertyHelper.isLinked(p, wrappedIndices)))
		{
			ResultLink link = PropertyHelper.getLink(p, wrappedIndices);
			OutputReference resolvedLinkRef = project.getSimulationModel()
					.getResultModel().resolve(link.getOutputReference(), wrappedIndices);
			boolean isProbLink = project.getSimulationModel().getResultModel().isProbabilistic(resolvedLinkRef);
			if (isSelectedParameter(ref) && isProbLink)
			{
				double[] linkedValues = project.getSimulationModel().getResultModel()
						.getLinkedProbabilisticValues(p, wrappedIndices);
				inventoryValues = fill(linkedValues, totalSampleSize);
			}
			else if (!isSelectedParameter(ref) && !isProbLink)
			{
				double[] linkedValues = project.getSimulationModel()
						.getResultModel().getLinkedValues(p, wrappedIndices);
				inventoryValues = fill(linkedValues, totalSampleSize);
			}
		}
		else if (isSelectedParameter(ref))
		{
			PDF pdf = PropertyHelper.getPDF(p, wrappedIndices);
			resolver.setIndices(wrappedIndices);
			// The stored distribution is passed through the resolver, set to these indices, before
			// totalSampleSize values are drawn.
			IDistribution d = resolver.resolve(pdf.getDistribution());
			inventoryValues = generateDistributionValues(d, sampling, totalSampleSize);
		}
		else
		{
			Double value = PropertyHelper.getValue(p, wrappedIndices);
			inventoryValues = fill(value.doubleValue(), totalSampleSize);
		}
		return inventoryValues;
	}

	/**
	 * Only enabled blocks that are not connected inputs are visited, and only references without a
	 * non-null array in the map are generated, so correlated samples already present are kept.
	 */
	private void generateUncorrelatedSamples(EcolegoProject project, ESamplingType sampling, Map<InventoryReference, double[]> values)
			throws Exception
	{
		EntryToDistributionResolver resolver = new EntryToDistributionResolver();
		for (EcolegoParameter p:project.getSimulationModel().getPreconditions().getParameterProcessingBlocks())
		{
			// The resolver is pointed at each block before its references are sampled, and the
			// wrapper set below must be in place before generateInventorySamples wraps indices.
			resolver.setEdo(p);
			checkAborted();
			if (p.isImplicitlyEnabled() && !project.getDataModel().getFinder().isConnectedInput(p))
			{
				wrapper.setObject(p);
				Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true);
				while (i.hasNext())
				{
					Object[] indices = i.next();
					InventoryReference ref = new InventoryReference(p, indices);
					double[] v = values.get(ref);
					if (v == null)
					{
						double[] parameterValues = generateInventorySamples(project, resolver, sampling, ref);
						values.put(ref, parameterValues);
					}
				}
			}
		}
	}

	/**
	 * Draws samples for the parameters in the purged correlation matrix, calls rankCorr on the
	 * rows with the matrix, then stores row i under the matrix's parameter i. An empty matrix does
	 * nothing, and one that is not positive definite stops the run with a SimulationException.
	 */
	private void generateCorrelatedSamples(EcolegoProject project, ESamplingType sampling, Map<InventoryReference, double[]> values)
			throws Exception
	{
		EntryToDistributionResolver resolver = new EntryToDistributionResolver();

		ParameterCorrelationMatrix correlations = probSettings.getCorrelationMatrix().getPurgedMatrix();

		int numberOfCorrelations = correlations.getSize();
		if (numberOfCorrelations > 0)
		{
			if (!correlations.isPositiveDefinite())
				throw new SimulationException(EcolegoMessages.getString("ParameterProcessor.NotPositiveDefiniteErrorMessage"));
			double[][] samples = new double[numberOfCorrelations][totalSampleSize];
			for (int i = 0; i < numberOfCorrelations; i++)
			{
				checkAborted();
				InventoryReference ref = correlations.getParameter(i);
				EcolegoParameter p = (EcolegoParameter)ref.getInventory();
				wrapper.setObject(p);
				// Linked parameters are not drawn here; their row is set to null and stored as
				// null, so generateUncorrelatedSamples later fills them from the link.
				if (!Boolean.TRUE.equals(PropertyHelper.isLinked(p, wrapper.wrap(ref.getIndices()))))
				{
					PDF pdf = PropertyHelper.getPDF((EcolegoParameter)ref.getInventory(),
							wrapper.wrap(ref.getIndices()));

					IDistribution d = resolver.resolve(ref, pdf.getDistribution());
					samples[i] = generateDistributionValues(d, sampling, totalSampleSize);
				}
				else
					samples[i] = null;
			}
			SampUtil.rankCorr(correlations.toArray(), samples);
			for (int i = 0; i < numberOfCorrelations; i++)
			{
				checkAborted();
				double[] samplesForOneInventoryReference = samples[i];
				InventoryReference ref = correlations.getParameter(i);
				values.put(ref, samplesForOneInventoryReference);
			}
		}
	}
}

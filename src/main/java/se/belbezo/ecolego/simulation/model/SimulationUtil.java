/*
 * Static helpers that simulation code calls to read and write run settings and preferences, build
 * the time grids a run uses, describe and address outputs, and copy results back into the model.
 * Settings are picked per scenario: getScenario finds the current context's scenario, and the
 * getters below return that scenario's settings or fall back to the data model's own. The
 * time-grid methods all measure from getStartTime and getEndTime, which switch to a zero-based
 * span when date mode is on. Output references are checked against OutputInfo dimensions and index
 * lists, and wildcards are expanded into concrete index combinations. Flags are stored either in
 * the project's SimulationSettings or in the application-wide preference store behind Resources.
 */
package se.belbezo.ecolego.simulation.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.simulation.server.javaserver.JavaSimulator;
import se.belbezo.ecolego.simulation.server.javaserver.StateInfo;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.ode.IVariableStepSolver;

public class SimulationUtil {

	private static boolean simplifyLambda;
	
	/**
	 * Boolean.TRUE.equals makes a setting that is missing or null read as false. The next three
	 * getters follow the same rule.
	 */
	public static boolean isHaltAtError(EcolegoProject project) {
		return Boolean.TRUE.equals(project.
				getDataModel().getSimulationSettings().
						getSetting(SimulationSettings.SETTING_HALT_AT_ERROR));
	}

	public static boolean isCreateOutputStats(EcolegoProject project) {
		return Boolean.TRUE.equals(project.
				getDataModel().getSimulationSettings().
						getSetting(SimulationSettings.SETTING_OUTPUT_STATS));
	}
	
	public static boolean isCheckNaN(EcolegoProject project) {
		return Boolean.TRUE.equals(project.
				getDataModel().getSimulationSettings().
						getSetting(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN));
	}
	
	public static boolean isDisplayStats(EcolegoProject project) {
		return Boolean.TRUE.equals(project.
				getDataModel().getSimulationSettings().
						getSetting(SimulationSettings.SETTING_DISPLAY_STATS));
	}

	/**
	 * Writes the flag into the data model's own SimulationSettings, not into a scenario's. A
	 * scenario with its own settings therefore does not see this value.
	 */
	public static void setHaltAtError(EcolegoProject project, boolean b) {
		project.
		getDataModel().getSimulationSettings().
				putSetting(SimulationSettings.SETTING_HALT_AT_ERROR, b);
	}

	public static void setCreateOutputStats(EcolegoProject project, boolean b) {
		project.
		getDataModel().getSimulationSettings().
				putSetting(SimulationSettings.SETTING_OUTPUT_STATS, b);
	}
	
	public static void setCheckNaN(EcolegoProject project, boolean b) {
		project.
		getDataModel().getSimulationSettings().
				putSetting(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN, b);
	}
	
	public static void setDisplayStats(EcolegoProject project, boolean b) {
		project.
		getDataModel().getSimulationSettings().
				putSetting(SimulationSettings.SETTING_DISPLAY_STATS, b);
	}

	/**
	 * These preferences go through Resources and apply to the whole application, not to one
	 * project.
	 */
	public static boolean isVerbose() {
		return Resources.getBooleanPreference("simulation.verbose");
	}

	public static void setVerbose(boolean debug) {
		Resources.putBooleanPreference("simulation.verbose", debug);
	}

	public static boolean isFriendlyNames() {
		return Resources.getBooleanPreference("simulation.friendly-names");
	}

	public static void setFriendlyNames(boolean debug) {
		Resources.putBooleanPreference("simulation.friendly-names", debug);
	}
	
	public static boolean isMinimizeMemoryConsumption() {
		return Resources.getBooleanPreference("simulation.minimize-memory-consumption");
	}

	public static void setMinimizeMemoryConsumption(boolean debug) {
		Resources.putBooleanPreference("simulation.minimize-memory-consumption", debug);
	}

	/**
	 * Reverses convertToWorkspaceId, so "a.b" becomes "a__b" and then "a.b" again. An id that
	 * already contained "__" before conversion comes back with a dot in its place.
	 */
	public static final String convertToModelId(String workspaceId) {
		return workspaceId.replace("__", ".");
	}
	
	public static String convertToWorkspaceId(String modelId) {
		return modelId.replace(".", "__");
	}
	
	public static List<String> convertToWorkspaceId(List<String> ids) {
		List<String> workspaceIds = new ArrayList<String>(ids.size());
		for (String id : ids) {
			workspaceIds.add(convertToWorkspaceId(id));
		}
		return workspaceIds;
	}

	public static List<OutputReference> getOutputReferenceSet(SimulationModel model, 
			OutputReference... refs) {
		// A null varargs array is treated as an empty list. A single null element is kept as a
		// null reference.
		return getOutputReferenceSet(model, refs != null ? Arrays.asList(refs) : Collections.<OutputReference> emptyList());
	}
	
	public static List<OutputReference> getOutputReferenceSet(SimulationModel model, 
			List<OutputReference> refs) {
		return getOutputReferenceSet(model.getResultModel(), refs);
	}

	/**
	 * Resolves each reference against the result model. Duplicates are dropped and first-seen
	 * order is kept because of the LinkedHashSet, and a null reference is kept once. A reference
	 * whose context or output is unknown is dropped without notice. A reference with wildcards is
	 * replaced by one reference per matching index combination.
	 */
	public static List<OutputReference> getOutputReferenceSet(ResultModel resultModel, 
			List<OutputReference> refs) {
		Set<OutputReference> set = new LinkedHashSet<OutputReference>();
		for (OutputReference ref : refs) {
			if (ref == null) {
				set.add(null);
			} else {
				ContextReference contextGUID = ref.getContextId();
				SimulationContext ctx = resultModel.getContext(contextGUID);
				if (ctx != null) {
					OutputInfo info = ctx.getOutputInfo(ref.getOutputId());
					if (info != null) {
						if (!containsWildcards(ref, info)) {
							set.add(ref);
						}
						else {
							// Expand wildcards into one reference per index combination
							List<String>[] indexLists = new List[info.getDimension()];
							String[] indices = ref.getIndices() != null ? ref
									.getIndices() : ArrayUtil.EMPTY_STRING_ARRAY;
							for (int i = 0; i < info.getDimension(); i++) {
								if (i < indices.length && indices[i] != null
										&& !"*".equals(indices[i])) {
									indexLists[i] = Arrays.asList(indices[i]);
								} else {
									indexLists[i] = info.getIndexNames(i);
								}
							}
							Iterator<String[]> i = new OutputInfo.IndexIterator(indexLists);
							while (i.hasNext()) {
								indices = i.next();
								set.add(OutputReference.create(contextGUID, ref.getOutputId(),
										indices));
							}
						}
					}
				}
			}
		}
		return new ArrayList<OutputReference>(set);
	}

	/**
	 * A reference counts as having wildcards when its index count differs from the output's
	 * dimension, whether it has fewer or more, or when any position is a wildcard.
	 */
	public static boolean containsWildcards(OutputReference ref, OutputInfo info) {
		int dim = info.getDimension();  
		int n = ref.getNumberOfIndices();
		if (n != dim) {
			return true;
		} else {
			for (int i = 0; i < n; i++) {
				if (ref.isWildcard(i)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns -1 for a scalar output or when every position is given. Missing trailing positions
	 * count as wildcards. For dimension 3: ["a","*"] gives 1, ["a","b"] gives 2, and ["a","b","c"]
	 * gives -1.
	 */
	public static int getFirstWildcardPosition(OutputReference ref, OutputInfo info) {
		if (info.getDimension() > 0) {
			String[] indices = ref.getIndices();
			// If no indices are set then all are wildcards and 
			// we should return 0 as the first position.
			if (indices == null) {
				return 0;
			}
			else {
				for (int i = 0; i < indices.length; i++) {
					String index = indices[i];
					if (index == null || "*".equals(index)) {
						return i;
					}
				}
				if (indices.length < info.getDimension()) {
					return indices.length;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns -1 for a scalar output and 0 when the reference has more indices than the output has
	 * dimensions. Otherwise it counts null or "*" entries plus the missing trailing positions. For
	 * dimension 3 with [null,"b"], that is 1 + (3 - 2) = 2.
	 */
	public static int getNumberOfWildcards(OutputReference ref, OutputInfo info) {
		if (info.getDimension() > 0) {
			String[] indices = ref.getIndices();
			// If no indices are set then all are wildcards and 
			// their number equals the dimension.
			if (indices == null) {
				return info.getDimension();
			}
			else if (indices.length > info.getDimension()) {
				return 0;
			}
			else {
				int n = 0;
				for (int i = 0; i < indices.length; i++) {
					String index = indices[i];
					if (index == null || "*".equals(index)) {
						n++;
					}
				}
				n += info.getDimension() - indices.length;
				return n;
			}
		}
		return -1;
	}

	/**
	 * Lists explicit wildcards first and then the missing trailing positions, so for dimension 3
	 * with [null,"b"] the result is [0,2]. When getNumberOfWildcards returns 0 or -1, Math.max
	 * gives an empty array and the loops are skipped.
	 */
	public static int[] getWildcardPositions(OutputReference ref, OutputInfo info) {
		int n = getNumberOfWildcards(ref, info);
		int[] positions = new int[Math.max(n, 0)];
		if (n > 0) {
			String[] indices = ref.getIndices() != null ? ref.getIndices() : ArrayUtil.EMPTY_STRING_ARRAY;
			int p = 0;
			for (int i = 0; i < indices.length; i++) {
				String index = indices[i];
				if (index == null || "*".equals(index)) {
					positions[p] = i;
					p++;
				}
			}
			for (int i = indices.length; i < info.getDimension(); i++) {
				positions[p] = i;
				p++;
			}
		}
		return positions;
	}

	/**
	 * In date mode the simulation clock starts at 0, and getEndTime returns the date span in the
	 * time unit. Otherwise the numeric start time setting is used as is.
	 */
	public static double getStartTime(SimulationSettings settings) {
		if (settings.getSetting(SimulationSettings.SETTING_USE_DATE)) {
			return 0.0;
		} else { 
			return settings.getStartTime();
		}
	}
	
	public static double getEndTime(SimulationSettings settings) {
		if (settings.getSetting(SimulationSettings.SETTING_USE_DATE)) {
			Date startDate = settings.getSetting(SimulationSettings.SETTING_START_DATE);
			Date endDate = settings.getSetting(SimulationSettings.SETTING_END_DATE);
			IUnit timeUnit = settings.getTimeUnit();
			// The span is measured in milliseconds between the two dates. It is then divided as a
			// long, so any sub-second part is dropped before conversion. For example, 90,500 ms
			// gives 90 seconds, which is 1.5 when the unit is minutes.
			long totalTimeInMillis = endDate.getTime() - startDate.getTime();
			double totalTimeInSeconds = totalTimeInMillis / 1000;
			return UnitFactory.convertFromStandard(totalTimeInSeconds, timeUnit);
		} else { 
			return settings.getEndTime();
		}
	}

	/**
	 * Only acts in date mode. Each value is treated as epoch seconds and is shifted by the start
	 * date's epoch seconds, then converted to the time unit. The list is changed in place and the
	 * same list is returned.
	 */
	static public List<Double> convertTimePoints(SimulationSettings settings, List<Double> timeSeries) {
		if (settings.getSetting(SimulationSettings.SETTING_USE_DATE)) {
			IUnit timeUnit = settings.getTimeUnit();
			Date startDate = settings.getSetting(SimulationSettings.SETTING_START_DATE);
			long startTimeInSeconds = startDate.getTime() / 1000;
			for (int i = 0; i < timeSeries.size(); i++) {
				double timeInSeconds = timeSeries.get(i) - startTimeInSeconds;
				timeSeries.set(i, UnitFactory.convertFromStandard(timeInSeconds, timeUnit));
			}
		}
		return timeSeries;
	}

	/**
	 * A solver is needed only when the block model holds at least one compartment.
	 */
	public static boolean requiresSolver(EcolegoProject project) {
		return DataObjectFinder.getCompartments(project.getDataModel().getBlockModel()).size() > 0;
	}

	/**
	 * Asks the solver configured for the current server type whether it uses a variable time step.
	 */
	public static boolean isVariableStepSize(SimulationSettings settings) {
		if (getServerType() != null) {
			return settings.getSolver(getServerType()).getSolverType() == SolverSettingPage.ESolverType.VARIABLE_TIMESTEP;
		} else {
			return false;
		}
	}

	public static EServerType getServerType() {
		return EServerType.INTERNAL;
	}

	/**
	 * Unless output-only mode applies, the grid holds t0, tf and the time points of every
	 * implicitly enabled lookup table. The TreeSet sorts these and drops duplicates. The user's
	 * output time series are added on top in add-only or add-both mode. The combined list is then
	 * generated over [t0, tf].
	 */
	public static double[] setUpTimeSeries(EcolegoProject project) {
		SimulationSettings settings = getSimulationSettings(project);
		DataModel dataModel = project.getDataModel();
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		Scenario scenario = getScenario(project);
		TimeSeriesList timePoints = new TimeSeriesList();
		if (!isOutputOptionOnly(settings)) {
			Set<Double> points = new TreeSet<Double>();
			points.add(t0);
			points.add(tf);
			List<LookupTable> tables = dataModel.getFinder().getByType(LookupTable.class);
			for (LookupTable table : tables) {
				if (table.isImplicitlyEnabled()) {
					points.addAll(DomainUtil.getLookupTableTimePoints(table, true, scenario));
				}
			}
			timePoints.add(new CustomTimeSeries(points.toArray(new Double[points.size()])));
		}
		if (settings.isOutputOptionAddOnly() || settings.isOutputOptionAddBoth()) {
			timePoints.addAll(settings.getTimeSeriesList());
		}
		return CollectionUtil.toArray(timePoints.generateValues(t0, tf, false));
	}

	/**
	 * Several simulations or the add-none option give just the discrete time points. Otherwise
	 * those points are merged into the user's output times, skipping values already present, and
	 * the result is sorted.
	 */
	public static double[] setUpFixedSolverTimePoints(SimulationSettings settings) {
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		List<Double> discreteValues = settings.getDiscreteTimePoints().generateValues(t0, tf, false);
		SimulationContext context = EcolegoProject.getProject(settings).getSimulationModel().getCurrentContext();
		double[] values = null;
		if (context.getNumberOfSimulations() > 1 || settings.isOutputOptionAddNone()) {
			values = CollectionUtil.toArray(discreteValues);
		} else {
			List<Double> timeValues = settings.getTimeSeriesList().generateValues(t0, tf);
			List<Double> allValues = new ArrayList<Double>(timeValues);
			for (int i = 0; i < discreteValues.size(); i++) {
				Double t = discreteValues.get(i);
				if (!allValues.contains(t)) {
					allValues.add(t);
				}
			}
			Collections.sort(allValues);
			values = CollectionUtil.toArray(allValues);
		}
        // Falls back to the two end points so the solver always has an interval to step over.
        if (values == null || values.length == 0) {
            values = new double[] {t0, tf};
        }
		return values;
	}
	
	public static int getNumberOfTimepoints(SimulationSettings settings) {
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		return settings.getTimeSeriesList().getSize(t0, tf);
	}

	/**
	 * Guarantees at least one point, tf, when the user's series yields nothing in range.
	 */
	public static List<Double> setUpTSpan(SimulationSettings settings) {
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		List<Double> timeValues = settings.getTimeSeriesList().generateValues(t0, tf, true);
		if (timeValues.size() == 0) {
			timeValues.add(tf);
		}
		return timeValues;
	}
	
	/**
	 * Starts from the discrete time points. When enabled, it adds each lookup table's time points
	 * that fall in [t0, tf]. The HashSet drops duplicates and the final sort restores time order.
	 */
	public static List<Double> setUpDiscreteTimePoints(EcolegoProject project) {
		SimulationSettings settings = getSimulationSettings(project);
		Scenario scenario = getScenario(project);
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		List<Double> timeValues = settings.getDiscreteTimePoints().generateValues(t0, tf, false);
		Set<Double> set = new HashSet<Double>(timeValues);
		if (settings.getSetting(SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS)) {
			for (IBlock block : project.getDataModel().getBlockModel()) {
				if (block instanceof LookupTable) {
					LookupTable table = (LookupTable)block;
					List<Double> timeSeries = new ArrayList<Double>(DomainUtil.
							getLookupTableTimePoints(table, true, scenario));
					// A cyclic table is repeated with period = last - first. For times 0, 5, 10
					// with t0 = 0 and tf = 25, the period is 10 and ceil(25/10) = 3 periods give
					// 0, 5, 10, 15, 20, 25. The value 30 falls outside the range, and the repeated
					// 10 and 20 merge in the set.
					if (table.isCyclic() && timeSeries.size() > 1) {
						double period = timeSeries.get(timeSeries.size() - 1) - timeSeries.get(0);
						int noPeriods = (int)Math.ceil((tf - t0) / period);
						for (int p = 0; p < noPeriods; p++) {
							for (int t = 0; t < timeSeries.size(); t++) {
								double time = period * p + timeSeries.get(t);
								if (time >= t0 && time <= tf) {
									set.add(time);
								}
							}
						}
					} else {
						for (int t = 0; t < timeSeries.size(); t++) {
							double time = timeSeries.get(t);
							if (time >= t0 && time <= tf) {
								set.add(time);
							}
						}
					}
				}
			}
		}
		List<Double> asList = new ArrayList<Double>(set);
		Collections.sort(asList);
		return asList;
	}
	
	/**
	 * Each matrix row is an interval, with its start at [i][0] and its end at [i][1]. Only the
	 * last row stores its end point, because each other end is the next row's start. With rows
	 * [0,1], [1,2], [2,3], the default flags store 0, 1, 2 and 3 once each.
	 */
	public static boolean[][] setUpVariableSolverStoreFlags(EcolegoProject project, 
			double[][] variableSolverTimePointMatrix) {
		SimulationSettings settings = getSimulationSettings(project);
		double t0 = getStartTime(settings);
		double tf = getEndTime(settings);
		boolean[][] storeFlags = new boolean[variableSolverTimePointMatrix.length][2];
		// In add-only mode a point is stored only if it appears exactly, by Double equality, in
		// the user's output time series.
		if (settings.isOutputOptionAddOnly()) {
			List<Double> timeValues = settings.getTimeSeriesList().generateValues(t0, tf, false);
			for (int i = 0; i < storeFlags.length - 1; i++) {
				storeFlags[i][0] = timeValues.contains(variableSolverTimePointMatrix[i][0]);
				storeFlags[i][1] = false;
			}
			int end = storeFlags.length - 1;
			storeFlags[end][0] = timeValues.contains(variableSolverTimePointMatrix[end][0]);
			storeFlags[end][1] = timeValues.contains(variableSolverTimePointMatrix[end][1]);
		} else {
			for (int i = 0; i < storeFlags.length - 1; i++) {
				storeFlags[i][0] = true;
				storeFlags[i][1] = false;
			}
			storeFlags[storeFlags.length - 1][0] = true;
			storeFlags[storeFlags.length - 1][1] = true;
		}
		return storeFlags;
	}

	/**
	 * A setting that was never set reads as false.
	 */
	public static boolean isSaturationEnabled(SimulationSettings settings) {
		Boolean b = settings.getSetting(SolverSettingInfo.SATURATION_ENABLED);
		if (b == null) {
			return false;
		}
		return b;
	}
	
	public static OutputInfo createOutputInfo(SimulationContext ctx, ESimulationStage type, EntryDataObject<?> p) {
		return createOutputInfo(ctx, type, p, false);
	}

	/**
	 * The stage decides time dependence. Index lists come from the context so that outputs share
	 * them, and units are filled in per entry. When probabilistic is true, every index of the
	 * output is marked probabilistic.
	 */
	public static OutputInfo createOutputInfo(SimulationContext ctx, ESimulationStage type, EntryDataObject<?> p, boolean probabilistic) {
		boolean timeDependent = isTimeDependent(type);
		OutputIndexList[] indexLists = getIndexLists(ctx, p);
		OutputInfo info = new OutputInfo(GUID.create(), p.getId(), type, timeDependent, indexLists);
		addUnits(info, p);
		if (probabilistic) {
			info.setAllProbabilistic(true);
		}
		info.setBlockType(DataObjectFactory.getTypeName(p.getClass()));
		info.setFullName(p.getFullName());
		return info;
	}
	
	/**
	 * A subsystem output has no stage, index lists or units. It only carries its type name, full
	 * name and the subsystem flag.
	 */
	public static OutputInfo createOutputInfo(ISubSystem subSystem) {
		OutputInfo info = new OutputInfo(GUID.create(), subSystem.getId());
		info.setBlockType(DataObjectFactory.getTypeName(subSystem.getClass()));
		info.setFullName(subSystem.getFullName());
		info.setSubSystem(true);
		return info;
	}

	/**
	 * The array size comes from getDimensionForScenario, while c advances only for index lists
	 * that are not of the scenario type. An index list already registered in the context under the
	 * same name is reused. Otherwise it is added with the ids of its enabled indices.
	 */
	private static OutputIndexList[] getIndexLists(SimulationContext ctx, EntryDataObject<?> p) {
		OutputIndexList[] lists = new OutputIndexList[p.getDimensionForScenario()];
		int c = 0;
		for (int i = 0; i < p.getDimension(); i++) {
			EcolegoIndexList list = p.getIndexList(i);
			// Scenario index lists are not part of the output dimensions
			if (list.getType() != EcolegoIndexList.PredefinedType.SCENARIOS) {
				lists[c] = ctx.getIndexList(list.getName());
				if(lists[c] == null) {
					lists[c] = ctx.addIndexList(list.getName(), DomainUtil.getIds(list.getEnabled()));
				}
				c++;
			}
		}
		return lists;
	}

	/**
	 * pos follows the iteration order of DomainUtil.iterateIndices, so each unit goes into
	 * OutputInfo at the flat position of its index combination.
	 */
	private static void addUnits(OutputInfo info, EntryDataObject<?> p) {
		Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true, true);
		int pos = 0;
		if (p instanceof Transfer) {
			Transfer t = (Transfer)p;
			while (i.hasNext()) {
				Object[] indices = i.next();
				IUnit unit;
				// A transfer multiplied with its donor takes the transfer unit derived from the
				// data model for those indices. A transfer with a transfer event uses the
				// discrete-transfer unit instead. Other transfers use their own unit.
				if (Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(t, indices))) {
					DataModel dataModel = DataModel.getDataModel(p);
					if (PropertyHelper.getTransferEvent(t, indices) != null) {
						unit = DomainUtil.getDiscreteTransferUnit(dataModel, indices);						
					}
					else {
						unit = DomainUtil.getTransferUnit(dataModel, indices);
					}
				} else {
					unit = DomainUtil.getUnit(t, indices);
				}
				info.setUnitAt(pos, unit);
				pos++;
			}
		}
		else {
			while (i.hasNext()) {
				Object[] indices = i.next();
				IUnit unit = DomainUtil.getUnit(p, indices);
				info.setUnitAt(pos, unit);
				pos++;
			}
		}
	}

	/**
	 * Parameter processing and pre-processing give one value per simulation. Every other stage is
	 * recorded over time.
	 */
	public static boolean isTimeDependent(ESimulationStage type) {
		if (type == ESimulationStage.PARAMETER_PROCESSING
				|| type == ESimulationStage.PRE_PROCESSING) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A scalar output gets the unit once. Otherwise the same unit is set for each index
	 * combination the info iterates.
	 */
	public static void setUnitForAll(OutputInfo info, IUnit lastUnit) {
		if (info.getDimension() == 0) {
			info.setUnit(lastUnit);
		} else {
			for (String[] names : info) {
				info.setUnit(lastUnit, info.getIndices(names));
			}
		}
	}

	/**
	 * Search order is functions, scripts, documents and the user script directory, each only if it
	 * exists, followed by the application library directory. The library directory is always
	 * added. Without a project, the user script directory is listed without an existence check.
	 */
	public static File[] getCompilationDirs(EcolegoProject project) {
		File[] libHomes;
		if (project != null) {
			List<File> homes = new ArrayList<File>();
			if(project.getFunctionsHome().exists()) {
				homes.add(project.getFunctionsHome());
			}
			if(project.getScriptsHome().exists()) {
				homes.add(project.getScriptsHome());
			}
			if(project.getDocumentsHome().exists()) {
				homes.add(project.getDocumentsHome());
			}
			if(EcolegoWorkspacePersistence.getUserScriptDir().exists()) {
				homes.add(EcolegoWorkspacePersistence.getUserScriptDir());
			}
			homes.add(Resources.getApplicationLibDir());
			libHomes = homes.toArray(new File[homes.size()]);
		} else {
			libHomes = new File[] { EcolegoWorkspacePersistence.getUserScriptDir(), Resources.getApplicationLibDir() };
		}
		return libHomes;
	}

	/**
	 * The four batch flags are read from the data model's settings, not a scenario's, and are
	 * handed to BatchSetFactory in this order.
	 */
	public static BatchSet getBatches(EcolegoProject project) {
		SimulationSettings settings = project.
				getDataModel().getSimulationSettings();
		boolean independent = settings.
				getSetting(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY);
		boolean mergeCompartments = settings.
				getSetting(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS);
		boolean mergeMaterials = settings.
				getSetting(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS);
		boolean mergeDecayChains = settings.
				getSetting(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS);
		BatchSetFactory factory = new BatchSetFactory(project);
		return factory.createBatches(independent, mergeCompartments, mergeMaterials, mergeDecayChains);
	}

	/**
	 * The id "time" is the same one addOutputsAfterSimulation adds to the result model.
	 */
	public static OutputInfo createTimeInfo(EcolegoProject project, ESimulationStage stage) {
		IUnit timeUnit = getSimulationSettings(project).getTimeUnit();
		OutputInfo timeInfo = new OutputInfo(GUID.create(), "time", stage, true);
		timeInfo.setUnit(timeUnit);
		timeInfo.setPublished(true);
		return timeInfo;
	}

	/**
	 * References use the data object's name as the output id, one per index combination from
	 * iterateIndices.
	 */
	public static List<OutputReference> createOutputReferences(ContextReference id, EntryDataObject<?> dataObject) {
		List<OutputReference> refs = new ArrayList<OutputReference>(dataObject.getSize());
        Iterator<Object[]> i = DomainUtil.iterateIndices(dataObject, true, false, true);
        while (i.hasNext()) {
        	String[] names = StringUtil.toStringArray(i.next());
        	refs.add(OutputReference.create(id, dataObject.getName(), names));
        }
		return refs;
	}

	/**
	 * Builds one reference per index combination in the info's own iteration order, using the
	 * info's id.
	 */
	public static List<OutputReference> createOutputReferences(ContextReference id, OutputInfo info) {
		List<OutputReference> refs = new ArrayList<OutputReference>(info.getTotalSize());
        for (String[] indices : info) {
        	refs.add(OutputReference.create(id, info.getId(), indices));
        }
		return refs;
	}
	
	/**
	 * Collects the distinct non-null time points of all output constraints. They come from a
	 * HashSet, so the series is not in time order.
	 */
	public static TimeSeriesList getParameterOptimizationTimePoints(EcolegoProject project) {
		Set<Double> series = new HashSet<Double>();
		for (OutputConstraint c : project.getSimulationModel().getParameterOptimizationModel().
				getOutputConstraints()) {
			Double timePoint = c.getTimePoint();
			if (timePoint != null) {
				series.add(timePoint);
			}
		}
		CustomTimeSeries timeserie = new CustomTimeSeries();
		timeserie.setSeries(new ArrayList<Double>(series));
		TimeSeriesList outputTimes = new TimeSeriesList();
		outputTimes.add(timeserie);
		return outputTimes;
	}
	
	/**
	 * "Dense" and "Sparse" force the choice. Any other value switches to sparse above 500
	 * equations, so n = 500 stays dense and n = 501 is sparse.
	 */
	public static boolean isSparse(SimulationSettings settings, int n) {
		String sparse = settings.getSetting(SolverSettingInfo.SPARSE);
		if(sparse.contentEquals("Dense"))  {
			return false;
		}else if(sparse.contentEquals("Sparse")) {
			return true;
		}else {
			if(n > 500) {
				return true;
			}else {
				return false;
			}
		}
	}
	
	/**
	 * Validation is switched off while the values are written and is restored in finally, even if
	 * a copy throws. Each parameter-processing output is copied, at time index 0, into the
	 * parameter with the same id in the same project.
	 */
	public static void copyResultToParameters(EcolegoProject project, ContextReference contextId, int simulation) throws RepositoryException {
		boolean wasChanging = project.getDataModel().isValidationEnabled();
		project.getDataModel().setValidationEnabled(false);
		try {
			List<OutputInfo> parameterInfos = project.getSimulationModel().getContext(contextId).getOutputInfo(ESimulationStage.PARAMETER_PROCESSING);
			for (OutputInfo info : parameterInfos) {
				copyResultToParameter(project, contextId, info.getId(), project, info.getId(), 0, simulation);
			}
		} finally {
			project.getDataModel().setValidationEnabled(wasChanging);
		}
	}

	/**
	 * Returns quietly when the target id is not found, but throws when the dimensions differ. An
	 * output index name that the parameter's index list does not contain is skipped.
	 */
	public static void copyResultToParameter(EcolegoProject sourceProject, ContextReference contextId, 
			String outputId, EcolegoProject targetProject, String targetId, int timeIndex, int simulation) 
					throws RepositoryException {
		SimulationContext sourceContext = sourceProject.getSimulationModel().getContext(contextId);
		OutputInfo outputInfo = sourceContext.getOutputInfo(outputId);
		EcolegoParameter parameter = (EcolegoParameter)targetProject.getDataModel().getFinder().getById(targetId);
		if (parameter == null) {
			return;
		}
		if (parameter.getDimension() != outputInfo.getDimension()) {
			throw new IllegalArgumentException("The dimensions do not match");
		}
		switch (parameter.getDimension()) {
			case 0: {
				OutputReference ref = OutputReference.create(contextId, outputId);
				double data = sourceContext.getData(ref, timeIndex, simulation);
				addToParameter(parameter, data);
				return;
			}
			case 1: {
				String[] indices = outputInfo.getIndexNames(0).toArray();
				for (int i = 0; i < indices.length; i++) {
					OutputReference ref = OutputReference.create(contextId, outputId, indices[i]);
					double data = sourceContext.getData(ref, timeIndex, simulation);
					IIndex index = parameter.getIndexList(0).getByName(indices[i]);
					if (index != null) {
						addToParameter(parameter, data, index);
					}
				}
				return;
			}
			case 2: {
				String[] indices1 = outputInfo.getIndexNames(0).toArray();
				String[] indices2 = outputInfo.getIndexNames(1).toArray();
				for (int i = 0; i < indices1.length; i++) {
					for (int j = 0; j < indices2.length; j++) {
						OutputReference ref = OutputReference.create(contextId, outputId, indices1[i], indices2[j]);
						double data = sourceContext.getData(ref, timeIndex, simulation);
						IIndex index1 = parameter.getIndexList(0).getByName(indices1[i]);
						IIndex index2 = parameter.getIndexList(1).getByName(indices2[j]);
						if (index1 != null && index2 != null) {
							addToParameter(parameter, data, index1, index2);
						}
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Reuses the entry at these indices or creates and stores a new one before setting its value.
	 * With no indices, this targets the scalar entry.
	 */
	private static void addToParameter(EcolegoParameter parameter, double data, Object ... index) {
		ParameterEntry entry = parameter.get(index);
		if (entry == null) {
			entry = new ParameterEntry();
			parameter.put(entry, index);
		}
		entry.setValue(data);
	}
	
	/**
	 * The new table takes the output's index lists, so copyResultToLookupTable can then match its
	 * dimensions. Returns null when no entry data object has that id.
	 */
	public static LookupTable createLookupTable(EcolegoProject project, String outputId, String name) {
		EntryDataObject<?> output = (EntryDataObject<?>)project.getDataModel().
				getFinder().getEntryDataObjectById(outputId);
		if (output != null) {
			LookupTable table = project.getDataModel().getFactory().
					createLookupTable(name, null, output.getIndexLists());
			project.getDataModel().getBlockModel().add(table);
			return table;
		}
		return null;
	}

	/**
	 * The table is cleared before the dimension switch. A scalar table therefore ends up empty.
	 * Each 1-D entry pairs the context's time vector with that index's values for simulation 0.
	 */
	public static void copyResultToLookupTable(EcolegoProject sourceProject, ContextReference contextId, 
			String outputId, EcolegoProject targetProject, String targetId) 
					throws RepositoryException {
		SimulationContext sourceContext = sourceProject.getSimulationModel().getContext(contextId);
		OutputInfo outputInfo = sourceContext.getOutputInfo(outputId);
		LookupTable table = (LookupTable)targetProject.getDataModel().getFinder().getById(targetId);
		if (table == null) {
			return;
		}
		if (table.getDimension() != outputInfo.getDimension()) {
			throw new IllegalArgumentException("The dimensions do not match");
		}
		table.clear();
		double[] time = sourceContext.getTime();
		switch (table.getDimension()) {
			case 0: {
				return;
			}
			case 1: {
				String[] indices = outputInfo.getIndexNames(0).toArray();
				for (int i = 0; i < indices.length; i++) {
					OutputReference ref = OutputReference.create(contextId, outputId, indices[i]);
					double[] vectorData = sourceContext.getDataForAllTimePoints(ref, 0);
					IIndex index = table.getIndexList(0).getByName(indices[i]);
					if (index != null) {
						LookupTableEntry entry = new LookupTableEntry();
						entry.setValues(CollectionUtil.asList(time), CollectionUtil.asList(vectorData));
						table.put(entry, index);
					}
				}
				return;
			}
		}
	}

	/**
	 * Util.safeEquals lets a null context match references whose context is null.
	 */
	public static List<OutputReference> getByContext(ContextReference contextGUID, List<OutputReference> refs) {
		List<OutputReference> byGUID = new ArrayList<OutputReference>();
		for (OutputReference value : refs) {
			if (Util.safeEquals(contextGUID, value.getContextId())) {
				byGUID.add(value);
			}
		}
		return byGUID;
	}

	public static ContextReference[] getContextGUIDs(OutputReference[] timeReferences) {
		return getContextGUIDs(timeReferences, false);
	}
	
	/**
	 * The set form skips null references and drops duplicates in no set order. The array form
	 * keeps one entry per reference in the same order.
	 */
	public static ContextReference[] getContextGUIDs(OutputReference[] timeReferences, boolean asSet) {
		if (asSet) {
			Set<ContextReference> guids = new HashSet<ContextReference>();
			for (OutputReference ref : timeReferences) {
				if (ref != null) {
					guids.add(ref.getContextId());
				}
			}
			return guids.toArray(new ContextReference[guids.size()]);
		} else {
			ContextReference[] guids = new ContextReference[timeReferences.length];
			for (int i = 0; i < guids.length; i++) {
				guids[i] = timeReferences[i].getContextId();
			}
			return guids;
		}
	}

	/**
	 * @return the index names, in first-seen order, of the index list with the given name over the
	 *         outputs of the given contexts
	 */
	public static List<String> getIndexNames(ResultModel resultModel, String indexListName, Collection<ContextReference> ctxRefs) {
		// Index names from all matching lists are merged without duplicates. An output with no
		// info is skipped by the loop condition.
		Set<String> names = new LinkedHashSet<String>();
		for (ContextReference ctxRef : ctxRefs) {
			for (OutputReference ref : resultModel.getOutputReferences(ctxRef)) {
				OutputInfo info = resultModel.getOutputInfo(ref);
				for (int i = 0; info != null && i < info.getDimension(); i++) {
					if (info.getIndexNames(i).getName().equals(indexListName)) {
						names.addAll(info.getIndexNames(i));
					}
				}
			}
		}
		return new ArrayList<String>(names);
	}

	/**
	 * The list form keeps the input size. Null references are skipped without advancing i, so they
	 * leave null entries at the end of the list.
	 */
	public static Collection<ContextReference> getContextReferences(Collection<OutputReference> references, boolean asSet) {
		if (asSet) {
			Set<ContextReference> ctxRefs = new HashSet<ContextReference>();
			for (OutputReference ref : references) {
				if (ref != null) {
					ctxRefs.add(ref.getContextId());
				}
			}
			return ctxRefs;
		} else {
			ContextReference[] ctxRefs = new ContextReference[references.size()];
			int i = 0;
			for (OutputReference ref : references) {
				if (ref != null) {
					ctxRefs[i++] = ref.getContextId();
				}
			}
			return Arrays.asList(ctxRefs);
		}
	}
	
	/**
	 * Returns null for a missing context or a context without a scenario name. The settings
	 * getters below then fall back to the data model's own settings.
	 */
	public static Scenario getScenario(SimulationContext info) {
		if (info == null) {
			return null;
		}
		String name = info.getSimulationInfo().getScenario();
		if (!StringUtil.isEmpty(name)) {
			return EcolegoProject.getProject(info).
					getDataModel().getScenarioModel().getByName(name);
		} else {
			return null;
		}
	}
	
	public static Scenario getScenario(EcolegoProject project) {
		return getScenario(project.getSimulationModel().getCurrentContext());
	}
	
	public static SimulationSettings getSimulationSettings(EcolegoProject project) {
		Scenario scenario = getScenario(project);
		return getSimulationSettings(project.getDataModel(), scenario);
	}
	
	public static SimulationSettings getSimulationSettings(DataModel dataModel, Scenario scenario) {
		return scenario != null ? scenario.getSimulationSettings() : 
			dataModel.getSimulationSettings();
	}
	
	public static ProbabilisticSettings getProbabilisticSettings(EcolegoProject project) {
		Scenario scenario = getScenario(project);
		return scenario != null ? scenario.getProbabilisticSettings() : 
			project.getDataModel().getProbabilisticSettings();
	}
	
	public static SensitivityAnalysisSettings getSensitivityAnalysisSettings(EcolegoProject project) {
		Scenario scenario = getScenario(project);
		return scenario != null ? scenario.getSensitivityAnalysisSettings() : 
			project.getDataModel().getSensitivityAnalysisSettings();
	}
	
	/**
	 * Deterministic runs count as one simulation. The other two types read their count from the
	 * scenario's settings or the data model's settings. Any other type keeps the initial value of
	 * 1.
	 */
	public static int getNumberOfSimulations(Scenario scenario, EcolegoProject project) {
		int totalSampleSize = 1;
		switch (getSimulationType(scenario, project)) {
			case DETERMINISTIC: {
				totalSampleSize = 1;
				break;
			}
			case PROBABILISTIC: {
				ProbabilisticSettings probSettings = scenario != null ? scenario.getProbabilisticSettings() : 
					project.getDataModel().getProbabilisticSettings();
				totalSampleSize = probSettings.getNumberOfSimulations();
				break;
			}
			case SENSITIVITY_ANALYSIS: {
				SensitivityAnalysisSettings analSettings = scenario != null ? scenario.getSensitivityAnalysisSettings() : 
					project.getDataModel().getSensitivityAnalysisSettings();
				totalSampleSize = analSettings.getNumberOfSimulations();
				break;
			}
		}
		return totalSampleSize;
	}

	public static SimulationSettings.SimulationType getSimulationType(Scenario scenario, EcolegoProject project) {
		if (scenario == null) {
			return project.getDataModel().getSimulationSettings().getSimulationType();
		} else {
			return scenario.getSimulationSettings().getSimulationType();
		}
	}

	/**
	 * Copies tolerances, the internal server's solver, the time range, the time unit and the cache
	 * and batch switches into the run's info record.
	 */
	public static void addSimulationSettings(SimulationSettings settings, SimulationInfo info) {
		info.setAbsTol(settings.getSetting(SolverSettingInfo.ABS_ERROR_TOLERANCE));
		info.setRelTol(settings.getSetting(SolverSettingInfo.REL_ERROR_TOLERANCE));
		info.setSolver(settings.getSolver(EServerType.INTERNAL));
		info.setStartTime(settings.getSetting(SimulationSettings.SETTING_START_TIME));
		info.setEndTime(settings.getSetting(SimulationSettings.SETTING_END_TIME));
		info.setTimeUnit(settings.getSetting(SimulationSettings.SETTING_TIME_UNIT));
		info.setBatchMode(settings.getSetting(SimulationSettings.SETTING_BATCH_MODE));
		info.setCacheMode(settings.getSetting(SimulationSettings.SETTING_USE_CACHE));
		info.setInternalCacheMode(settings.getSetting(SimulationSettings.SETTING_USE_INTERNAL_CACHE));
	}

	/**
	 * For each selected output and each of its index combinations, stores the names of the
	 * analysis parameters that the walker finds it depends on. The key is the combination's
	 * reference string, so a repeated key overwrites the earlier entry. When there are no analysis
	 * parameters, the map is left untouched.
	 */
	public static void createParameterToOutputMapping(Map<String, List<String>> parameterToOutputMapping, 
			DataModel model, DataObjectFinder.DependencyWalker walker, Collection<InventoryReference> analysisParameters) {
		List<EntryDataObject<?>> selectedOutputs = model.getSimulationSettings().getOutputs();
		if (analysisParameters.size() > 0) {
	        for (EntryDataObject<?> output : selectedOutputs) {
	                ArrayList<InventoryReference> subRefs = new ArrayList<InventoryReference>();
	                Iterator<Object[]> it = DomainUtil.iterateIndices(output, true, false, true);
	                while(it.hasNext()) {
	                        InventoryReference outputRef;
	                        Object[] inds = it.next();
	                        outputRef = new InventoryReference((IEntryDataObject) output, inds);
	                        subRefs.add(outputRef);
	                }
	                
	                for (InventoryReference outputRef : subRefs) {
	                	Set<InventoryReference> requiredInputRefs = new HashSet<InventoryReference>();
	                    walker.addParameters(outputRef, requiredInputRefs, new HashSet<InventoryReference>());
						if (analysisParameters != null) {
							requiredInputRefs.retainAll(analysisParameters);
						}
	                    List<String> refNames = new ArrayList<String>();
	                    for (InventoryReference ir : requiredInputRefs) {
	                            refNames.add(ir.toString());
	                    }
	                    parameterToOutputMapping.put(outputRef.toString(), refNames);
	                }
	        }
		}
	}

	/**
	 * Only included parameters that are not connected inputs are checked, on their values at time
	 * index 0 across all simulations. A parameter is listed once per offending index combination,
	 * so a vector parameter can appear more than once. A repository failure becomes a warning in
	 * the returned log.
	 */
	public static List<ISimulationLogMessage> checkForInfiniteParameterValue(EcolegoProject project) {
		List<ISimulationLogMessage> log = new ArrayList<ISimulationLogMessage>();
		SimulationContext context = project.getSimulationModel().getCurrentContext();
		SimulationPreconditions preconditions = project.getSimulationModel().getPreconditions();
		List<String> infiniteParameters = new ArrayList<String>();
		List<String> nanParameters = new ArrayList<String>();
		try {
			DataModel dataModel = project.getDataModel();
			for (EcolegoParameter p : dataModel.getFinder().getByType(EcolegoParameter.class)) {
				if (preconditions.isIncluded(p)) {
					if (!project.getDataModel().getFinder().isConnectedInput(p)) {
						OutputInfo info = context.getOutputInfo(p.getId());
						Iterator<String[]> i = info.iterator();
						while (i.hasNext()) {
							String[] indices = i.next();
							OutputReference ref = OutputReference.create(null, info.getId(), indices);
							double[] data = context.getDataForAllSimulations(ref, 0);
							if (ArrayUtil.containsInfinite(data)) {
								infiniteParameters.add(RendererUtil.getDisplayId(p));
							}
							if (ArrayUtil.containsNaN(data)) {
								nanParameters.add(RendererUtil.getDisplayId(p));
							}
						}
					}
				}
			}
			if (infiniteParameters.size() > 0) {
				StringBuilder builder = new StringBuilder(EcolegoMessages.getString("SimulationUtil.InfiniteValuesErrorMessage"));
				builder.append(StringUtil.toString(infiniteParameters));
				log.add(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.WARNING, builder.toString()));
			}
			if (nanParameters.size() > 0) {
				StringBuilder builder = new StringBuilder(EcolegoMessages.getString("SimulationUtil.UndefinedValuesErrorMessage"));
				builder.append(StringUtil.toString(nanParameters));
				log.add(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.WARNING, builder.toString()));
			}
		} catch (RepositoryException e) {
			e.printStackTrace();
			log.add(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.WARNING, e.toString()));
		}
		return log;
	}
	
	public static void setSimplifyLambda(boolean simplifyLambda) {
		Resources.putBooleanPreference("simulation.optimized-lambda-equation", simplifyLambda);
	}
	
	public static boolean isSimplifyLambda() {
		return Resources.getBooleanPreference("simulation.optimized-lambda-equation");
	}

	public static void setMergeTransfers(boolean mergeTransfers) {
		Resources.putBooleanPreference("simulation.merge-transfers", mergeTransfers);
	}

	public static boolean isMergeTransfers() {
		return Resources.getBooleanPreference("simulation.merge-transfers");
	}

	public static void setInlineParameters(boolean mergeTransfers) {
		Resources.putBooleanPreference("simulation.inline-parameters", mergeTransfers);
	}
	public static boolean isInlineParameters() {
		return Resources.getBooleanPreference("simulation.inline-parameters");
	}
	
	public static void setInlineExpressions(boolean mergeTransfers) {
		Resources.putBooleanPreference("simulation.inline-expressions", mergeTransfers);
	}

	public static boolean isInlineExpressions() {
		return false;
	}

	public static void setOptimizeTransports(boolean simplifyLambda) {
		Resources.putBooleanPreference("simulation.optimized-transports", simplifyLambda);
	}

	/**
	 * Transport optimisation is on only when the simplify-lambda preference is also on.
	 */
	public static boolean isOptimizeTransports() {
		return isSimplifyLambda() && Resources.getBooleanPreference("simulation.optimized-transports");
	}

	/**
	 * Gathers the published output ids of all four stages, plus "time" and the statistics ids when
	 * stats output is on. It sorts them and reports them as added to the current context.
	 */
	public static void addOutputsAfterSimulation(EcolegoProject project) {
		SimulationModel simulationModel = project.getSimulationModel();
		SimulationPreconditions preconditions = simulationModel.getPreconditions();
		SimulationContext ctx = simulationModel.getCurrentContext();
		List<String> ids = new ArrayList<String>();
		ids.addAll(DomainUtil.getIds(preconditions.getPublishedParameterOutputs()));
		ids.addAll(DomainUtil.getIds(preconditions.getPublishedPreProcessingOutputs()));
		ids.addAll(DomainUtil.getIds(preconditions.getPublishedSimulationOutputs()));
		ids.addAll(DomainUtil.getIds(preconditions.getPublishedPostProcessingOutputs()));
		ids.add("time");
		if (isCreateOutputStats(project)) {
			ids.addAll(Arrays.asList(JavaSimulator.STAT_IDS));
		}
		Collections.sort(ids);
		project.getSimulationModel().getResultModel().notifyAdded(ids, ctx);
	}

	/**
	 * Every parameter must have an output info in the context. A parameter is kept when any one of
	 * its indices is probabilistic.
	 */
	public static List<String> getProbabilisticIds(SimulationContext ctx,
			Collection<EcolegoParameter> params) {
		List<String> probIds = new ArrayList<String>(params.size());
		for (EcolegoParameter id : params) {
			if (ctx.getOutputInfo(id.getId()).isAnyIndexProbabilistic()) {
				probIds.add(id.getId());
			}
		}
		return probIds;
	}

	/**
	 * Unlike isSparse, this also accepts "Very Sparse". The automatic cut-off is lower: n = 101
	 * gives sparse, while n = 100 gives dense.
	 */
	public static IVariableStepSolver.ESparsityMode getSparsityMode(SimulationSettings settings, int n) {
		String sparse = settings.getSetting(SolverSettingInfo.SPARSE);
		if(sparse.contentEquals("Dense"))  {
			return IVariableStepSolver.ESparsityMode.DENSE;
		}else if(sparse.contentEquals("Sparse")) {
			return IVariableStepSolver.ESparsityMode.SPARSE;
		}else if(sparse.contentEquals("Very Sparse")) {
			return IVariableStepSolver.ESparsityMode.VERY_SPARSE;
		}else {
			if(n > 100) {
				return IVariableStepSolver.ESparsityMode.SPARSE;
			}else {
				return IVariableStepSolver.ESparsityMode.DENSE;
			}
		}
	}
	
	/**
	 * Prints one "position,name[index]" line for each discretisation cell of each transport. pos
	 * starts at the transport's first state position and advances once per cell, so the cells of
	 * consecutive index combinations take consecutive positions.
	 */
	public static void printTransportPositions(ClassWriterHelper counter, StateInfo stateInfo) {
		for (TransportBegin begin : counter.getTransportsBegins()) {
			int id = counter.getTransportIdentifier(begin);
			int n = stateInfo.noDiscretizationsForTransport[id];
			int pos = stateInfo.transportStatePosition[id];
			Iterator<Object[]> i = DomainUtil.iterateIndices(begin, true, false, true);
			while (i.hasNext()) {
				Object[] indices = i.next();
				for (int x = 0; x < n; x++) {
					System.out.println(pos  + "," + 
							InventoryReference.toString(begin.getSubSystem().getName(), indices) + 
							"[" + x + "]");
					pos++;
				}
			}
		}
	}

	/**
	 * Output times alone are used in add-only mode, for any non-deterministic run, and in batch
	 * mode. In those cases setUpTimeSeries leaves out t0, tf and the lookup-table points.
	 */
	public static boolean isOutputOptionOnly(SimulationSettings settings) {
		if (settings.isOutputOptionAddOnly()) {
			return true;
		}
		if (!settings.isDeterministic()) {
			return true;
		}
		if (settings.getSetting(SimulationSettings.SETTING_BATCH_MODE)) {
			return true;
		}
		return false;
	}

}

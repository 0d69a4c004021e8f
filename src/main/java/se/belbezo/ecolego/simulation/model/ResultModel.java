/*
 * Answers queries about stored simulation results on behalf of a parent SimulationModel. It
 * resolves OutputReferences to SimulationContexts and their OutputInfo, reads values by time index
 * and simulation, and interpolates at arbitrary times using the context's "time" output. It
 * computes descriptive statistics across simulations and correlation or sensitivity coefficients
 * between probabilistic inputs and an output. setParent must run before nearly every query,
 * because those queries dereference the parent without a null check. Adding, removing and
 * archiving results go through fireChangeEvent, which calls notifyModified first and then notifies
 * a copy of the listener list.
 */
package se.belbezo.ecolego.simulation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.CorrelationOutputReference;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.ETimeType;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.ArrayUtil;
import se.belbezo.math.common.Combinations;
import se.belbezo.math.common.ECorrelationCoefficientType;
import se.belbezo.math.common.EcoMath;
import se.belbezo.math.stat.Descriptive;
import se.belbezo.math.stat.Rank;
import se.belbezo.math.stat.boot.Bootci;
import se.belbezo.math.stat.boot.fun.Easi;
import se.belbezo.math.stat.boot.fun.Pcc;
import se.belbezo.math.stat.boot.fun.Pearson;
import se.belbezo.math.stat.boot.fun.Prcc;
import se.belbezo.math.stat.boot.fun.Spearman;
import se.belbezo.math.stat.boot.fun.Src;
import se.belbezo.math.stat.boot.fun.Srrc;
import se.belbezo.math.stat.boot.fun.XEasi;
import se.belbezo.math.stat.sensitivity.Efast;
import se.belbezo.math.stat.sensitivity.Fast;
import se.belbezo.math.stat.sensitivity.Garten;
import se.belbezo.math.stat.sensitivity.Jansen;
import se.belbezo.math.stat.sensitivity.Local;
import se.belbezo.math.stat.sensitivity.Morris;
import se.belbezo.math.stat.sensitivity.Rbd;
import se.belbezo.math.stat.sensitivity.Sensitivity;
import se.belbezo.math.stat.sensitivity.Sobol;

/**
 * Model that aids with results
 * 
 **/
public class ResultModel implements IModelNode {
	/**
	 * Registered listeners, in the order they were added. Duplicates are allowed. fireChangeEvent
	 * iterates over a copy, so a listener may add or remove listeners while an event is being
	 * dispatched without a ConcurrentModificationException.
	 */
	private final List<ResultModelListener> changeListeners;

	/**
	 * Holds the modification date that getModificationDate and setModificationDate expose;
	 * notifyModified forwards to it.
	 */
	private final ModifiedDelegate modifiedDelegate;

	/**
	 * Set only through setParent, which casts any IModelNode to SimulationModel. Almost every
	 * method calls parent.getContext or parent.getContexts, so using the model before setParent
	 * throws a NullPointerException.
	 */
	private SimulationModel parent;

	/**
	 * A fresh GUID per instance, fixed for the instance's lifetime because the field is final.
	 */
	private final GUID guid = GUID.create();

	public ResultModel() {
		changeListeners = new ArrayList<ResultModelListener>();
		modifiedDelegate = new ModifiedDelegate(this);
		// The delegate is switched on at construction, and every event fired later calls
		// notifyModified through it.
		modifiedDelegate.setEnabled(true);
	}

	/**
	 * fireChangeEvent calls this before any listener sees the event.
	 */
	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	/**
	 * @return the modificationDate
	 */
	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	/**
	 * @param modificationDate the modificationDate to set
	 */
	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	/**
	 * A CorrelationOutputReference counts as contained only when every reference it groups is
	 * contained. The check recurses, so nested groups work, and an empty group yields true. A
	 * plain reference is contained when its context resolves and has OutputInfo for its output id;
	 * the reference's index names are not checked here.
	 */
	public boolean contains(OutputReference ref) {
		if (ref instanceof CorrelationOutputReference) {
			for (OutputReference r : ((CorrelationOutputReference) ref).getReferences()) {
				if (!contains(r)) {
					return false;
				}
			}
			return true;
		}
		// getContext may return null for a context that is not held, and the null check turns that
		// case into false.
		SimulationContext ctx = parent.getContext(ref.getContextId());
		if (ctx != null) {
			OutputInfo info = ctx.getOutputInfo(ref.getOutputId());
			return info != null;
		}
		return false;
	}

	/**
	 * Delegates with a null archive name; the name actually used is decided by
	 * SimulationModel.createArchive.
	 */
	public ContextReference createArchive(ContextReference id) {
		return createArchive(id, null);
	}

	/**
	 * Returns null when the context cannot be found, and also when the context has no info for the
	 * id.
	 */
	public OutputInfo getOutputInfo(ContextReference ctxId, String id) {
		SimulationContext context = parent.getContext(ctxId);
		if (context != null) {
			return context.getOutputInfo(id);
		}
		return null;
	}

	/**
	 * Only the reference's context and output id are used; any index names on the reference are
	 * ignored.
	 */
	public OutputInfo getOutputInfo(OutputReference outputReference) {
		SimulationContext context = getContext(outputReference);
		if (context != null) {
			return context.getOutputInfo(outputReference.getOutputId());
		}
		return null;
	}

	/**
	 * Asks the parent to archive the context, then fires a moved event carrying the old and the
	 * new reference, for instance for listeners that re-point their outputs with assignArchive. A
	 * RepositoryException or IOException is printed and swallowed; the method then returns null
	 * and fires no event.
	 */
	public ContextReference createArchive(ContextReference id, String name) {
		try {
			ContextReference archiveId = getParent().createArchive(id, name);
			fireResultsMoved(id, archiveId);
			return archiveId;
		} catch (RepositoryException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The context is removed first; an IOException from the removal propagates before any removed
	 * event is fired.
	 */
	public void deleteContext(ContextReference id) throws IOException {
		getParent().removeContext(id);
		notifyRemoved(id);
	}

	/**
	 * Builds the ContextReference for the added-result event. With a null context, the parent's
	 * current context is used and the GUID stays null. With a given context, its GUID is kept only
	 * if the parent finds a context with that scenario and GUID; otherwise the reference carries
	 * the scenario with a null GUID.
	 */
	public void notifyAdded(Collection<String> ids, SimulationContext context) {
		GUID gid = null;
		if (context == null) {
			context = parent.getCurrentContext();
		} else {
			gid = context.getGUID();
			if (parent.getContext(context.getScenario(), context.getGUID()) == null) {
				gid = null;
			}
		}
		// Example: a context of scenario S whose GUID the parent does not hold yields
		// ContextReference(S, null).
		ContextReference contextRef = new ContextReference(context.getScenario(), gid);
		fireResultsAdded(contextRef, ids);
	}

	public void notifyRemoved(ContextReference id) {
		fireResultsRemoved(id);
	}

	/**
	 * Takes inputs from the whole context, with no output filter.
	 */
	public List<OutputReference> getGroupedProbabilisticInputs(ContextReference contextGUID, ECorrelationCoefficientType correlationType) {
		return getGroupedProbabilisticInputs(contextGUID, correlationType, null);
	}

	/**
	 * The context comes from the output reference; a null output gives a null context and no
	 * filter.
	 */
	public List<OutputReference> getGroupedProbabilisticInputs(ECorrelationCoefficientType correlationType, OutputReference outputId) {
		return getGroupedProbabilisticInputs(((outputId != null) ? outputId.getContextId() : null), correlationType, outputId);
	}

	/**
	 * Builds the list of input entries that coefficients are reported against. First come single
	 * entries, either one per group or one per probabilistic input, each wrapped as a
	 * CorrelationOutputReference. When the type supports order, every k-combination of those
	 * entries for k from 2 up to the order follows. getCorrelationsForGroups matches table rows
	 * against this list by position.
	 */
	private List<OutputReference> getGroupedProbabilisticInputs(ContextReference contextId, ECorrelationCoefficientType correlationType, OutputReference outputId) {
		// Only random-sampling types filter inputs by the output's mapping. For any other type,
		// outputId is cleared here so the full input list of the context is used.
		if (AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(correlationType) != AnalysisMethodInfo.RANDOM) {
			outputId = null;
		}
		List<OutputReference> ret = new ArrayList<OutputReference>();
		// An unknown context, or one without SimulationInfo, gives an empty list.
		SimulationInfo info = getSimulationInfo(contextId);
		if (info == null) {
			return ret;
		}
		/*
		 * All inputs have to be considered to make the correct combinations of
		 * order parameters
		 */
		boolean useGroups = (SensitivityAnalysisSettings.hasGroupSupport(correlationType) && info != null && info.getGrps() != null && info.getGrps().length > 0);
		// Types without order support are treated as order 1, which adds no combinations below.
		int order = SensitivityAnalysisSettings.hasOrderSupport(correlationType) ? info.getOrder() : 1;
		List<OutputReference> inputCollection = new ArrayList<OutputReference>();
		// With groups, each group name becomes one entry, built from the context reference and the
		// name, and the individual inputs are not listed.
		if (useGroups) {
			String[] groupNames = info.getGroupNames();
			for (String s : groupNames) {
				inputCollection.add(new CorrelationOutputReference(contextId, s));
			}
		} else {
			// Plain inputs are wrapped too, so every single entry is a CorrelationOutputReference.
			// This is the same shape getCorrelationsForGroups gives the shown inputs before it
			// calls indexOf.
			List<OutputReference> inputSimple;
			if (outputId != null) {
				inputSimple = getProbabilisticInputs(outputId);
			} else {
				inputSimple = getProbabilisticInputs(contextId);
			}
			for (OutputReference r : inputSimple) {
				inputCollection.add(new CorrelationOutputReference(r.getContextId(), r));
			}
		}
		// Returns early with no inputs, so no combinations are attempted.
		if (inputCollection.size() == 0) {
			return inputCollection;
		}

		List<OutputReference> inputCollectionsHigherOrder = new ArrayList<OutputReference>();

		// Combinations are added only when the order exceeds 1 and there are at least as many
		// entries as the order. Since the order is then at least 2, k starts at 2. Example: three
		// entries A, B, C with order 3 give A, B, C, then the three pairs, then the triple ABC, 7
		// entries in all, with pairs and triples in the order Combinations yields them.
		if (order > 1 && inputCollection.size() >= order) {
			for (int k = Math.min(2, order); k <= order; k++) {
				Combinations combination = new Combinations(inputCollection.toArray(new OutputReference[0]), k);
				while (combination.hasMoreElements()) {
					Object[] combo = combination.nextElement();
					ArrayList<OutputReference> subCorrelations = new ArrayList<OutputReference>();
					for (int j = 0; j < combo.length; j++) {
						if (combo[j] instanceof CorrelationOutputReference) {
							subCorrelations.add((CorrelationOutputReference) combo[j]);
						} else {
							subCorrelations.add((OutputReference) combo[j]);
						}
					}
					// Each combination becomes one CorrelationOutputReference that holds its
					// member entries.
					CorrelationOutputReference outColl = new CorrelationOutputReference(contextId, subCorrelations);
					inputCollectionsHigherOrder.add(outColl);
				}
			}
		}
		// Single entries stay first and combinations come after them. The group code copies
		// first-order coefficients into the leading slots and higher-order coefficients after
		// them, relying on this layout.
		inputCollection.addAll(inputCollectionsHigherOrder);
		return inputCollection;
	}

	/**
	 * The output's name is passed as the id whose mapped inputs are wanted.
	 */
	public List<OutputReference> getProbabilisticInputs(OutputReference output) {
		return getProbabilisticInputs(output.getContextId(), output.getName());
	}

	/**
	 * Returns an empty list unless the context has results from more than one simulation and
	 * SimulationInfo lists probabilistic input ids. A null outputId returns every listed input.
	 * Otherwise only inputs in the output's mapping are returned, in the order of the full id
	 * list, and a missing mapping gives an empty list.
	 */
	public List<OutputReference> getProbabilisticInputs(ContextReference contextGUID, String outputId) {
		List<OutputReference> refs = new ArrayList<OutputReference>();

		if (hasProbabilisticResults(contextGUID)) {
			SimulationContext context = parent.getContext(contextGUID);
			SimulationInfo info = context.getSimulationInfo();
			if (info != null && info.getProbablisticInputIds() != null) {
				List<String> names = null;
				if (outputId == null) {
					names = info.getProbablisticInputIds();
				} else {
					names = new ArrayList<String>();
					// The mapping decides membership, but iterating over the full list keeps the
					// stored input order. Example: inputs [a, b, c] with mapping [c, a] give [a,
					// c].
					List<String> mappedids = info.getProbablisticInputsMappedForOutput(outputId);
					if (mappedids != null) {
						for (String s : info.getProbablisticInputIds()) {
							if (mappedids.contains(s)) {
								names.add(s);
							}
						}
					}
				}
				// Each id becomes a reference into the same context.
				for (String name : names) {
					refs.add(OutputReference.create(contextGUID, name));
				}
			}
		}

		return refs;
	}

	public List<OutputReference> getProbabilisticInputs(ContextReference ref) {
		return getProbabilisticInputs(ref, null);
	}

	/**
	 * Collects references for every context through the per-context overload below.
	 */
	@Deprecated
	public List<OutputReference> getOutputReferences(ESimulationStage stage) {
		List<OutputReference> refs = new ArrayList<OutputReference>();
		for (SimulationContext ctx : parent.getContexts()) {
			refs.addAll(getOutputReferences(ctx.getReference(), stage));
		}
		return refs;
	}

	@Deprecated
	public List<OutputReference> getOutputReferences(ContextReference ctxRef, ESimulationStage stage) {
		List<OutputReference> refs = new ArrayList<OutputReference>();
		SimulationContext ctx = parent.getContext(ctxRef);
		for (String id : ctx.getOutputIds()) {
			OutputInfo info = ctx.getOutputInfo(id);
			// Only published outputs of the requested stage are kept, and
			// SimulationUtil.createOutputReferences may add more than one reference for a single
			// output.
			if (info.isPublished() && info.getType() == stage) {
				refs.addAll(SimulationUtil.createOutputReferences(ctxRef, info));
			}
		}
		return refs;
	}

	@Deprecated
	public Set<OutputReference> getAllOutputReferences() {
		Set<OutputReference> all = new HashSet<OutputReference>();
		for (SimulationContext ctx : parent.getContexts()) {
			ContextReference ctxRef = ctx.getReference();
			for (String id : ctx.getOutputIds()) {
				OutputInfo info = ctx.getOutputInfo(id);
				if (info.isPublished()) {
					all.addAll(SimulationUtil.createOutputReferences(ctxRef, info));
				}
			}
		}
		return all;
	}

	@Deprecated
	public OutputReference getOutputReference(ContextReference ref, String name) {
		return OutputReference.create(ref, name);
	}

	@Deprecated
	public List<OutputReference> getOutputReferences(ContextReference ctxRef, boolean timeDependent) {
		SimulationContext context = parent.getContext(ctxRef);
		if (context != null) {
			List<OutputReference> refs = new ArrayList<OutputReference>();
			for (String id : context.getOutputIds()) {
				OutputInfo info = context.getOutputInfo(id);
				if (info.isPublished() && info.isTimeDependent() == timeDependent) {
					refs.addAll(SimulationUtil.createOutputReferences(ctxRef, info));
				}
			}
			return refs;
		}
		return null;
	}

	@Deprecated
	public Collection<OutputReference> getOutputReferences(ContextReference ctxRef) {
		SimulationContext context = parent.getContext(ctxRef);
		if (context != null) {
			List<OutputReference> refs = new ArrayList<OutputReference>();
			for (String id : context.getOutputIds()) {
				OutputInfo info = context.getOutputInfo(id);
				if (info.isPublished()) {
					refs.addAll(SimulationUtil.createOutputReferences(ctxRef, info));
				}
			}
			return refs;
		}
		return null;
	}

	/**
	 * The time axis of a context is the output named "time". Returns null when the context or that
	 * output is missing. getTime, and with it all interpolation, starts from this reference.
	 */
	public OutputReference getTimeReference(ContextReference id) {
		SimulationContext context = parent.getContext(id);
		if (context == null) {
			return null;
		}
		OutputInfo timeInfo = context.getOutputInfo("time");
		if (timeInfo != null) {
			return OutputReference.create(id, "time");
		}
		return null;
	}

	/**
	 * null when there is no time reference, because getUnit returns null for a null reference.
	 */
	public IUnit getTimeUnit(ContextReference id) {
		return getUnit(getTimeReference(id));
	}

	/**
	 * Requires an existing context with SimulationInfo; neither is null-checked.
	 */
	public boolean isUseDates(ContextReference id) {
		return parent.getContext(id).getSimulationInfo().isUseDates();
	}

	/**
	 * Scans only the context found for a reference with null scenario and null GUID. It collects
	 * the index names of every dimension of every output there. The TreeSet sorts them and removes
	 * duplicates.
	 */
	public Set<String> getIndexNames() {
		SimulationContext context = parent.getContext(new ContextReference(null, null));
		Set<String> allIndices = new TreeSet<String>();
		if (context != null) {
			for (String id : context.getOutputIds()) {

				OutputInfo info = context.getOutputInfo(id);
				if (info.getDimension() > 0) {
					for (int d = 0; d < info.getDimension(); d++) {
						CollectionUtil.addArray(info.getIndexNames(d).toArray(), allIndices);
					}
				}
			}
		}
		return allIndices;
	}

	/**
	 * false for a null reference, an unknown context or an unknown output.
	 */
	public final boolean isTimeDependent(OutputReference ref) {
		OutputInfo info = null;
		if (ref != null) {
			SimulationContext context = parent.getContext(ref.getContextId());
			if (context != null) {
				info = context.getOutputInfo(ref.getOutputId());
			}
		}
		return info != null ? info.isTimeDependent() : false;
	}

	/**
	 * Requires the reference to be contained, the context to hold more than one simulation, and
	 * the reference's index names to resolve. Index names that getIndices cannot resolve give
	 * false.
	 */
	public final boolean isProbabilistic(OutputReference ref) {
		OutputInfo info = null;
		if (ref != null && contains(ref)) {
			SimulationContext context = parent.getContext(ref.getContextId());
			if (context != null && context.getNumberOfSimulations() > 1) {
				info = context.getOutputInfo(ref.getOutputId());
				if (info != null) {
					int[] indices = info.getIndices(ref.getIndices());
					return indices != null && info.isProbabilistic(indices);
				}
			}
		}
		return false;
	}

	/**
	 * A unit is returned only when the reference supplies exactly as many index names as the
	 * output has dimensions. Otherwise, or when anything fails to resolve, the result is null.
	 */
	public final IUnit getUnit(OutputReference ref) {
		if (ref != null) {
			SimulationContext context = parent.getContext(ref.getContextId());
			if (context != null) {
				OutputInfo info = context.getOutputInfo(ref.getOutputId());
				if (info != null && info.getDimension() == ref.getNumberOfIndices()) {
					String[] indexNames = ref.getIndices();
					int[] indices = info.getIndices(indexNames);
					return info.getUnit(indices);
				}
			}
		}
		return null;
	}

	/**
	 * ref must be non-null; an unknown context or output gives null.
	 */
	public final ESimulationStage getType(OutputReference ref) {
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			OutputInfo info = context.getOutputInfo(ref.getOutputId());
			if (info != null) {
				return info.getType();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getType; ref must be non-null.
	 */
	public final String getBlockType(OutputReference ref) {
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			OutputInfo info = context.getOutputInfo(ref.getOutputId());
			if (info != null) {
				return info.getBlockType();
			}
		}
		return null;
	}

	/**
	 * Returns one value per simulation at the given time. On an exact hit, or when the time is
	 * clamped to an end of the time vector, the stored column is returned unchanged. Otherwise
	 * each simulation is interpolated between the two bracketing stored time points with
	 * EcoMath.interpolationUseEndValues.
	 */
	public double[] interpolate(OutputReference ref, double timePoint) throws RepositoryException {
		if (!contains(ref)) {
			return null;
		}
		InterpolationInfo info = getInterpolationInfo(ref.getContextId(), timePoint);
		if (info != null) {
			SimulationContext context = parent.getContext(ref.getContextId());
			if (context != null) {
				if (!info.interpolationNecessary) {
					return context.getDataForAllSimulations(ref, info.index);
				} else {
					double[] time = context.getTime();
					double[] low = context.getDataForAllSimulations(ref, info.index - 1);
					double[] high = context.getDataForAllSimulations(ref, info.index);
					if (time != null && low != null && high != null) {
						// The result length follows the lower column; the upper column is expected
						// to have the same number of simulations.
						double[] values = new double[low.length];
						for (int i = 0; i < values.length; i++) {
							values[i] = EcoMath.interpolationUseEndValues(new double[] { time[info.index - 1], time[info.index] }, new double[] { low[i], high[i] }, timePoint);
						}
						return values;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Result of getInterpolationInfo. index is the stored time index to read; when
	 * interpolationNecessary is set, index - 1 and index are the two points that bracket the
	 * requested time.
	 */
	private class InterpolationInfo {
		boolean interpolationNecessary;

		int index;

		public InterpolationInfo(boolean interpolate, int index) {
			this.interpolationNecessary = interpolate;
			this.index = index;
		}
	}

	/**
	 * Single-simulation form of the method above. It returns NaN when the reference is not
	 * contained, when the context has no time vector, or when the context is missing.
	 */
	public double interpolate(OutputReference ref, double timePoint, int simulation) throws RepositoryException {
		if (!contains(ref)) {
			return Double.NaN;
		}
		InterpolationInfo info = getInterpolationInfo(ref.getContextId(), timePoint);
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null && info != null) {
			if (!info.interpolationNecessary) {
				return context.getData(ref, info.index, simulation);
			} else {
				double[] time = context.getTime();
				if (time != null) {
					double low = context.getData(ref, info.index - 1, simulation);
					double high = context.getData(ref, info.index, simulation);
					return EcoMath.interpolationUseEndValues(new double[] { time[info.index - 1], time[info.index] }, new double[] { low, high }, timePoint);
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Chooses the time index for a time point, assuming an ascending time vector. Example with
	 * time {0, 10, 20}: 10 is an exact hit at index 1; 5 gives index 1 with interpolation between
	 * indices 0 and 1; 25 clamps to index 2; -5 clamps to index 0. A one-element vector always
	 * gives index 0, and a missing vector gives null.
	 */
	private InterpolationInfo getInterpolationInfo(ContextReference guid, double timePoint) throws RepositoryException {
		boolean interpolate = false;

		double[] time = getTime(guid);
		if (time == null) {
			return null;
		}
		int index;
		if (time.length == 1) {
			index = 0;
		} else {
			index = getTimeVectorIndex(guid, timePoint);
			// No exact hit, so the first time point strictly above the requested one is located.
			if (index == -1) {
				index = getTimeVectorIndexAbove(guid, timePoint);
				if (index == -1) {
					// Past the last time point, the last stored value is used without
					// interpolation.
					index = time.length - 1;
				} else if (index == 0) {
					index = 0;
				} else {
					interpolate = true;
				}
			}
		}

		return new InterpolationInfo(interpolate, index);
	}

	/**
	 * Returns one simulation's values at the requested time points. When the requested points
	 * equal the stored time vector exactly, the stored series is returned directly. Otherwise each
	 * point is interpolated on its own. A time-independent output repeats its value at index 0 for
	 * every requested point.
	 */
	public double[] interpolate(OutputReference ref, double[] timePoints, int simulation) throws RepositoryException {
		if (!contains(ref)) {
			return null;
		}
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			OutputInfo info = getOutputInfo(ref);
			// getOutputInfo is not null-checked here; contains has already required OutputInfo for
			// a plain reference.
			if (info.isTimeDependent()) {
				double[] time = getTime(ref.getContextId());
				if (time != null && timePoints.length == time.length && Arrays.equals(timePoints, time)) {
					return context.getDataForAllTimePoints(ref, simulation);
				}
				double[] data = new double[timePoints.length];
				for (int i = 0; i < data.length; i++) {
					data[i] = interpolate(ref, timePoints[i], simulation);
				}
				return data;
			} else {
				double d = context.getData(ref, 0, simulation);
				double[] data = new double[timePoints.length];
				Arrays.fill(data, d);
				return data;
			}
		}
		return null;
	}

	/**
	 * Merges the time vectors of all the contexts into one sorted array without duplicates.
	 * Example: {0, 5, 10} and {0, 7} give {0, 5, 7, 10}.
	 */
	public double[] getTime(ContextReference... contextGUIDs) throws RepositoryException {
		Set<Double> time = new TreeSet<Double>();
		for (ContextReference guid : contextGUIDs) {
			CollectionUtil.addArray(getTime(guid), time);
		}
		return CollectionUtil.toArray(time);
	}

	/**
	 * Converts the collection to an array and merges the time vectors through the varargs
	 * overload.
	 */
	public double[] getTime(Collection<ContextReference> contextGUIDs) throws RepositoryException {
		return getTime(contextGUIDs.toArray(new ContextReference[contextGUIDs.size()]));
	}

	/**
	 * @return the earliest start time of the contexts, NaN when none has a time vector
	 */
	public double getStartTime(Collection<ContextReference> contextGUIDs) throws RepositoryException {
		// Example: with the merged vector {0, 5, 7, 10}, the result is 0.
		double[] time = getTime(contextGUIDs);
		return time.length > 0 ? time[0] : Double.NaN;
	}

	/**
	 * @return the latest end time of the contexts, NaN when none has a time vector
	 */
	public double getEndTime(Collection<ContextReference> contextGUIDs) throws RepositoryException {
		// Example: with the merged vector {0, 5, 7, 10}, the result is 10.
		double[] time = getTime(contextGUIDs);
		return time.length > 0 ? time[time.length - 1] : Double.NaN;
	}

	/**
	 * Returns the context's time vector, or null when there is no contained "time" output or no
	 * context.
	 */
	public double[] getTime(ContextReference guid) throws RepositoryException {
		OutputReference ref = getTimeReference(guid);
		if (ref != null && contains(ref)) {
			SimulationContext context = parent.getContext(ref.getContextId());
			if (context != null) {
				return context.getTime();
			}
		}
		return null;
	}

	/**
	 * Reads one stored value by time index and simulation; NaN when the reference is not contained
	 * or its context is missing.
	 */
	public double get(OutputReference ref, int timePoint, int simulation) throws RepositoryException {
		if (!contains(ref)) {
			return Double.NaN;
		}
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			return context.getData(ref, timePoint, simulation);
		}
		return Double.NaN;
	}

	/**
	 * Returns null when the reference is not contained or its context is missing.
	 */
	public double[] getForAllTimePoints(OutputReference ref, int simulation) throws RepositoryException {
		if (!contains(ref)) {
			return null;
		}
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			return context.getDataForAllTimePoints(ref, simulation);
		}
		return null;
	}

	/**
	 * Returns null when the reference is not contained or its context is missing.
	 */
	public double[] getForAllSimulations(OutputReference ref, int timePoint) throws RepositoryException {
		if (!contains(ref)) {
			return null;
		}
		SimulationContext context = parent.getContext(ref.getContextId());
		if (context != null) {
			return context.getDataForAllSimulations(ref, timePoint);
		}
		return null;
	}

	/**
	 * Arrays.binarySearch needs the time vector sorted ascending. A negative result (an insertion
	 * point) becomes -1, so callers only see exact hits.
	 */
	private int getTimeVectorIndex(ContextReference contextGUID, double timePoint) throws RepositoryException {
		double[] time = getTime(contextGUID);
		int timeIndex = -1;
		if (time != null) {
			timeIndex = Arrays.binarySearch(time, timePoint);
		}
		if (timeIndex < 0) {
			return -1;
		}
		return timeIndex;
	}

	/**
	 * Linear scan for the first stored time strictly greater than timePoint; -1 when timePoint is
	 * at or beyond the last stored time.
	 */
	private int getTimeVectorIndexAbove(ContextReference contextGUID, double timePoint) throws RepositoryException {
		double[] time = getTime(contextGUID);
		if (time != null) {
			for (int i = 0; i < time.length; i++) {
				if (time[i] > timePoint) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * statistics selects what is computed. A value equal to STATISTICS_MEAN or STATISTICS_STD_DEV,
	 * compared with Double.equals after boxing, picks the mean or the standard deviation; any
	 * other value is used as a percentile. A time-independent output returns that scalar statistic
	 * whatever timeType is. A time-dependent output builds the statistic over its stored time
	 * vector and then takes its minimum, maximum, or the time of either.
	 */
	private double computeForStatsAndTimeTarget(OutputReference info, ETimeType timeType, double statistics) throws RepositoryException {
		if (contains(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				if (!isTimeDependent(info)) {
					if (DataConstants.STATISTICS_MEAN.equals(statistics)) {
						return getMean(info);
					} else if (DataConstants.STATISTICS_STD_DEV.equals(statistics)) {
						return getStdDev(info);
					} else {
						return getPercentile(info, statistics);
					}
				} else {
					double[] data = null;
					double[] time = getTime(info.getContextId());
					if (time != null && time.length > 0) {
						if (DataConstants.STATISTICS_MEAN.equals(statistics)) {
							data = getMean(info, time);
						} else if (DataConstants.STATISTICS_STD_DEV.equals(statistics)) {
							data = getStdDev(info, time);
						} else {
							data = getPercentile(info, time, statistics);
						}
					}
					// When the context has no time vector, data stays null and every branch yields
					// NaN. A timeType not listed here falls through to the NaN at the end.
					switch (timeType) {
						case TIME_FOR_MIN:
							return getTimeForMin(info.getContextId(), data);
						case TIME_FOR_MAX:
							return getTimeForMax(info.getContextId(), data);
						case MIN:
							return getMin(data);
						case MAX:
							return getMax(data);
					}
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Overloads without a statistics argument use the mean across simulations.
	 */
	public double getMax(OutputReference info) throws RepositoryException {
		return getMax(info, DataConstants.STATISTICS_MEAN);
	}

	public double getMax(OutputReference info, double statistics) throws RepositoryException {
		return computeForStatsAndTimeTarget(info, ETimeType.MAX, statistics);
	}

	public double getMin(OutputReference info) throws RepositoryException {
		return getMin(info, DataConstants.STATISTICS_MEAN);
	}

	public double getMin(OutputReference info, double statistics) throws RepositoryException {
		return computeForStatsAndTimeTarget(info, ETimeType.MIN, statistics);
	}

	public double getTimeForMax(OutputReference info) throws RepositoryException {
		return getTimeForMax(info, DataConstants.STATISTICS_MEAN);
	}

	public double getTimeForMax(OutputReference info, double statistics) throws RepositoryException {
		return computeForStatsAndTimeTarget(info, ETimeType.TIME_FOR_MAX, statistics);
	}

	public double getTimeForMin(OutputReference info) throws RepositoryException {
		return getTimeForMin(info, DataConstants.STATISTICS_MEAN);
	}

	public double getTimeForMin(OutputReference info, double statistics) throws RepositoryException {
		return computeForStatsAndTimeTarget(info, ETimeType.TIME_FOR_MIN, statistics);
	}

	/**
	 * NaN for a null or empty array.
	 */
	private double getMax(double[] values) {
		if (values != null && values.length > 0) {
			return Descriptive.max(values);
		}
		return Double.NaN;
	}

	/**
	 * NaN for a null or empty array.
	 */
	private double getMin(double[] values) {
		if (values != null && values.length > 0) {
			return Descriptive.min(values);
		}
		return Double.NaN;
	}

	/**
	 * Returns the stored time at the position of the largest value, so data must be aligned with
	 * this context's time vector. The strict comparison keeps the first maximum on ties: data {1,
	 * 5, 5} with time {0, 10, 20} gives 10.
	 */
	public double getTimeForMax(ContextReference contextGUID, double[] data) throws RepositoryException {
		double[] time = getTime(contextGUID);
		if (time != null && time.length > 0 && data != null && data.length > 0) {
			double max = data[0];
			int index = 0;
			for (int i = 1; i < data.length; i++) {
				if (data[i] > max) {
					max = data[i];
					index = i;
				}
			}
			return time[index];
		}
		return Double.NaN;
	}

	/**
	 * Mirror of getTimeForMax; the strict comparison keeps the first minimum on ties.
	 */
	public double getTimeForMin(ContextReference contextGUID, double[] data) throws RepositoryException {
		double[] time = getTime(contextGUID);
		if (time != null && time.length > 0 && data != null && data.length > 0) {
			double min = data[0];
			int index = 0;
			for (int i = 1; i < data.length; i++) {
				if (data[i] < min) {
					min = data[i];
					index = i;
				}
			}
			return time[index];
		}
		return Double.NaN;
	}

	/**
	 * Defined only for time-independent outputs and NaN otherwise. A single simulation returns its
	 * one value at (0, 0). Several simulations return the mean across simulations at time index 0.
	 */
	public double getMean(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return context.getData(info, 0, 0);
				} else {
					return Descriptive.mean(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * null when the reference is not contained, and an empty array when its context is missing. A
	 * time-dependent output with one simulation gives its interpolated series. With several
	 * simulations, each requested time point is averaged across simulations. A time-independent
	 * output repeats its scalar mean.
	 */
	public double[] getMean(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] mean = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					mean = interpolate(info, timepoints, 0);
				} else {
					mean = new double[timepoints.length];
					double[] timeForInfo = getTime(info.getContextId());
					// When the requested points are the stored time vector itself, stored columns
					// are read directly and no interpolation is needed.
					if (timeForInfo != null && Arrays.equals(timeForInfo, timepoints)) {
						for (int t = 0; t < timepoints.length; t++) {
							double[] data = context.getDataForAllSimulations(info, t);
							mean[t] = Descriptive.mean(data);
						}
					} else {
						for (int t = 0; t < timepoints.length; t++) {
							double[] data = interpolate(info, timepoints[t]);
							mean[t] = Descriptive.mean(data);
						}
					}
				}
			} else {
				double m = getMean(info);
				mean = new double[timepoints.length];
				Arrays.fill(mean, m);
			}

		}
		return mean;
	}

	/**
	 * A single simulation has no spread, so 0 is returned. Time-dependent outputs give NaN.
	 */
	public double getStdDev(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.std(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * For a time-dependent output with a single simulation, the result stays a zero-length array.
	 * With several simulations, every requested point is interpolated across simulations; this
	 * method has no shortcut for stored time points.
	 */
	public double[] getStdDev(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] std = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					std = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						std[t] = Descriptive.std(data);
					}
				}
			} else {
				double m = getStdDev(info);
				std = new double[timepoints.length];
				Arrays.fill(std, m);
			}

		}
		return std;
	}

	/**
	 * Variance across simulations at time index 0; 0 for a single simulation and NaN for a
	 * time-dependent output.
	 */
	public double getVar(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.var(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Same layout as the standard deviation series: a zero-length array for one simulation of a
	 * time-dependent output, and the scalar value repeated for a time-independent one.
	 */
	public double[] getVar(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] var = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					var = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						var[t] = Descriptive.var(data);
					}
				}
			} else {
				double m = getVar(info);
				var = new double[timepoints.length];
				Arrays.fill(var, m);
			}
		}
		return var;
	}

	/**
	 * Descriptive.cv over all simulations at time index 0; 0 for a single simulation.
	 */
	public double getCoefOfVar(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.cv(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Per requested point, Descriptive.cv of the interpolated values across simulations; a
	 * time-independent output repeats its scalar value.
	 */
	public double[] getCoefOfVar(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] cv = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					cv = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						cv[t] = Descriptive.cv(data);
					}
				}
			} else {
				double m = getCoefOfVar(info);
				cv = new double[timepoints.length];
				Arrays.fill(cv, m);
			}
		}
		return cv;
	}

	/**
	 * Descriptive.kurt across simulations at time index 0; a single simulation yields 0.
	 */
	public double getKurtosis(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.kurt(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Per requested point, Descriptive.kurt of the interpolated simulations; a zero-length result
	 * for a single simulation of a time-dependent output.
	 */
	public double[] getKurtosis(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] kurt = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					kurt = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						kurt[t] = Descriptive.kurt(data);
					}
				}
			} else {
				double m = getKurtosis(info);
				kurt = new double[timepoints.length];
				Arrays.fill(kurt, m);
			}
		}
		return kurt;
	}

	/**
	 * Descriptive.skew across simulations at time index 0; 0 for a single simulation and NaN for a
	 * time-dependent output.
	 */
	public double getSkewness(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.skew(parent.getContext(info.getContextId()).getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Per requested point, Descriptive.skew of the interpolated simulations; a time-independent
	 * output repeats its scalar skewness.
	 */
	public double[] getSkewness(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] skew = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					skew = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						skew[t] = Descriptive.skew(data);
					}
				}
			} else {
				double m = getSkewness(info);
				skew = new double[timepoints.length];
				Arrays.fill(skew, m);
			}
		}
		return skew;
	}

	/**
	 * Descriptive.range across simulations at time index 0; a single simulation gives 0.
	 */
	public double getRange(OutputReference info) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return 0;
				} else {
					return Descriptive.range(context.getDataForAllSimulations(info, 0));
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Per requested point, Descriptive.range across interpolated simulations; the scalar range is
	 * repeated for time-independent outputs.
	 */
	public double[] getRange(OutputReference info, double[] timepoints) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		double[] range = new double[0];
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations != 1) {
					range = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						range[t] = Descriptive.range(data);
					}
				}
			} else {
				double m = getRange(info);
				range = new double[timepoints.length];
				Arrays.fill(range, m);
			}
		}
		return range;
	}

	/**
	 * Standard deviation divided by the square root of the simulation count: a standard deviation
	 * of 2 over 4 simulations gives 1. A time-dependent output passes NaN through from getStdDev.
	 */
	public double getStdErr(OutputReference info) throws RepositoryException {
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			double stdDev = getStdDev(info);
			int noSimulations = context.getNumberOfSimulations();
			return stdDev / Math.sqrt(noSimulations);
		}
		return Double.NaN;
	}

	/**
	 * Divides each standard deviation by the square root of the simulation count. The result is
	 * null when the context is missing or when getStdDev returns null because the reference is not
	 * contained.
	 */
	public double[] getStdErr(OutputReference info, double[] timepoints) throws RepositoryException {
		SimulationContext context = parent.getContext(info.getContextId());
		double[] stdErr = null;
		if (context != null) {
			double[] stdDev = getStdDev(info, timepoints);
			int noSimulations = context.getNumberOfSimulations();
			if (stdDev != null) {
				stdErr = new double[stdDev.length];
				for (int i = 0; i < stdDev.length; i++) {
					stdErr[i] = stdDev[i] / Math.sqrt(noSimulations);
				}
			}
		}
		return stdErr;
	}

	/**
	 * With a single simulation, the value comes from interpolate at time 0 for simulation 0, so
	 * percent plays no part. With several simulations, Descriptive.prctile is applied to the
	 * values at time index 0.
	 */
	public double getPercentile(OutputReference info, double percent) throws RepositoryException {
		if (contains(info) && !isTimeDependent(info)) {
			SimulationContext context = parent.getContext(info.getContextId());
			if (context != null) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return interpolate(info, 0., 0);
				} else {
					double[] data = context.getDataForAllSimulations(info, 0);
					return Descriptive.prctile(data, percent);
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * A time-dependent output with one simulation returns its interpolated series unchanged. With
	 * several simulations, each point takes the percentile of the interpolated simulations. A
	 * time-independent output repeats its scalar percentile.
	 */
	public double[] getPercentile(OutputReference info, double[] timepoints, double percent) throws RepositoryException {
		if (!contains(info)) {
			return null;
		}
		SimulationContext context = parent.getContext(info.getContextId());
		if (context != null) {
			if (isTimeDependent(info)) {
				int noSimulations = context.getNumberOfSimulations();
				if (noSimulations == 1) {
					return interpolate(info, timepoints, 0);
				} else {
					double[] percentile = new double[timepoints.length];
					for (int t = 0; t < timepoints.length; t++) {
						double[] data = interpolate(info, timepoints[t]);
						percentile[t] = Descriptive.prctile(data, percent);
					}
					return percentile;
				}
			} else {
				double percentile = getPercentile(info, percent);
				double[] data = new double[timepoints.length];
				Arrays.fill(data, percentile);
				return data;
			}
		}
		return null;
	}

	/**
	 * Excludes the combination types; see the two-argument overload.
	 */
	public List<ECorrelationCoefficientType> getAvailableCorrelationTypes(ContextReference contextId) {
		return getAvailableCorrelationTypes(contextId, false);
	}

	/**
	 * Takes the analysis method recorded in SimulationInfo. A context with no recorded method but
	 * more than one simulation is treated as random sampling. An unknown context gives an empty
	 * list.
	 */
	public List<ECorrelationCoefficientType> getAvailableCorrelationTypes(ContextReference contextGUID, boolean getCombinations) {
		SimulationContext context = parent.getContext(contextGUID);
		if (context != null) {
			String method = getMethod(contextGUID);
			if (method == null && context.getNumberOfSimulations() > 1) {
				method = AnalysisMethodInfo.RANDOM.getKey();
			}
			return AnalysisMethodInfo.getAvailableCorrelationTypes(method, getCombinations);
		}
		return Collections.emptyList();
	}

	/**
	 * Assumes the context has SimulationInfo; an unknown context gives null.
	 */
	public String getMethod(ContextReference guid) {
		SimulationContext context = parent.getContext(guid);
		if (context != null) {
			SimulationInfo info = context.getSimulationInfo();
			return info.getMethod();
		}
		return null;
	}

	/**
	 * Uses untransformed values.
	 */
	public double[] getCorrelations(OutputReference output, List<OutputReference> inputs, Double timePoint, ECorrelationCoefficientType correlationType) throws RepositoryException {
		return getCorrelations(output, inputs, timePoint, correlationType, ECorrelationDataProcess.NONE);
	}

	/**
	 * Returns only the first row, the coefficients, because alpha is null and no confidence
	 * intervals are requested.
	 */
	public double[] getCorrelations(OutputReference output, List<OutputReference> inputs, Double timePoint, ECorrelationCoefficientType correlationType, ECorrelationDataProcess process)
			throws RepositoryException {
		double[][] corrs = getCorrelations(output, inputs, timePoint, correlationType, process, null);
		if (corrs != null) {
			return corrs[0];
		}
		return null;
	}

	/**
	 * 
	 * @param output the output reference to get correlation to
	 * @param shownInputs the reference to get correlations for
	 * @param timePoint a possible time-point
	 * @param correlationType the correlation type
	 * @param process if the correlation is computed for raw, rank or log transformed values
	 * @param alpha the alpha value to get the coverage for If null no confidence intervals are calculated
	 * @return for random sampling methods a single row of correlation values, otherwise three rows: correlation value, lower confidence interval and upper confidence interval
	 * @throws RepositoryException
	 */
	public double[][] getCorrelations(OutputReference output, List<OutputReference> shownInputs, Double timePoint, ECorrelationCoefficientType correlationType, ECorrelationDataProcess process,
			Double alpha) throws RepositoryException {

		// An output that is not contained gives null before any input is checked.
		if (!contains(output)) {
			return null;
		}

		// Types with group support are handled entirely by getCorrelationsForGroups. Every other
		// type requires each shown input to be contained.
		if (SensitivityAnalysisSettings.hasGroupSupport(correlationType)) {
			return getCorrelationsForGroups(output, shownInputs, timePoint, correlationType, process, alpha);
		} else {
			for (OutputReference input : shownInputs) {
				if (!contains(input)) {
					return null;
				}
			}
		}
		// Resample count passed to every bootstrap confidence interval below.
		int nboot = 300;
		ContextReference contextRef = output.getContextId();
		SimulationContext context = parent.getContext(contextRef);
		if (context == null) {
			return null;
		}
		if (context != null) {
			SimulationInfo info = context.getSimulationInfo();

			// Coefficients need more than one simulation; otherwise the method falls through to
			// null.
			if (hasProbabilisticResults(contextRef)) {
				double[] y = null;

				// A time-dependent output is read at timePoint, so a null timePoint leaves y null
				// and the method returns null. A time-independent output uses time index 0.
				if (isTimeDependent(output) && timePoint != null) {
					y = interpolate(output, timePoint);
				} else if (!isTimeDependent(output)) {
					y = getForAllSimulations(output, 0);
				}

				if (y == null || y.length == 0) {
					return null;
				}

				// Rows of x are input samples aligned with y by simulation. They are filled only
				// for random sampling; designed methods compute from y plus the sampling
				// parameters in SimulationInfo, so x stays empty for them.
				double[][] x = new double[0][];
				AnalysisMethodInfo method = AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(correlationType);
				if (method == AnalysisMethodInfo.RANDOM) {
					x = new double[shownInputs.size()][y.length];
					for (int i = 0; i < shownInputs.size(); i++) {
						OutputReference input = shownInputs.get(i);

						if (isTimeDependent(input)) {
							// Time-dependent inputs are read at the same time point as the output.
							x[i] = interpolate(input, timePoint);
						} else {
							x[i] = getContext(contextRef).getDataForAllSimulations(input, 0);
						}
					}
				}
				// RANK replaces values by ranks with Rank.trf, and LOG applies ArrayUtil.log. For
				// designed methods only y is transformed because x is empty. NONE leaves the
				// values as they are.
				switch (process) {
					case RANK:
						if (method == AnalysisMethodInfo.RANDOM) {
							x = Rank.trf(x);
						}
						y = Rank.trf(y);
						break;
					case LOG:
						y = ArrayUtil.log(y);
						if (method == AnalysisMethodInfo.RANDOM) {
							for (int i = 0; i < x.length; i++) {
								x[i] = ArrayUtil.log(x[i]);
							}
						}
						break;
				}

				//the confidence intervals for each input
				double[][] ci = null;
				// The type must be offered for this context's method; otherwise the result is
				// null.
				if (getAvailableCorrelationTypes(contextRef).contains(correlationType)) {
					double[] corrTmp = null;

					// Confidence intervals are computed only when alpha is non-null and a
					// bootstrap function exists for the type. RC and the designed-method types
					// never get one. A type not listed here leaves corrTmp null.
					switch (correlationType) {

						case SPEARMAN:
							corrTmp = Sensitivity.spearman(y, x);
							if (alpha != null) {
								ci = Bootci.bca_ci(nboot, new Spearman(y, x), alpha);
							}
							break;

						case PEARSON:
							corrTmp = Sensitivity.pearson(y, x);
							if (alpha != null) {
								ci = Bootci.bca_ci(nboot, new Pearson(y, x), alpha);
							}
							break;

						case SRC:
							corrTmp = Sensitivity.src(y, x);
							if (alpha != null) {
								ci = Bootci.bca_ci(nboot, new Src(y, x), alpha);
							}
							break;

						case RC:
							corrTmp = Sensitivity.rc(y, x);
							break;

						case SRRC:
							corrTmp = Sensitivity.srrc(y, x);
							if (alpha != null) {
								ci = Bootci.bca_ci(nboot, new Srrc(y, x), alpha);
							}
							break;

						case PCC:
							// Partial correlation needs at least two inputs; with a single input
							// the result is one NaN.
							if (x.length > 1) {
								corrTmp = Sensitivity.pcc(y, x);
								if (alpha != null) {
									ci = Bootci.bca_ci(nboot, new Pcc(y, x), alpha);
								}
							} else {
								corrTmp = new double[] { Double.NaN };
							}
							break;

						case PRCC:
							if (x.length > 1) {
								// Any exception from the partial rank computation is printed and
								// swallowed, so corrTmp may stay null.
								try {
									corrTmp = Sensitivity.prcc(y, x);
									if (alpha != null) {
										ci = Bootci.bca_ci(nboot, new Prcc(y, x), alpha);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								corrTmp = new double[] { Double.NaN };
							}
							break;

						case EASI_S1:
							corrTmp = Sensitivity.easi(y, x);
							if (alpha != null) {
								ci = Bootci.bca_ci(nboot, new Easi(y, x), alpha);
							}
							break;

						case FAST_S1:
							// The designed-method objects are built from the sampling parameters
							// stored in SimulationInfo, and y must come from that same design.
							Fast fastS1 = new Fast(info.getN(), info.getP(), info.getMi());
							corrTmp = fastS1.getS1(y);
							break;

						case RBD_S1:
							Rbd rbdS1 = new Rbd(info.getN(), info.getP(), info.getMi(), info.getSeed());
							corrTmp = rbdS1.getS1(y);
							break;

						case GARTEN_SI:
							corrTmp = Garten.getS1(y);
							break;

						case LOCAL_SI:
							corrTmp = Local.getS1(y, info.getP());
							break;

						case MORRIS_MU:
							Morris morrisMU = new Morris(info.getR(), info.getK(), info.getP(), info.getSeed());
							corrTmp = morrisMU.getMu(y);
							break;

						case MORRIS_MUSTAR:
							Morris morrisMUStar = new Morris(info.getR(), info.getK(), info.getP(), info.getSeed());
							corrTmp = morrisMUStar.getMuStar(y);
							break;

						case MORRIS_SIGMA:
							Morris morrisSIGMA = new Morris(info.getR(), info.getK(), info.getP(), info.getSeed());
							corrTmp = morrisSIGMA.getSigma(y);
							break;

						case JANSEN_S1:
							Jansen jansenS1 = new Jansen(info.getN(), info.getP(), info.getS(), info.getSeed());
							corrTmp = jansenS1.getS1(y);
							break;

						case JANSEN_ST:
							Jansen jansenST = new Jansen(info.getN(), info.getP(), info.getS(), info.getSeed());
							corrTmp = jansenST.getSt(y);
							break;
					}

					// For random sampling, the single row holds one coefficient per shown input,
					// in shownInputs order, because x was built in that order.
					if (method == AnalysisMethodInfo.RANDOM) {
						return new double[][] { corrTmp };
					}

					// Designed methods return one coefficient per probabilistic input of the
					// context, in its stored order. fillCorrelationsIntervals maps each shown
					// input to its position there. The confidence rows become NaN because no
					// intervals are passed.
					List<OutputReference> probInputs = getProbabilisticInputs(contextRef);
					// Row 0 holds the coefficient, row 1 the lower bound and row 2 the upper
					// bound, one column per shown input.
					double[][] correlations = new double[3][shownInputs.size()];
					fillCorrelationsIntervals(shownInputs, correlations, probInputs, corrTmp, null);
					return correlations;
				}

			}
		}
		return null;
	}

	/**
	 * Computes coefficients for group-capable types. The vector covers every entry of
	 * getGroupedProbabilisticInputs: single inputs or groups first, then higher-order
	 * combinations. The result has three rows, coefficient, lower and upper bound, in the order of
	 * the shown inputs. Shown inputs not among the computed entries get NaN in all three rows.
	 */
	public double[][] getCorrelationsForGroups(OutputReference output, List<OutputReference> shownInputs, Double timePoint, ECorrelationCoefficientType correlationType, ECorrelationDataProcess process,
			Double alpha) throws RepositoryException {
		if (!contains(output)) {
			return null;
		}
		// Shown inputs are wrapped like the computed entries, so indexOf can match them against
		// getGroupedProbabilisticInputs.
		ArrayList<OutputReference> tableInputs = new ArrayList<OutputReference>();
		for (OutputReference r : shownInputs) {
			if (r instanceof CorrelationOutputReference) {
				tableInputs.add(r);
			} else {
				tableInputs.add(new CorrelationOutputReference(r.getContextId(), r));
			}
		}
		int nboot = 300;
		ContextReference contextGUID = output.getContextId();
		SimulationContext context = parent.getContext(contextGUID);
		if (context == null) {
			return null;
		}

		SimulationInfo info = context.getSimulationInfo();

		List<OutputReference> inputsCalculated = null;
		List<OutputReference> probInputs = null;
		// probInputs supplies the sample rows of x, while inputsCalculated fixes the layout of the
		// coefficient vector.
		probInputs = getProbabilisticInputs(contextGUID);
		inputsCalculated = getGroupedProbabilisticInputs(contextGUID, correlationType);

		// Needs results from more than one simulation and at least one probabilistic input.
		if (context != null && hasProbabilisticResults(contextGUID) && probInputs.size() > 0) {
			double[] y = null;

			if (isTimeDependent(output) && timePoint != null) {
				y = interpolate(output, timePoint);
			} else if (!isTimeDependent(output)) {
				y = getForAllSimulations(output, 0);
			}

			if (y == null || y.length == 0) {
				return null;
			}

			double[][] x = new double[0][];
			AnalysisMethodInfo method = AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(correlationType);

			// x covers every probabilistic input of the context, not only the shown ones, because
			// the coefficients are computed jointly. A single input that is not contained gives
			// null.
			if (method == AnalysisMethodInfo.RANDOM) {
				x = new double[probInputs.size()][y.length];
				for (int i = 0; i < probInputs.size(); i++) {
					OutputReference input = probInputs.get(i);
					if (!contains(input)) {
						return null;
					}
					if (isTimeDependent(input)) {
						x[i] = interpolate(input, timePoint);
					} else {
						x[i] = getContext(contextGUID).getDataForAllSimulations(input, 0);
					}
				}
			}
			switch (process) {
				case RANK:
					if (method == AnalysisMethodInfo.RANDOM) {
						x = Rank.trf(x);
					}
					y = Rank.trf(y);
					break;
				case LOG:
					y = ArrayUtil.log(y);
					if (method == AnalysisMethodInfo.RANDOM) {
						for (int i = 0; i < x.length; i++) {
							x[i] = ArrayUtil.log(x[i]);
						}
					}
					break;
			}

			// One row per computed entry, with columns for the lower and upper bound, starting at
			// zero. Only XEASI writes into it; other types pass these zeros on as their interval
			// bounds.
			double[][] ci = new double[inputsCalculated.size()][2];
			// Availability is checked with combination types included.
			if (getAvailableCorrelationTypes(contextGUID, true).contains(correlationType)) {
				double[] corrTmp = new double[0];

				if (SensitivityAnalysisSettings.hasGroupSupport(correlationType)) {
					switch (correlationType) {

						// First-order EASI values and their intervals fill the leading slots. With
						// order 2 and at least two inputs, XEASI values follow, matching the
						// singles-then-pairs layout of inputsCalculated. Example: 3 inputs at
						// order 2 give 6 entries, where slots 0 to 2 hold EASI and slots 3 to 5
						// hold the pair values when XEASI yields one per pair.
						case XEASI:
							double[] corrTmp1Order = Sensitivity.easi(y, x);
							double[][] ci1Order = new double[corrTmp1Order.length][2];
							if (alpha != null) {
								ci1Order = Bootci.bca_ci(nboot, new Easi(y, x), alpha);
							}
							for (int k = 0; k < corrTmp1Order.length; k++) {
								System.arraycopy(ci1Order[k], 0, ci[k], 0, ci1Order[k].length);
							}
							// corrTmp is sized to all computed entries, so higher-order slots stay
							// 0 when the order is not 2.
							corrTmp = new double[inputsCalculated.size()];
							System.arraycopy(corrTmp1Order, 0, corrTmp, 0, corrTmp1Order.length);

							if (info.getOrder() == 2 && x.length >= 2) {
								double corr2TmpOrder[] = Sensitivity.xeasi(y, x);
								double ci2Order[][] = new double[corr2TmpOrder.length][2];
								if (alpha != null) {
									ci2Order = Bootci.bca_ci(nboot, new XEasi(y, x), alpha);
								}
								System.arraycopy(corr2TmpOrder, 0, corrTmp, corrTmp1Order.length, corr2TmpOrder.length);

								for (int k = 0; k < corr2TmpOrder.length; k++) {
									System.arraycopy(ci2Order[k], 0, ci[corrTmp1Order.length + k], 0, ci2Order[k].length);
								}
							}
							break;

						case EFAST_S1:
							Efast efastS1 = null;
							// With groups, the factor count passed is the number of group names;
							// otherwise it is the value from getP.
							if (info.getGrps() != null) {
								efastS1 = new Efast(info.getN(), info.getGroupNames().length, info.getMi(), info.getNr(), info.getSeed(), info.getGrps());
							} else {
								efastS1 = new Efast(info.getN(), info.getP(), info.getMi(), info.getNr(), info.getSeed());
							}
							corrTmp = efastS1.getS1(y);
							break;

						case EFAST_ST:
							Efast efastSt = null;
							if (info.getGrps() != null) {
								efastSt = new Efast(info.getN(), info.getGroupNames().length, info.getMi(), info.getNr(), info.getSeed(), info.getGrps());
							} else {
								efastSt = new Efast(info.getN(), info.getP(), info.getMi(), info.getNr(), info.getSeed());
							}
							corrTmp = efastSt.getSt(y);
							break;

						case SOBOLCUSTOM_S1:
							Sobol sobolS1 = null;
							// Only a null check decides on groups here; the SI and ST cases below
							// also require a non-empty group array.
							if (info.getGrps() != null) {
								sobolS1 = new Sobol(info.getN(), info.getGroupNames().length, info.getOrder(), info.getS(), info.getGrps());
							} else {
								sobolS1 = new Sobol(info.getN(), info.getP(), info.getOrder(), info.getS());
							}
							corrTmp = sobolS1.getS1(y);
							break;

						case SOBOLCUSTOM_SI:
							sobolS1 = null;
							if (info.getGrps() != null && info.getGrps().length > 0) {
								sobolS1 = new Sobol(info.getN(), info.getGroupNames().length, info.getOrder(), info.getS(), info.getGrps());
							} else {
								sobolS1 = new Sobol(info.getN(), info.getP(), info.getOrder(), info.getS());
							}
							// First-order values fill the leading slots. For higher orders, the Si
							// values are appended in the map's key iteration order, and that order
							// has to match the Combinations order in inputsCalculated for the
							// values to land on the right rows.
							double[] corrTmp1 = sobolS1.getS1(y);
							corrTmp = new double[inputsCalculated.size()];
							System.arraycopy(corrTmp1, 0, corrTmp, 0, corrTmp1.length);
							if (info.getOrder() > 1) {
								Sobol sobolSI = null;
								if (info.getGrps() != null && info.getGrps().length > 0) {
									sobolSI = new Sobol(info.getN(), info.getGroupNames().length, info.getOrder(), info.getS(), info.getGrps());
								} else {
									sobolSI = new Sobol(info.getN(), info.getP(), info.getOrder(), info.getS());
								}
								Map<Object[], Double> sobol_si = sobolSI.getSi(y);
								int c = 0;
								double[] siValues = new double[sobol_si.keySet().size()];
								for (Object[] key : sobol_si.keySet()) {
									siValues[c++] = sobol_si.get(key);
								}
								System.arraycopy(siValues, 0, corrTmp, corrTmp1.length, siValues.length);
							}
							break;
						case SOBOLCUSTOM_ST:
							Sobol sobolST = null;
							if (info.getGrps() != null && info.getGrps().length > 0) {
								sobolST = new Sobol(info.getN(), info.getGroupNames().length, info.getOrder(), info.getS(), info.getGrps());
							} else {
								sobolST = new Sobol(info.getN(), info.getP(), info.getOrder(), info.getS());
							}
							corrTmp = sobolST.getSt(y);
							break;
					}
				}

				// One column per shown input.
				double[][] correlations = new double[3][tableInputs.size()];
				// Coefficients are copied only when the selected type produced any.
				if (corrTmp.length > 0) {
					fillCorrelationsIntervals(tableInputs, correlations, inputsCalculated, corrTmp, ci);
				}
				// A shown input that is missing from the computed entries gets NaN in all three
				// rows, overriding whatever row 0 held.
				for (int k = 0; k < tableInputs.size(); k++) {
					int ind = inputsCalculated.indexOf(tableInputs.get(k));
					if (ind < 0) {
						correlations[0][k] = Double.NaN;
						correlations[1][k] = Double.NaN;
						correlations[2][k] = Double.NaN;
					}
				}

				return correlations;
			}

		}
		return null;
	}

	/**
	 * For each shown input, finds its position in the computed list and copies the coefficient
	 * and, when given, the interval bounds. An unmatched input leaves row 0 as it was and sets
	 * rows 1 and 2 to NaN. Example: computed [A, B, C] and shown [C, A] give row 0 =
	 * [calculatedCorrs[2], calculatedCorrs[0]].
	 */
	private void fillCorrelationsIntervals(List<OutputReference> inputs, double[][] correlations, List<OutputReference> calculatedInputs, double[] calculatedCorrs, double[][] condfidenceInterval) {
		for (int i = 0; i < inputs.size(); i++) {
			Integer index = Integer.valueOf(calculatedInputs.indexOf(inputs.get(i)));
			if (index != null && index.intValue() != -1) {
				correlations[0][i] = calculatedCorrs[index];
				if (condfidenceInterval != null) {
					correlations[1][i] = condfidenceInterval[index][0];
					correlations[2][i] = condfidenceInterval[index][1];
				} else {
					correlations[1][i] = Double.NaN;
					correlations[2][i] = Double.NaN;
				}
			} else {
				correlations[1][i] = Double.NaN;
				correlations[2][i] = Double.NaN;
			}
		}
	}

	/**
	 * true maps to RANK and false to NONE.
	 */
	public Double getR2(OutputReference output, List<OutputReference> inputs, Double timePoint, boolean ranked) throws RepositoryException {
		return getR2(output, inputs, timePoint, ranked ? ECorrelationDataProcess.RANK : ECorrelationDataProcess.NONE);
	}

	/**
	 * Returns null unless the output and every input are contained, the context has more than one
	 * simulation, inputs are non-empty, and timePoint is non-null, even for time-independent
	 * outputs. Inputs are always read at time index 0. RANK uses Descriptive.rr2y; LOG takes
	 * Math.log of every value, so non-positive values become NaN or -Infinity, and then uses
	 * Descriptive.r2y, as NONE does.
	 */
	public Double getR2(OutputReference output, List<OutputReference> inputs, Double timePoint, ECorrelationDataProcess ranked) throws RepositoryException {

		if (output == null || !contains(output)) {
			return null;
		}

		for (OutputReference input : inputs) {
			if (!contains(input)) {
				return null;
			}
		}

		ContextReference contextGUID = output.getContextId();

		if (hasProbabilisticResults(contextGUID) && inputs.size() > 0 && timePoint != null) {
			double[] correlations = new double[inputs.size()];

			double[] y = null;

			if (isTimeDependent(output) && timePoint != null) {
				y = interpolate(output, timePoint);
			} else if (!isTimeDependent(output)) {
				y = getForAllSimulations(output, 0);
			}

			if (y == null || y.length == 0) {
				return null;
			}

			// Each row is replaced below by an input's values across all simulations.
			double[][] x = new double[inputs.size()][y.length];

			for (int i = 0; i < correlations.length; i++) {
				OutputReference input = inputs.get(i);

				if (!contains(input)) {
					return null;
				}

				x[i] = parent.getContext(contextGUID).getDataForAllSimulations(input, 0);
			}

			double r2 = Double.NaN;
			switch (ranked) {
				case RANK:
					r2 = Descriptive.rr2y(x, y);
					break;
				case LOG:
					for (int i = 0; i < y.length; i++) {
						y[i] = Math.log(y[i]);
					}
					for (int i = 0; i < x.length; i++) {
						for (int j = 0; j < x[0].length; j++) {
							x[i][j] = Math.log(x[i][j]);
						}
					}
					r2 = Descriptive.r2y(x, y);
					break;
				case NONE:
					r2 = Descriptive.r2y(x, y);
					break;
			}
			return r2;
		} else
			return null;
	}

	/**
	 * The same listener can be registered more than once and is then notified once per
	 * registration.
	 */
	public void addResultModelListener(ResultModelListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * ArrayList.remove drops only the first matching registration.
	 */
	public void removeResultModelListener(ResultModelListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Added-result events carry the code 0; removed and moved events use 1 and 2.
	 */
	public void fireResultsAdded(ContextReference contextGUID, Collection<String> ids) {
		ResultModelEvent event = new ResultModelEvent(this, 0, contextGUID, ids);
		fireChangeEvent(event);
	}

	public void fireResultsRemoved(ContextReference contextGUID) {
		ResultModelEvent event = new ResultModelEvent(this, 1, contextGUID);
		fireChangeEvent(event);
	}

	public void fireResultsMoved(ContextReference from, ContextReference to) {
		// The new reference is passed before the old one, followed by null for the ids.
		ResultModelEvent event = new ResultModelEvent(this, 2, to, from, null);
		fireChangeEvent(event);
	}

	/**
	 * notifyModified runs before the listeners, and iterating over a copy lets listeners change
	 * the registrations while the event is being dispatched.
	 */
	private void fireChangeEvent(ResultModelEvent event) {
		notifyModified();
		List<ResultModelListener> clone = new ArrayList<ResultModelListener>(changeListeners);
		for (ResultModelListener l : clone) {
			l.changeOccured(event);
		}
	}

	/**
	 * True only for a known context with more than one simulation.
	 */
	public boolean isProbabilistic(ContextReference contextGUID) {
		SimulationContext context = parent.getContext(contextGUID);
		if (context != null) {
			return context.getNumberOfSimulations() > 1;
		}
		return false;
	}

	/**
	 * First element of this context's time vector, or NaN without one. Unlike the collection
	 * overload, no merging or sorting happens here.
	 */
	public double getStartTime(ContextReference contextGUID) throws RepositoryException {
		double[] time = getTime(contextGUID);
		if (time != null) {
			return time[0];
		}
		return Double.NaN;
	}

	/**
	 * Last element of this context's time vector, or NaN when none exists.
	 */
	public double getEndTime(ContextReference contextGUID) throws RepositoryException {
		double[] time = getTime(contextGUID);
		if (time != null) {
			return time[time.length - 1];
		}
		return Double.NaN;
	}

	/**
	 * Builds a sorted, duplicate-free time axis over the span of the given contexts. Several
	 * contexts take the earliest start and the latest end, and a context without a time vector
	 * gives NaN, which fails both comparisons and leaves the bounds as they are. Stored solver
	 * points are added when requested, then the generator's values. An empty set gives null.
	 */
	public double[] generateTimeSeries(ITimeSeriesGenerator timeSeries, boolean includeSolverTimePoints, ContextReference... contextGUIDs) throws RepositoryException {
		double[] data = null;
		double startTime = Double.MAX_VALUE;
		double endTime = Double.MIN_VALUE;
		if (contextGUIDs.length > 1) {
			for (int i = 0; i < contextGUIDs.length; i++) {
				double start = getStartTime(contextGUIDs[i]);
				double end = getEndTime(contextGUIDs[i]);

				if (start < startTime) {
					startTime = start;
				}
				if (end > endTime) {
					endTime = end;
				}
			}
			if (Double.isInfinite(startTime) || Double.isInfinite(endTime)) {
				return null;
			}
		} else if (contextGUIDs.length == 1) {
			// A single context with no time vector gives NaN bounds and a null result.
			startTime = getStartTime(contextGUIDs[0]);
			endTime = getEndTime(contextGUIDs[0]);
			if (Double.isNaN(startTime) || Double.isNaN(endTime)) {
				return null;
			}
		} else {
			return null;
		}

		Set<Double> time = new TreeSet<Double>();

		if (includeSolverTimePoints) {
			for (ContextReference guid : contextGUIDs) {
				CollectionUtil.addArray(getTime(guid), time);
			}
		}
		if (timeSeries != null) {
			// Example: stored times {0, 5, 10} and {2, 20} give the generator the range 0 to 20.
			time.addAll(timeSeries.generateValues(startTime, endTime));
		}

		return time.size() > 0 ? CollectionUtil.toArray(time) : null;
	}

	/**
	 * True as soon as any context holds at least one output.
	 */
	public boolean hasResults() {
		for (SimulationContext context : parent.getContexts()) {
			if (context.getNumberOfOutputs() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires a known context holding at least one output.
	 */
	public boolean hasResults(ContextReference contextGUID) {
		SimulationContext context = parent.getContext(contextGUID);
		return context != null && context.getNumberOfOutputs() > 0;
	}

	/**
	 * Results from more than one simulation are counted as probabilistic.
	 */
	public boolean hasProbabilisticResults(ContextReference contextGUID) {
		return hasResults(contextGUID) && parent.getContext(contextGUID).getNumberOfSimulations() > 1;
	}

	/**
	 * 0 for an unknown context.
	 */
	public int getNumberOfSimulations(ContextReference contextGUID) {
		SimulationContext context = parent.getContext(contextGUID);
		if (context != null) {
			return context.getNumberOfSimulations();
		}
		return 0;
	}

	/**
	 * The context must exist; it is not null-checked here.
	 */
	public double getNumberOfSimulations(OutputReference reference) {
		return parent.getContext(reference.getContextId()).getNumberOfSimulations();
	}

	/**
	 * The return shape depends on the output's dimension: null for a scalar, the single index-name
	 * object for one dimension, and a String[][] of both name lists for two. Higher dimensions, or
	 * a reference that is not contained, give null.
	 */
	public Object getIndexNames(OutputReference ref) {
		if (contains(ref)) {
			SimulationContext context = parent.getContext(ref.getContextId());
			OutputInfo info = context.getOutputInfo(ref.getOutputId());
			switch (info.getDimension()) {
				case 0:
					return null;
				case 1:
					return info.getIndexNames(0);
				case 2:
					return new String[][] { info.getIndexNames(0).toArray(), info.getIndexNames(1).toArray() };
			}
		}
		return null;
	}

	/**
	 * Takes the element at index from each row. Null rows leave 0.0 and an empty outer array gives
	 * null. Example: {{1, 2}, {3, 4}} with index 1 gives {2, 4}.
	 */
	public static double[] reduceFirstDimension(double[][] data, int index) {
		if (data.length == 0) {
			return null;
		}
		double[] result = new double[data.length];
		for (int i = 0; i < result.length; i++) {
			if (data[i] != null) {
				result[i] = data[i][index];
			}
		}
		return result;
	}

	@Override
	public SimulationModel getParent() {
		return parent;
	}

	/**
	 * Throws ClassCastException for any parent that is not a SimulationModel.
	 */
	public void setParent(IModelNode parent) {
		this.parent = (SimulationModel) parent;
	}

	public void addNotify() {
	}

	public void removeNotify() {
	}

	/**
	 * Validation is not tracked here: the state getters return null or false, and the listener,
	 * invalidate and visitor hooks do nothing.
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
	 * -1 for an unknown context; a known context must have SimulationInfo.
	 */
	public int getR(ContextReference contextGUID) {
		SimulationContext context = parent.getContext(contextGUID);
		if (context != null) {
			return context.getSimulationInfo().getR();
		}
		return -1;
	}

	/**
	 * null for an unknown context.
	 */
	public SimulationInfo getSimulationInfo(ContextReference contextGUID) {
		SimulationContext context = parent.getContext(contextGUID);
		if (context != null) {
			return parent.getContext(contextGUID).getSimulationInfo();
		}
		return null;
	}

	public SimulationContext getContext(ContextReference guid) {
		return parent.getContext(guid);
	}

	/**
	 * ref must be non-null.
	 */
	public SimulationContext getContext(OutputReference ref) {
		return parent.getContext(ref.getContextId());
	}

	/**
	 * True when at least one context has more than one simulation.
	 */
	public boolean isProbabilisticDataAvailable() {
		for (ContextReference ctx : parent.getContextReferences()) {
			if (isProbabilistic(ctx)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the reference list from SimulationUtil and removes the first null entry. It then keeps
	 * only references whose context equals that of the first remaining element.
	 */
	public List<OutputReference> getCorrelationOutputs(OutputReference... refs) {
		List<OutputReference> set = SimulationUtil.getOutputReferenceSet(getParent(), refs);
		set.remove(null);
		if (set.size() > 0) {
			ContextReference contextId = set.get(0).getContextId();
			Iterator<OutputReference> i = set.iterator();
			while (i.hasNext()) {
				OutputReference el = i.next();
				if (!el.getContextId().equals(contextId)) {
					i.remove();
				}
			}
		}
		return set;
	}

	/**
	 * Distinct non-null block types across all outputs of all contexts.
	 */
	public Set<String> getBlockTypes() {
		Set<String> types = new HashSet<String>();
		for (SimulationContext ctx : getParent().getContexts()) {
			for (OutputInfo info : ctx.getOutputInfo()) {
				if (info.getBlockType() != null) {
					types.add(info.getBlockType());
				}
			}
		}
		return types;
	}

	/**
	 * A snapshot array of the parent's context references.
	 */
	public ContextReference[] getContexts() {
		Set<ContextReference> refs = getParent().getContextReferences();
		return refs.toArray(new ContextReference[refs.size()]);
	}

	/**
	 * When any output belongs to oldRef, it returns a new list in which those outputs are
	 * recreated under newRef at the same positions. Otherwise the same list instance is returned.
	 * The given list is left unchanged in both cases.
	 */
	public static List<OutputReference> assignArchive(ContextReference oldRef, ContextReference newRef, List<OutputReference> outputs) {
		boolean containsLatestResult = false;
		for (OutputReference output : outputs) {
			ContextReference ctx = output.getContextId();
			if (ctx.equals(oldRef)) {
				containsLatestResult = true;
				break;
			}
		}
		if (containsLatestResult) {
			List<OutputReference> newOutputs = new ArrayList<OutputReference>(outputs);
			for (int i = 0; i < newOutputs.size(); i++) {
				OutputReference output = newOutputs.get(i);
				if (output.getContextId().equals(oldRef)) {
					newOutputs.set(i, OutputReference.create(newRef, output));
				}
			}
			return newOutputs;
		}
		return outputs;
	}

	/**
	 * With onlyReq set and a random-sampling type, inputs are filtered by the output's mapping;
	 * otherwise all probabilistic inputs of the output's context are returned.
	 */
	public List<OutputReference> getProbabilisticInputs(OutputReference first, ECorrelationCoefficientType type, boolean onlyReq) {
		if (onlyReq && AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(type) == AnalysisMethodInfo.RANDOM) {
			return getProbabilisticInputs(first);
		}
		return getProbabilisticInputs(first.getContextId());
	}

	/**
	 * Looks up the OutputInfo for the reference and resolves through the static overload.
	 */
	public OutputReference resolve(OutputReference linkRef, Object... indices) {
		return (linkRef == null) ? null : resolve(linkRef, getOutputInfo(linkRef), indices);
	}

	/**
	 * Fills the index names a reference lacks from the supplied indices. With none missing, the
	 * reference itself is returned, and fewer supplied indices than dimensions give null. Every
	 * chosen name set is checked with info.getIndices, and an unknown name gives null. Any other
	 * shape leaves the empty name array, producing a reference without indices.
	 */
	public static OutputReference resolve(OutputReference ref, OutputInfo info, Object... indices) {
		if (info == null || ref == null)
			return null;

		int linkDim = ref.getNumberOfIndices();
		int infoDim = info.getDimension();
		int nMissing = infoDim - linkDim;

		if (nMissing == 0)
			return ref;
		if (indices.length < infoDim)
			return null;

		String[] resolvedInds = new String[] {};
		if (infoDim == 1) {
			if (nMissing == 1) {
				int[] inds = info.getIndices(indices[0].toString());
				if (inds != null) {
					resolvedInds = new String[] { indices[0].toString() };
				} else {
					resolvedInds = null;
				}
			}
		} else if (infoDim == 2) {
			if (nMissing == 1) {
				// The reference's own first index is kept and the second supplied index fills the
				// gap. Example: ref index "a" with indices ("x", "b") resolves to ("a", "b").
				int[] inds = info.getIndices(ref.getIndices()[0], indices[1].toString());
				if (inds != null) {
					resolvedInds = new String[] { ref.getIndices()[0], indices[1].toString() };
				} else {
					resolvedInds = null;
				}
			} else if (nMissing == 2) {
				int[] inds = info.getIndices(indices[0].toString(), indices[1].toString());
				if (inds != null) {
					resolvedInds = new String[] { indices[0].toString(), indices[1].toString() };
				} else {
					resolvedInds = null;
				}
			}
		}

		if (resolvedInds != null) {
			return OutputReference.create(ref.getContextId(), ref.getOutputId(), resolvedInds);
		}
		return null;
	}

	public double getLinkedValue(EntryDataObject<?> edo, Object... indices) throws RepositoryException {

		// The link comes from PropertyHelper for the given indices, and its reference is resolved
		// against those same indices.
		ResultLink link = PropertyHelper.getLink(edo, indices);
		OutputReference ref = link.getOutputReference();
		OutputReference resolvedRef = resolve(ref, indices);
		int timePoint = 0;
		// Reads time index 0 of simulation 0.
		return get(resolvedRef, timePoint, 0);
	}

	public double[] getLinkedProbabilisticValues(EntryDataObject<?> edo, Object... indices) throws RepositoryException {

		ResultLink link = PropertyHelper.getLink(edo, indices);
		OutputReference ref = link.getOutputReference();
		OutputReference resolvedRef = resolve(ref, indices);
		int timePoint = 0;
		// All simulations at time index 0, or null when the resolved reference is not contained.
		return getForAllSimulations(resolvedRef, timePoint);
	}

	public double[] getLinkedValues(EntryDataObject<?> edo, Object... indices) throws RepositoryException {
		// Uses simulation 0.
		return getLinkedValues(edo, 0, indices);
	}

	public double[] getLinkedValues(EntryDataObject<?> edo, int simulation, Object... indices) throws RepositoryException {
		ResultLink link = PropertyHelper.getLink(edo, indices);
		OutputReference ref = link.getOutputReference();
		OutputReference resolvedRef = resolve(ref, indices);
		// A time-dependent link returns the whole series for the simulation, and any other link
		// returns a one-element array with its value at time index 0.
		if (isTimeDependent(resolvedRef)) {
			return getForAllTimePoints(resolvedRef, simulation);
		}
		double d = get(resolvedRef, 0, simulation);
		return new double[] { d };
	}

}

/*
 * Holds the time values that form the rows of a result table: each column's output reference gives
 * a context, the parent table's result model builds one time series covering all those contexts,
 * and the values are loaded into the row indices. The data is rebuilt whenever the time series
 * list, the solver-points flag or the parent changes. The time references of the contexts are kept
 * so that the default row name can show their units. Without a parent or result model, the rows
 * stay cleared.
 */
package se.belbezo.ecolego.presentation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class TimeRowInfo extends AbstractRowInfo {

	/**
	 * The time series list passed to the result model when time points are generated.
	 */
	TimeSeriesList timeSeries;

	/**
	 * Passed on to the result model to decide whether solver time points are included in the
	 * generated series.
	 */
	boolean includeSolverTimePoints;

	/**
	 * Time reference of each column context, found during the last regeneration and read only by
	 * the default name.
	 */
	private OutputReference[] timeReferences;

	public TimeRowInfo() {
		// Starts with no name and with solver time points included, as set by the name
		// constructor.
		this((String) null);
	}

	public TimeRowInfo(IRowInfo info) {
		super(info);
		// The source must be a TimeRowInfo or the cast fails. Each setter regenerates the data
		// against this row's own parent.
		setTimeSeriesList(((TimeRowInfo) info).getTimeSeriesList());
		setIncludeSolverTimePoints(((TimeRowInfo) info).isIncludeSolverTimePoints());
	}

	public TimeRowInfo(String name) {
		super(name);
		includeSolverTimePoints = true;
	}

	@Override
	public Class<?> getRowClass() {
		return Double.class;
	}

	public boolean isIncludeSolverTimePoints() {
		return includeSolverTimePoints;
	}

	public void setIncludeSolverTimePoints(boolean includeSolverTimeSeries) {
		// Rebuilds only when the flag actually changes, so setting the current value costs
		// nothing.
		if (includeSolverTimePoints != includeSolverTimeSeries) {
			this.includeSolverTimePoints = includeSolverTimeSeries;
			generateDataFromTimeSeries();
		}
	}

	public TimeSeriesList getTimeSeriesList() {
		return timeSeries;
	}

	public void setTimeSeriesList(TimeSeriesList timeSeries) {
		this.timeSeries = timeSeries;
		generateDataFromTimeSeries();
	}

	private void generateDataFromTimeSeries() {
		// Old indices are cleared first, so a missing parent leaves the row empty and not stale.
		clear();
		if (getParent() == null || getParent().getResultModel() == null)
			return;
		Table table = getParent();
		ResultModel resultModel = table.getResultModel();
		Set<OutputReference> timeReferenceSet = new HashSet<OutputReference>();
		Set<ContextReference> contextGUIDs = new HashSet<ContextReference>();
		// Gathers the distinct contexts from every column that has an output reference. Columns
		// that share a context add it only once.
		for (int i = 0; i < table.getColumnCount(); ++i) {
			OutputReference ref = table.getColumnInfo(i).getOutputReference();
			if (ref != null)
				contextGUIDs.add(ref.getContextId());
		}
		double[] timeData = null;
		if (contextGUIDs.size() > 0) {
			// generate time series for these contexts (this might return an empty array)
			try {
				timeData = resultModel.generateTimeSeries(timeSeries, includeSolverTimePoints, contextGUIDs
						.toArray(new ContextReference[] {}));
			}
			catch (RepositoryException e) {
				// ignore, timeData stays empty and falls back to a single zero point
			}
			// collect the time reference of each context, used for the units in the default name
			for (ContextReference ctx : contextGUIDs)
				timeReferenceSet.add(resultModel.getTimeReference(ctx));
		}
		// Failure, a null result or an empty result all give a single time point of 0.0, so the
		// table always has at least one row when a result model exists.
		if (ArrayUtil.isEmpty(timeData))
			timeData = new double[] { 0.0 };
		CollectionUtil.addArray(timeData, indices);
		this.timeReferences = timeReferenceSet.toArray(new OutputReference[timeReferenceSet.size()]);
	}

	@Override
	public void setParent(final Table table) {
		// Columns and result model come from the parent, so the time data must be rebuilt against
		// the new table.
		super.setParent(table);
		// on a parent change, regenerate the time data for the new parent
		notifyDataChanged();
	}

	public void notifyDataChanged() {
		generateDataFromTimeSeries();
	}

	@Override
	public String getDefaultName() {
		if (getParent() == null || getParent().getResultModel() == null)
			return EcolegoLabels.TIME;
		Set<IUnit> units = new HashSet<IUnit>();
		// Each non-empty unit is collected once. For example, units days and years give the
		// message filled with "days,years", in hash-set order. With no units, the plain time label
		// is used.
		if (timeReferences != null && timeReferences.length > 0) {
			for (OutputReference timeRef : timeReferences) {
				IUnit unit = getParent().getResultModel().getUnit(timeRef);
				if (!StringUtil.isEmpty(unit)) {
					units.add(unit);
				}
			}
			if (units.size() > 0) {
				StringBuilder unitNames = new StringBuilder();
				Iterator<IUnit> i = units.iterator();
				while (i.hasNext()) {
					unitNames.append(i.next().getFullName());
					if (i.hasNext()) {
						unitNames.append(",");
					}
				}
				return String
						.format(EcolegoMessages.getString("TimeRowInfo.DefaultRowNameWithUnit"), unitNames.toString()); //$NON-NLS-1$
			}
		}
		return EcolegoLabels.TIME;
	}
}

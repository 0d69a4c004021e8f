/*
 * Table model for a correlation overview, where one CorrelationOverviewRowInfo carries the output
 * and inputs and each column supplies a coefficient type. notifyDataChanged remaps stored
 * references when results move to a new context. For other events that match the row's output
 * context, or carry no context, it rebuilds the grouped input list from the simulation's result
 * model and then passes the event on to Table. The nested factory makes copying and creating rows
 * and columns produce the overview-specific info types that the casting getters rely on.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.CorrelationOutputReference;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;

public class CorrelationOverviewTable extends Table {

	public CorrelationOverviewTable(final String name) {
		super(name);
	}

	public CorrelationOverviewTable(final Table d) {
		super(d);
	}

	/**
	 * Created lazily by getColumnFactory. It is not set by either constructor.
	 */
	CorrelationOverviewColumnFactory factory;

	@Override
	public IColumnFactory getColumnFactory() {
		if (this.factory == null) {
			this.factory = new CorrelationOverviewColumnFactory();
		}
		return this.factory;
	}

	@Override
	public void update(final Object o) throws PropertyVetoException {
		super.update(o);

		// After Table applies the update, forces a full recompute of the grouped inputs.
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	@Override
	public CorrelationOverviewRowInfo getRowInfo() {
		return (CorrelationOverviewRowInfo) super.getRowInfo();
	}

	@Override
	public CorrelationOverviewColumnInfo getColumnInfo(final int i) {
		return (CorrelationOverviewColumnInfo) super.getColumnInfo(i);
	}

	@Override
	public void notifyDataChanged(final ResultModelEvent event) {
		// A detached table ignores events, since notifyDataChangedForGroups walks up the parent
		// chain to reach the simulation model.
		if (this.getParent() == null) {
			return;
		}
		final CorrelationOverviewRowInfo rowInfo = getRowInfo();
		final ContextReference ctxRef = event.getContextReference();
		// Event type 2: the context reference was replaced, remap references to the new context
		if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED) {
			final ContextReference old = event.getOldContextReference();

			List<OutputReference> inputs = rowInfo.getInputs();

			// The list is edited in place, so setInputs is not called. Each entry whose context
			// equals the old one is rebuilt with the same name under the new context.
			for (int i = 0; (inputs != null) && (i < inputs.size()); i++) {
				OutputReference ref = inputs.get(i);
				if (ref.getContextId().equals(old)) {
					ref = OutputReference.create(ctxRef, ref.getName());
					inputs.set(i, ref);
				}
			}

			OutputReference ref = rowInfo.getOutput();
			if ( (ref != null) && ref.getContextId().equals(old)) {
				// setOutputId also notifies the row info's parent when one is set.
				rowInfo.setOutputId(OutputReference.create(ctxRef, ref.getName()));
			}
		} else {

			final OutputReference ref = rowInfo.getOutput();
			// A null event context counts as a change in every context, and an event for another
			// context is ignored. Nothing is recomputed while no output is chosen.
			if ( (ref != null) && ( (ctxRef == null) || ref.getContextId().equals(ctxRef))) {
				notifyDataChangedForGroups(event);
				super.notifyDataChanged(event);
			}
		}
	}

	/**
	 * Returns the context of the first column that has an output reference, or null when no column
	 * has one.
	 */
	public ContextReference getContext() {
		ContextReference context = null;
		for (final IColumnInfo col : columnInfos) {
			final OutputReference output = col.getOutputReference();
			if (output != null) {
				context = output.getContextId();
				break;
			}
		}
		return context;
	}

	private void notifyDataChangedForGroups(final ResultModelEvent event) {
		// Reaches the result model through three levels of parents, so this only works inside a
		// full presentation hierarchy.
		final ResultModel resultModel = getParent().getParent().getParent().getSimulationModel()
				.getResultModel();
		final CorrelationOverviewRowInfo rowInfo = getRowInfo();
		final OutputReference output = rowInfo.getOutput();
		final ContextReference context = output.getContextId();
		// A TreeSet merges the inputs returned for several coefficient types without duplicates
		// and keeps them sorted, which sets the row order.
		Set<OutputReference> inputs = new TreeSet<OutputReference>();
		for (final IColumnInfo col : columnInfos) {
			final CorrelationOverviewColumnInfo colInfo = (CorrelationOverviewColumnInfo) col;

			if (output != null) {
				colInfo.getCoefficientType();
				boolean onlyReq = rowInfo.isOnlyRequiredCorrelations();
				// Restricting to required correlations is disabled here
				onlyReq = false;
				if (onlyReq) {
				} else {
					inputs.addAll(resultModel.getGroupedProbabilisticInputs(context, colInfo
							.getCoefficientType()));
				}
			}
		}

		List<OutputReference> groupedInputs = new ArrayList<OutputReference>(inputs);
		// Inputs receive the flattened single references, while the indices keep the grouped
		// entries as table rows.
		getRowInfo().setInputs(extractOutputs(groupedInputs));
		getRowInfo().setIndices(groupedInputs);
	}

	/**
	 * Flattens group references into their members and adds each member only if it is not yet
	 * present; plain references are appended as they come. Example: [A, group(A, B)] yields [A,
	 * B].
	 */
	private List<OutputReference> extractOutputs(final List<OutputReference> indices) {
		List<OutputReference> ret = new ArrayList<OutputReference>();
		for (final OutputReference r : indices) {
			if ( ! (r instanceof CorrelationOutputReference)) {
				ret.add(r);
			} else {
				final CorrelationOutputReference cr = (CorrelationOutputReference) r;
				for (final OutputReference ccr : cr.getReferences()) {
					if ( !ret.contains(ccr)) {
						ret.add(ccr);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * The copy methods cast their arguments, so they accept only the overview row and column
	 * types.
	 */
	private static class CorrelationOverviewColumnFactory implements IColumnFactory {

		@Override
		public IColumnInfo copyColumnInfo(final IColumnInfo i) {
			return new CorrelationOverviewColumnInfo((CorrelationOverviewColumnInfo) i);
		}

		@Override
		public IRowInfo copyRowInfo(final IRowInfo i) {
			return new CorrelationOverviewRowInfo((CorrelationOverviewRowInfo) i);
		}

		@Override
		public IColumnInfo createColumnInfo(final String name) {
			return new CorrelationOverviewColumnInfo(name);
		}

		@Override
		public IRowInfo createRowInfo(final String name) {
			return new CorrelationOverviewRowInfo(name);
		}
	}

}

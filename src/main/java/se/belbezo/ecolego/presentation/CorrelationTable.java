/*
 * Table model for correlation results, where the columns pick outputs and the single row info
 * picks the coefficient type and options. Column edits, updates and result events all go through
 * notifyDataChanged. For types not tied to random sampling it first turns off the required-only
 * option, then rebuilds the row indices from the result model. Types with group support get
 * grouped inputs plus a flattened input list; other types get plain probabilistic inputs. When the
 * row info asks for R2, an R2 reference is placed first and the first row is highlighted. A
 * rebuild needs a parent chain leading to the simulation model and at least one column with an
 * output.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.CorrelationOutputReference;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTable extends Table {

	/**
	 * Context-free reference named by the R2 label, used as the leading row when the R2 row is
	 * shown.
	 */
	final static OutputReference R2_REFERENCE = OutputReference.create(new ContextReference(null,
			null), EcolegoLabels.R2);

	public CorrelationTable(final String name) {
		super(name);
	}

	public CorrelationTable(final Table d) {
		super(d);
	}

	CorrelationColumnFactory factory;

	@Override
	public IColumnFactory getColumnFactory() {
		if (this.factory == null) {
			this.factory = new CorrelationColumnFactory();
		}
		return this.factory;
	}

	@Override
	public void setColumnInfo(final int i, final IColumnInfo columnInfo) {
		super.setColumnInfo(i, columnInfo);

		// Each column change triggers a full rebuild, because the row list depends on the outputs
		// of the columns.
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	@Override
	public void addColumnInfo(final int i, final IColumnInfo columnInfo) {
		super.addColumnInfo(i, columnInfo);

		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	@Override
	public void removeColumn(final int i) {
		super.removeColumn(i);

		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	@Override
	public void update(final Object o) throws PropertyVetoException {
		super.update(o);

		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	@Override
	public CorrelationRowInfo getRowInfo() {
		return (CorrelationRowInfo) super.getRowInfo();
	}

	@Override
	public void notifyDataChanged(final ResultModelEvent event) {
		if (this.getParent() == null) {
			return;
		}

		final ECorrelationCoefficientType type = getRowInfo().getCorrelationType();
		// With no coefficient type chosen, no rows are rebuilt and Table is not notified either.
		if (type == null || type == ECorrelationCoefficientType.NONE) {
			return;
		}

		if ( !AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(type)
				.equals(AnalysisMethodInfo.RANDOM)) {
			// For any type whose analysis method is not RANDOM, the required-only option is
			// switched off. setOnlyRequiredCorrelations notifies the parent only when this
			// actually changes the flag.
			getRowInfo().setOnlyRequiredCorrelations(false);
		}

		if (SensitivityAnalysisSettings.hasGroupSupport(type)) {
			notifyDataChangedForGroups(event);
		} else {
			notifyDataChangedNormal(event);
		}
		// Table's own handling runs after the indices have been rebuilt.
		super.notifyDataChanged(event);
	}

	private void notifyDataChangedNormal(final ResultModelEvent event) {
		final ResultModel resultModel = getParent().getParent().getParent().getSimulationModel()
				.getResultModel();
		final CorrelationRowInfo rowInfo = getRowInfo();

		// The first-row highlight follows the R2 setting even when the event is for another
		// context and nothing is rebuilt.
		setHighlightFirst(rowInfo.isShowR2());
		if ( !checkHasDataChanged(event)) {
			return;
		}

		final ContextReference context = getContext();
		if (context == null) {
			return;
		}
		final List<OutputReference> inputs = new ArrayList<OutputReference>();

		// Required-only collects the inputs that each column's output depends on, merged through a
		// HashSet, so their order is not fixed. Otherwise it uses all probabilistic inputs of the
		// first column's context.
		if (rowInfo.isOnlyRequiredCorrelations()) {
			final Set<OutputReference> inputCollection = new HashSet<OutputReference>();
			for (final IColumnInfo col : columnInfos) {
				final OutputReference output = col.getOutputReference();
				if (output != null) {
					inputCollection.addAll(resultModel.getProbabilisticInputs(output));
				}
			}
			inputs.addAll(inputCollection);

		} else {
			inputs.addAll(resultModel.getProbabilisticInputs(context));
		}

		if (getRowInfo().isShowR2()) {
			// R2 goes first so that it lines up with the highlighted first row.
			inputs.add(0, R2_REFERENCE);
		}

		getRowInfo().setIndices(inputs);
	}

	private void notifyDataChangedForGroups(final ResultModelEvent event) {
		final ResultModel resultModel = getParent().getParent().getParent().getSimulationModel()
				.getResultModel();
		final CorrelationRowInfo rowInfo = getRowInfo();

		setHighlightFirst(rowInfo.isShowR2());
		if ( !checkHasDataChanged(event)) {
			return;
		}

		final ContextReference context = getContext();
		if (context == null) {
			return;
		}

		List<OutputReference> groupedInputs;

		// Only XEASI limits the grouped inputs to those of the column outputs; every other grouped
		// type takes all grouped inputs of the context.
		if ( (rowInfo.getCorrelationType() == ECorrelationCoefficientType.XEASI)
				&& rowInfo.isOnlyRequiredCorrelations()) {
			final Set<OutputReference> inputsSet = new TreeSet<OutputReference>();
			for (final IColumnInfo col : columnInfos) {
				final OutputReference output = col.getOutputReference();
				if (output != null) {
					inputsSet.addAll(resultModel.getGroupedProbabilisticInputs(rowInfo
							.getCorrelationType(), output));
				}
			}
			groupedInputs = new ArrayList<OutputReference>(inputsSet);
		} else {
			groupedInputs = new ArrayList<OutputReference>(resultModel.getGroupedProbabilisticInputs(context, rowInfo
					.getCorrelationType()));
		}

		// Flattens groups into unique single references for the row info, while the rows
		// themselves stay grouped. Example: grouped [A, group(A, B)] gives inputs [A, B], and rows
		// [R2, A, group(A, B)] when R2 is shown.
		final List<OutputReference> singleInputs = new ArrayList<OutputReference>();
		for (final OutputReference input : groupedInputs) {
			if (input instanceof CorrelationOutputReference) {
				final CorrelationOutputReference cin = (CorrelationOutputReference) input;

				final List<OutputReference> subInputs = extractOutputs(cin.getReferences());
				for (final OutputReference r : subInputs) {
					if ( !singleInputs.contains(r)) {
						singleInputs.add(r);
					}
				}
			} else {
				if ( !singleInputs.contains(input)) {
					singleInputs.add(input);
				}
			}
		}
		rowInfo.setInputs(singleInputs);
		final List<OutputReference> rows = new ArrayList<OutputReference>();
		if (getRowInfo().isShowR2()) {
			rows.add(0, R2_REFERENCE);
		}
		rows.addAll(groupedInputs);
		getRowInfo().setIndices(rows);
	}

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

	/**
	 * Checks the context reference in the event and compares with the context references in the column infos.
	 * 
	 * @param event the event to check
	 * @return true if the event has no context reference or one of the columns uses it
	 */
	public boolean checkHasDataChanged(final ResultModelEvent event) {
		getRowInfo();
		if (event.getContextReference() == null) {
			return true;
		}
		final ContextReference ctxRef = event.getContextReference();

		// Columns without an output are skipped, and a match on any one column's context is
		// enough.
		for (final IColumnInfo info : columnInfos) {
			if (info.getOutputReference() != null && info.getOutputReference().getContextId().equals(ctxRef)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Plain references are appended as they come; members of a group reference are added only if
	 * not yet in the result.
	 */
	private List<OutputReference> extractOutputs(final List<OutputReference> indices) {
		final List<OutputReference> ret = new ArrayList<OutputReference>();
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
	 * Makes copies and new infos use the correlation types that the cast in getRowInfo expects.
	 */
	private static class CorrelationColumnFactory implements IColumnFactory {

		@Override
		public IColumnInfo copyColumnInfo(final IColumnInfo i) {
			return new CorrelationColumnInfo((CorrelationColumnInfo) i);
		}

		@Override
		public IRowInfo copyRowInfo(final IRowInfo i) {
			return new CorrelationRowInfo((CorrelationRowInfo) i);
		}

		@Override
		public IColumnInfo createColumnInfo(final String name) {
			return new CorrelationColumnInfo(name);
		}

		@Override
		public IRowInfo createRowInfo(final String name) {
			return new CorrelationRowInfo(name);
		}
	}
}

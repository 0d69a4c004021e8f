/*
 * Holds the settings of the single row of a correlation overview table: the output under study,
 * the list of input references, a time point, a data process, a confidence interval and a flag for
 * restricting to required correlations. When the row info has a parent, each setter stores its
 * value and then sends ALL_CHANGED to that parent so the table can recompute. setInputs stores and
 * notifies only when the new list differs from the current one. The copy constructor copies the
 * indices and every setting, and the new row info shares the source's inputs list object.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.model.EConfidenceInterval;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.util.Util;

public class CorrelationOverviewRowInfo extends AbstractRowInfo<OutputReference> {

	private Double timePoint;
	private boolean includeOnlyRequiredCorrelations;
	private OutputReference outputId;
	/**
	 * Package-visible. Holds the flattened input references that the owning table sets, and stays
	 * null until then.
	 */
	List<OutputReference> inputs;
	private ECorrelationDataProcess process;
	private EConfidenceInterval ci = EConfidenceInterval.NONE;

	/**
	 * Passes a null name, which the String constructor replaces with the INPUT label.
	 */
	public CorrelationOverviewRowInfo() {
		this( (String) null);
	}

	public CorrelationOverviewRowInfo(final CorrelationOverviewRowInfo ri) {
		super(ri);
		this.setIndices(ri.getIndices());
		this.outputId = ri.getOutput();
		this.process = ri.getProcess();
		this.inputs = ri.getInputs();
		this.ci = ri.getConfidenceInterval();
		this.timePoint = ri.getTimePoint();
		this.includeOnlyRequiredCorrelations = ri.isOnlyRequiredCorrelations();
	}

	@Override
	public Class<?> getRowClass() {
		return OutputReference.class;
	}

	public List<OutputReference> getInputs() {
		return inputs;
	}

	public void setInputs(final List<OutputReference> refs) {
		// Repeating the same list stores nothing and sends no extra ALL_CHANGED event to the
		// parent.
		if ( !Util.safeEquals(refs, inputs)) {
			this.inputs = refs;
			if (this.getParent() != null) {
				getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	public boolean isOnlyRequiredCorrelations() {
		return includeOnlyRequiredCorrelations;
	}

	/**
	 * A null name falls back to the INPUT label. Process and confidence interval start at NONE and
	 * the required-correlations flag starts false, while output, inputs and time point stay null.
	 */
	public CorrelationOverviewRowInfo(final String name) {
		super((name == null) ? EcolegoLabels.INPUT : name);
		this.process = ECorrelationDataProcess.NONE;
		this.ci = EConfidenceInterval.NONE;
		includeOnlyRequiredCorrelations = false;
	}

	/**
	 * Unlike setInputs, this notifies the parent even when the flag keeps its value.
	 */
	public void setOnlyRequriedCorrelations(final boolean onlyRequiredCorrelations) {
		this.includeOnlyRequiredCorrelations = onlyRequiredCorrelations;
		if (this.getParent() != null) {
			getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}
	}

	public Double getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(final Double timePoint) {
		this.timePoint = timePoint;
		if (this.getParent() != null) {
			getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}
	}

	@Override
	public String getDefaultName() {
		return EcolegoLabels.INPUT;
	}

	public OutputReference getOutput() {
		return outputId;
	}

	public void setOutputId(final OutputReference id) {
		this.outputId = id;
		if (this.getParent() != null) {
			this.getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}
	}

	public void setProcess(final ECorrelationDataProcess process) {
		this.process = process;
		if (this.getParent() != null) {
			getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}
	}

	public ECorrelationDataProcess getProcess() {
		return process;
	}

	public EConfidenceInterval getConfidenceInterval() {
		return ci;
	}

	public void setConfidenceInterval(final EConfidenceInterval ci) {
		this.ci = ci;
		if (this.getParent() != null) {
			this.getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}
	}
}

/*
 * Row settings for a correlation table: coefficient type, data process, time point, whether only
 * required correlations are listed, whether an R2 row is shown, and the flattened input list. Each
 * public setter changes its field only when the value differs. After a change it sends ALL_CHANGED
 * to the parent, if one is attached, so the table rebuilds its rows. setInputs and getInputs are
 * package-visible and never notify, and CorrelationTable calls setInputs from inside its own
 * change handling.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationRowInfo extends AbstractRowInfo<OutputReference> {

	private Double timePoint;
	private ECorrelationCoefficientType correlationType;
	private ECorrelationDataProcess process;
	/**
	 * Holds the single references that grouped rows expand to, and stays null until the table sets
	 * it.
	 */
	private List<OutputReference> inputs;
	private boolean showR2;
	private boolean onlyRequiredCorrelations;

	public CorrelationRowInfo() {
		this( (String) null);
	}

	/**
	 * Copies every setting; the inputs list is shared by reference with the source row info.
	 */
	public CorrelationRowInfo(final CorrelationRowInfo ri) {
		super(ri);
		setIndices(ri.getIndices());
		this.correlationType = ri.getCorrelationType();
		this.process = ri.getProcess();
		this.timePoint = ri.getTimePoint();
		this.onlyRequiredCorrelations = ri.isOnlyRequiredCorrelations();
		this.inputs = ri.getInputs();
		this.showR2 = ri.showR2;

	}

	/**
	 * New rows default to Spearman coefficients, no data process, required correlations only and
	 * no R2 row; the time point stays null.
	 */
	public CorrelationRowInfo(final String name) {
		super( (name == null) ? EcolegoLabels.DEFAULT : name);
		this.correlationType = ECorrelationCoefficientType.SPEARMAN;
		this.process = ECorrelationDataProcess.NONE;
		this.onlyRequiredCorrelations = true;
		this.showR2 = false;
	}

	@Override
	public Class<?> getRowClass() {
		return OutputReference.class;
	}

	public Double getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(final Double timePoint) {
		if ( !Util.safeEquals(this.timePoint, timePoint)) {
			this.timePoint = timePoint;

			if (getParent() != null) {
				this.getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	public ECorrelationCoefficientType getCorrelationType() {
		return correlationType;
	}

	public void setCorrelationType(final ECorrelationCoefficientType correlationType) {
		// Enum values are compared by identity, so setting the current type sends no event.
		if (correlationType != this.correlationType) {
			this.correlationType = correlationType;
			if (getParent() != null) {
				getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	public ECorrelationDataProcess getProcess() {
		return process;
	}

	public void setProcess(final ECorrelationDataProcess process) {
		if (process != this.process) {
			this.process = process;
			if (this.getParent() != null) {
				this.getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	@Override
	public String getDefaultName() {
		return EcolegoLabels.DEFAULT;
	}

	public boolean isOnlyRequiredCorrelations() {
		return onlyRequiredCorrelations;
	}

	public void setOnlyRequiredCorrelations(final boolean isOnlyRequiredCorrelations) {
		if (isOnlyRequiredCorrelations != this.onlyRequiredCorrelations) {
			this.onlyRequiredCorrelations = isOnlyRequiredCorrelations;
			if (getParent() != null) {
				this.getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	public void setShowR2(final boolean showR2) {
		if (this.showR2 != showR2) {
			this.showR2 = showR2;
			if (getParent() != null) {
				getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
			}
		}
	}

	public boolean isShowR2() {
		return showR2;
	}

	/**
	 * Unlike the public setters, this sends no change event.
	 */
	void setInputs(final List<OutputReference> refs) {
		if ( !Util.safeEquals(refs, this.inputs)) {
			this.inputs = refs;
		}
	}

	List<OutputReference> getInputs() {
		return inputs;
	}
}

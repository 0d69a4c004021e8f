/*
 * Holds one parameter value: a nominal Double, an optional PDF child, and distribution statistics
 * such as min, max, mean and percentiles kept as typed properties through PropertyInfo descriptors
 * on the superclass. The value and PDF setters act only on a change, then invalidate the entry and
 * fire a property change named by the PROPERTY_ constants. The entry owns its PDF: it makes itself
 * the PDF's parent, forwards addNotify and removeNotify to it, and invalidates it after any
 * property write.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class ParameterEntry extends ValueContainerEntry {
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_MIN_VALUE = "min";
	public static final String PROPERTY_MAX_VALUE = "max";
	public static final String PROPERTY_PDF = "pdf";

	/**
	 * Each descriptor pairs a property key with a label, value type and description; the statistic
	 * getters and setters below read and write through them.
	 */
	public static final PropertyInfo<Double> VALUE = new PropertyInfo<Double>(PROPERTY_VALUE, EcolegoLabels.VALUE, Double.class, EcolegoLabels.VALUE);
	public static final PropertyInfo<Double> MIN_VALUE = new PropertyInfo<Double>(PROPERTY_MIN_VALUE, EcolegoLabels.MIN_VALUE, Double.class, EcolegoLabels
	    .MIN_VALUE);
	public static final PropertyInfo<Double> MAX_VALUE = new PropertyInfo<Double>(PROPERTY_MAX_VALUE, EcolegoLabels.MAX_VALUE, Double.class, EcolegoLabels
	    .MAX_VALUE);

	public static final PropertyInfo<PDF> PDF = new PropertyInfo<PDF>(PROPERTY_PDF, EcolegoLabels.PDF, PDF.class,
	    EcolegoLabels.PROBABILITY_DENSITY_FUNCTION);

	public static final PropertyInfo<Double> MEAN =
	    new PropertyInfo<Double>("mean", EcolegoMessages.getString("ParameterEntry.PropertyMeanName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyMeanDescription"));
	public static final PropertyInfo<Double> STD_DEV =
	    new PropertyInfo<Double>("sd", EcolegoMessages.getString("ParameterEntry.PropertyStdDevName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyStdDevDescription"));
	public static final PropertyInfo<Double> GM =
	    new PropertyInfo<Double>("gm", EcolegoMessages.getString("ParameterEntry.PropertyGMName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyGMDescription"));
	public static final PropertyInfo<Double> GSD =
	    new PropertyInfo<Double>("gsd", EcolegoMessages.getString("ParameterEntry.PropertyGSDName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyGSDDescription"));
	public static final PropertyInfo<Double> P1 =
	    new PropertyInfo<Double>("p1", EcolegoMessages.getString("ParameterEntry.PropertyLowerValueName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyLowerValueDescription"));
	public static final PropertyInfo<Double> X1 =
	    new PropertyInfo<Double>("x1", EcolegoMessages.getString("ParameterEntry.PropertyLowerPercName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyLowerPercDescription"));
	public static final PropertyInfo<Double> P2 =
	    new PropertyInfo<Double>("p2", EcolegoMessages.getString("ParameterEntry.PropertyUpperValueName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyUpperValueDescription"));
	public static final PropertyInfo<Double> X2 =
	    new PropertyInfo<Double>("x2", EcolegoMessages.getString("ParameterEntry.PropertyUpperPercName"), Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyUpperPercDescription"));

	public static final PropertyInfo<Double> MODE =
	    new PropertyInfo<Double>("mode", Labels.MODE_STAT, Double.class, EcolegoMessages.getString("ParameterEntry.ModeDescription"));
	public static final PropertyInfo<Double> MEDIAN =
	    new PropertyInfo<Double>("median", Labels.MEDIAN_STAT, Double.class, EcolegoMessages
	        .getString("ParameterEntry.PropertyMedianDescription"));

	public static final PropertyInfo<Integer> N =
	    new PropertyInfo<Integer>("n", Labels.N_STAT, Integer.class, EcolegoMessages.getString("ParameterEntry.PropertyNDescription"));

	Double value;
	PDF pdf;

	@Override
	public boolean isEmpty() {
		// Empty only when the superclass reports empty and both value and PDF are null.
		return super.isEmpty() && value == null && pdf == null;
	}

	/**
	 * Only the unit is set; value and PDF stay null.
	 */
	public ParameterEntry(final IUnit unit) {
		setValueUnit(unit);
	}

	public ParameterEntry(Double value, PDF pdf) {
		this(null, value, pdf);
	}

	public ParameterEntry(String id, Double value, PDF pdf) {
		// Goes through the setters, so construction already fires change events and attaches any
		// given PDF to this entry.
		setId(id);
		setValue(value);
		setPdf(pdf);
	}

	public ParameterEntry() {
		this(null, null, null);
	}

	public ParameterEntry(double value) {
		this(null, value, null);
	}

	public ParameterEntry(ParameterEntry d) {
		super(d);
		if (d.getPdf() != null) {
			// A new PDF built from the text, so the copy neither shares nor re-parents the
			// original's PDF.
			setPdf(new PDF(d.getPdf()));
		}
		setValue(d.getValue());
	}

	public ParameterEntry(GUID dbGUID) {
		setDBGUID(dbGUID);
	}

	public PDF getPdf() {
		return pdf;
	}

	public void setPdf(PDF pdf) {
		// Re-setting a PDF that EventUtil.hasChanged reports as unchanged is ignored, so it is not
		// detached and reattached.
		if (EventUtil.hasChanged(pdf, this.pdf)) {
			PDF old = this.pdf;
			if (old != null) {
				// The old PDF is detached first so it no longer refers to this entry.
				old.removeNotify();
				old.setParent(null);
			}
			this.pdf = pdf;
			if (pdf != null) {
				// The parent is set before addNotify, so the PDF is already attached when it
				// parses lazily.
				this.pdf.setParent(this);
				this.pdf.addNotify();
			}
			invalidate();
			// Fired after the swap, with the old PDF already detached.
			firePropertyChange(PROPERTY_PDF, old, pdf);
		}
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		// Only a change reported by EventUtil.hasChanged invalidates the entry and fires an event.
		if (EventUtil.hasChanged(value, this.value)) {
			Double old = this.value;
			this.value = value;
			invalidate();
			firePropertyChange(PROPERTY_VALUE, old, value);
		}
	}

	@Override
	public void accept(IVisitor v) {
		// Visits the entry before its PDF, so visitors reach the parent first.
		v.visit(this);
		if (pdf != null) {
			v.visit(pdf);
		}
	}

	@Override
	public String toString() {
		return "Value:" + value + " " + getValueUnit() + " pdf:" + pdf + " author:" + getValueAuthor() + " ref:"
		    + getReference();
	}

	@Override
	public void addNotify() {
		if (pdf != null) {
			pdf.addNotify();
		}
	}

	@Override
	public void removeNotify() {
		if (pdf != null) {
			pdf.removeNotify();
		}
	}

	@Override
	public <T> void setProperty(PropertyInfo<T> info, T value) {
		// The PDF is invalidated after every property write, whatever the descriptor.
		super.setProperty(info, value);
		if (pdf != null) {
			pdf.invalidate();
		}
	}

	public Double getMin() {
		// Statistics live in the superclass property store keyed by the descriptors, not in
		// fields, so this class's hashCode and deepEquals leave them out.
		return getProperty(MIN_VALUE);
	}

	public void setMin(Double value) {
		setProperty(MIN_VALUE, value);
	}

	public Double getMax() {
		return getProperty(MAX_VALUE);
	}

	public void setMax(Double value) {
		setProperty(MAX_VALUE, value);
	}

	public Double getMean() {
		return getProperty(MEAN);
	}

	public void setMean(Double value) {
		setProperty(MEAN, value);
	}

	public Double getSd() {
		return getProperty(STD_DEV);
	}

	public void setSd(Double value) {
		setProperty(STD_DEV, value);
	}

	public Double getGm() {
		return getProperty(GM);
	}

	public void setGm(Double value) {
		setProperty(GM, value);
	}

	public Double getGsd() {
		return getProperty(GSD);
	}

	public void setGsd(Double value) {
		setProperty(GSD, value);
	}

	public Double getP1() {
		return getProperty(P1);
	}

	public void setP1(Double value) {
		setProperty(P1, value);
	}

	public Double getX1() {
		return getProperty(X1);
	}

	public void setX1(Double value) {
		setProperty(X1, value);
	}

	public Double getP2() {
		return getProperty(P2);
	}

	public void setP2(Double value) {
		setProperty(P2, value);
	}

	public Double getX2() {
		return getProperty(X2);
	}

	public void setX2(Double value) {
		setProperty(X2, value);
	}

	public Double getMode() {
		return getProperty(MODE);
	}

	public void setMode(Double value) {
		setProperty(MODE, value);
	}

	public Double getMedian() {
		return getProperty(MEDIAN);
	}

	public void setMedian(Double value) {
		setProperty(MEDIAN, value);
	}

	public Integer getN() {
		return getProperty(N);
	}

	public void setN(Integer value) {
		setProperty(N, value);
	}

	@Override
	public int hashCode() {
		// Statistics kept as properties do not enter the hash; super.hashCode() is the identity hash.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((pdf == null) ? 0 : pdf.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean deepEquals(Object obj) {
		// Superclass fields are checked first, then the exact class, then the PDF through its
		// equals and the value.
		if (this == obj)
			return true;
		if (!super.deepEquals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParameterEntry other = (ParameterEntry) obj;
		if (pdf == null) {
			if (other.pdf != null)
				return false;
		} else if (!pdf.equals(other.pdf))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
}

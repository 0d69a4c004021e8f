package se.belbezo.facilialib.gui.component.pdfeditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * A view of a {@link DistributionModel}; it is refreshed on every change of the model.
 */
public abstract class AbstractDistributionView {

	protected final DistributionModel model;

	private JComponent view;

	protected AbstractDistributionView(DistributionModel model) {
		this.model = model;
		model.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (view != null) {
					refresh();
				}
			}
		});
	}

	/**
	 * @return the component, created on the first call.
	 */
	public JComponent getView() {
		if (view == null) {
			view = createView();
			refresh();
		}
		return view;
	}

	protected abstract JComponent createView();

	/**
	 * Shows the current state of the model.
	 */
	protected abstract void refresh();

	/**
	 * @return the distribution with its automatic parameters filled in, or null if there is none
	 *         or it cannot be resolved.
	 */
	protected IDistribution getResolvedDistribution() {
		try {
			return model.getResolvedDistribution();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The p-quantile of the distribution within its truncation bounds (at 0 the smallest value, which
	 * a discrete distribution's inverse would otherwise put below the bound it keeps).
	 */
	static double quantile(IDistribution d, double p) {
		if (!d.isTruncated()) {
			return d.inv(p);
		}
		double low = d.cmin();
		double high = Double.isInfinite(d.getTrMax()) ? 1 : d.cdf(d.getTrMax());
		return p == 0 ? d.getMin() : d.inv(low + p * (high - low));
	}

	/**
	 * Six significant digits without trailing zeros, e.g. "0.5" or "1.33350" as "1.3335"; very
	 * large or small values in scientific notation.
	 */
	static String format(double value) {
		if (Double.isNaN(value)) {
			return "-";
		}
		if (Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		double abs = Math.abs(value);
		if (abs != 0 && (abs < 1e-4 || abs >= 1e7)) {
			return String.format(java.util.Locale.ROOT, "%.5e", value);
		}
		return new java.math.BigDecimal(value).round(new java.math.MathContext(6)).stripTrailingZeros()
				.toPlainString();
	}
}

/*
 * Shows three read-outs for the edited distribution and recomputes them on each edit of either
 * field and on each model change. The x field gives the density and the cumulative probability,
 * and the p field gives the quantile. All values are rescaled to the probability mass kept by
 * truncation. An empty or unreadable field, or a missing distribution, leaves the label blank; a
 * failed evaluation shows "-".
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * Calculator for the edited distribution: the density and cumulative probability at a value, and
 * the value at a cumulative probability, within the truncation bounds.
 */
public class DistributionCalculationView extends AbstractDistributionView {

	private JTextField xTF;
	private JTextField pTF;
	private JLabel pdfL;
	private JLabel cdfL;
	private JLabel invL;

	public DistributionCalculationView(DistributionModel model) {
		super(model);
	}

	@Override
	protected JComponent createView() {
		xTF = new JTextField();
		pTF = new JTextField();
		pdfL = new JLabel();
		cdfL = new JLabel();
		invL = new JLabel();
		DocumentListener listener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				refresh();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				refresh();
			}

			// Attribute changes leave the text unchanged, so nothing is recomputed.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		};
		xTF.getDocument().addDocumentListener(listener);
		pTF.getDocument().addDocumentListener(listener);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 3dlu, fill:60dlu:grow"));
		builder.setDefaultDialogBorder();
		builder.appendSeparator("x");
		builder.append("x:", xTF);
		builder.append("pdf(x):", pdfL);
		builder.append("cdf(x):", cdfL);
		builder.appendSeparator("p");
		builder.append("p:", pTF);
		builder.append("inv(p):", invL);
		return builder.getPanel();
	}

	@Override
	protected void refresh() {
		IDistribution d = getResolvedDistribution();
		Double x = read(xTF);
		Double p = read(pTF);
		pdfL.setText(d == null || x == null ? "" : evaluate(d, x, 0));
		cdfL.setText(d == null || x == null ? "" : evaluate(d, x, 1));
		invL.setText(d == null || p == null ? "" : evaluate(d, p, 2));
	}

	private static Double read(JTextField field) {
		try {
			// A comma is accepted as the decimal separator, so "0,5" reads as 0.5; any other
			// unreadable text gives null and blank labels.
			return Double.valueOf(field.getText().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param what 0 for the density, 1 for the cumulative probability, 2 for the quantile.
	 */
	static String evaluate(IDistribution d, double value, int what) {
		try {
			// low and high bracket the cumulative probability kept by truncation, and high is 1
			// when there is no finite upper bound. For example, low 0.2 and high 0.7 give a mass
			// of 0.5.
			double low = d.cmin();
			double high = Double.isInfinite(d.getTrMax()) ? 1 : d.cdf(d.getTrMax());
			double mass = high - low;
			switch (what) {
			case 0:
				// Outside the bounds the density is 0; inside, it is divided by the kept mass, so
				// with a mass of 0.5 a density of 0.3 shows as 0.6.
				return format(value < d.getTrMin() || value > d.getTrMax() ? 0 : d.pdf(value) / mass);
			case 1:
				// The raw cdf is moved into the kept range and clamped to [0, 1]: with low 0.2 and
				// mass 0.5, a raw cdf of 0.45 shows as 0.5.
				return format(Math.max(0, Math.min(1, (d.cdf(value) - low) / mass)));
			default:
				// A p outside [0, 1] has no quantile and shows "-".
				return value < 0 || value > 1 ? "-" : format(quantile(d, value));
			}
		} catch (RuntimeException e) {
			// Errors thrown by the distribution become "-" instead of reaching the Swing event
			// thread.
			return "-";
		}
	}
}

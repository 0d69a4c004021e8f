/*
 * Renders the model's current distribution as a read-only HTML page. The page has a heading with
 * the display name and key, the optional description, and a table with one row per parameter
 * showing its name, key, value, description and conditions. Below the table come the truncation
 * bounds when the distribution is truncated, and whether it is discrete or continuous. createView
 * builds the editor pane inside a scroll pane and must run before refresh, which uses that pane.
 * refresh regenerates the whole text from the static createText.
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.stat.samp.IDistribution;

/**
 * Description of the edited distribution and of its parameters, with their current values.
 */
public class DistributionInformationView extends AbstractDistributionView {

	/**
	 * Assigned in createView; refresh dereferences it, so calling refresh before createView throws
	 * a NullPointerException.
	 */
	private JEditorPane pane;

	public DistributionInformationView(DistributionModel model) {
		super(model);
	}

	@Override
	protected JComponent createView() {
		pane = new JEditorPane("text/html", "");
		pane.setEditable(false);
		return new JScrollPane(pane);
	}

	@Override
	protected void refresh() {
		pane.setText(createText(model.getDistribution()));
		// Moving the caret to 0 brings the view back to the top of the new text instead of leaving
		// it where setText put the caret.
		pane.setCaretPosition(0);
	}

	static String createText(IDistribution d) {
		if (d == null) {
			// A null distribution gives an empty HTML document, so the pane is cleared rather than
			// showing stale content.
			return "<html></html>";
		}
		FunctionDistributionMetadata metadata = d.getMetadata();
		StringBuilder s = new StringBuilder("<html><body>");
		// Every metadata string goes through escape, so a name containing &, < or > appears
		// literally instead of being parsed as markup.
		s.append("<h3>").append(escape(metadata.getDisplayName())).append(" (").append(escape(metadata.getKey()))
				.append(")</h3>");
		if (metadata.getDescription() != null) {
			s.append("<p>").append(escape(metadata.getDescription())).append("</p>");
		}
		s.append("<table border=\"0\" cellspacing=\"2\">");
		s.append("<tr><th align=\"left\">Parameter</th><th align=\"left\">Value</th><th align=\"left\">Description</th></tr>");
		for (int i = 0; i < metadata.getNumberOfParameters(); i++) {
			FunctionParameterMetadata<?> p = metadata.getParameterMetadata(i);
			String value = DistributionFieldView.toText(d.getPar(i));
			// An auto-allowed parameter whose value renders as empty text is shown as "auto"; an
			// empty value of any other parameter stays blank.
			if (value.isEmpty() && p.isAutoAllowed()) {
				value = "auto";
			}
			s.append("<tr><td>").append(escape(p.getName())).append(" (").append(escape(p.getKey())).append(")</td><td>")
					.append(escape(value)).append("</td><td>")
					.append(escape(p.getDescription() == null ? "" : p.getDescription()));
			if (p.getConditions() != null) {
				s.append(" [").append(escape(p.getConditions().toString())).append("]");
			}
			s.append("</td></tr>");
		}
		s.append("</table>");
		// The bounds line appears only when isTruncated is true, so default bounds are never
		// printed.
		if (d.isTruncated()) {
			s.append("<p>Truncated to [").append(format(d.getTrMin())).append(", ").append(format(d.getTrMax()))
					.append("]</p>");
		}
		s.append(d.isDiscrete() ? "<p>Discrete</p>" : "<p>Continuous</p>");
		s.append("</body></html>");
		return s.toString();
	}

	private static String escape(String text) {
		// The & is replaced first, because replacing it later would turn the "&lt;" made for "<"
		// into "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c", and null becomes "".
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

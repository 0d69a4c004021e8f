package se.belbezo.facilialib.gui.component;

import org.jdesktop.swingx.renderer.StringValue;

/**
 * Plain text of an HTML value: tags removed, entities of the common characters replaced, white
 * space collapsed.
 */
public class HtmlTextStringValue implements StringValue {
	private static final long serialVersionUID = 1L;

	public String getString(Object value) {
		if (value == null) {
			return "";
		}
		String text = value.toString().replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
		return text.replaceAll("\\s+", " ").trim();
	}
}

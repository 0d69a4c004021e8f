package se.belbezo.facilialib.gui.component;

import org.jdesktop.swingx.renderer.StringValue;

/**
 * Plain text of an HTML value: inline tags (sub, sup, b, i, font...) removed, &lt;br&gt; and block
 * tags (p, div...) line breaks, other tags spaces, entities of the common characters replaced,
 * white space collapsed.
 */
public class HtmlTextStringValue implements StringValue {
	private static final long serialVersionUID = 1L;

	public String getString(Object value) {
		return getText(value).replaceAll("\\s+", " ");
	}

	/**
	 * The plain text with its line breaks, e.g. for a text area.
	 */
	public String getText(Object value) {
		if (value == null) {
			return "";
		}
		String text = value.toString().replaceAll("(?s)<head>.*?</head>", "").replaceAll("\\s+", " ")
				.replaceAll("(?i)</?(a|b|i|u|s|em|strong|sub|sup|span|font|small|big|code|tt|strike)\\b[^>]*>", "")
				.replaceAll("(?i)<(br|/?(p|div|li|tr|h\\d))\\b[^>]*>", "\n").replaceAll("<[^>]*>", " ");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
		return text.replaceAll(" *\n *", "\n").trim();
	}
}

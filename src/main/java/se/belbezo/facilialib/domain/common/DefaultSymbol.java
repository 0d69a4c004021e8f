package se.belbezo.facilialib.domain.common;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A symbol held as a text per {@link ISymbol.ELocation}.
 */
public class DefaultSymbol implements ISymbol {

	private static final Pattern SCRIPT = Pattern.compile("<(sub|sup)>(.*?)</\\1>");

	private final Map<ELocation, String> texts = new EnumMap<ELocation, String>(ELocation.class);

	public DefaultSymbol() {
	}

	public DefaultSymbol(String center) {
		set(ELocation.CENTER, center);
	}

	public DefaultSymbol(ISymbol other) {
		for (ELocation l : ELocation.values()) {
			set(l, other.get(l));
		}
	}

	/**
	 * @return the symbol of the object, or one made from its name; null for no object
	 */
	public static ISymbol createSymbol(IDataObject d) {
		if (d == null) {
			return null;
		}
		ISymbol s = d.getSymbol();
		return s != null ? s : createSymbol(d.getName());
	}

	/**
	 * Makes a symbol from a name: the text before the first underscore is the centre, the rest
	 * the lower right script. For example "K_d" gives K with subscript d. A text with scripts in
	 * &lt;sub&gt; and &lt;sup&gt; tags, as {@link #toHTML(boolean)} writes them (and an Excel cell
	 * reads back), gives the scripts before the centre on the left, those after it on the right.
	 */
	public static ISymbol createSymbol(String name) {
		DefaultSymbol s = new DefaultSymbol();
		Matcher m = SCRIPT.matcher(name != null ? name : "");
		if (m.find()) {
			StringBuilder center = new StringBuilder();
			int last = 0;
			do {
				center.append(name, last, m.start());
				boolean sub = "sub".equals(m.group(1));
				s.set(center.length() == 0 ? (sub ? ELocation.LOWER_LEFT : ELocation.UPPER_LEFT)
						: (sub ? ELocation.LOWER_RIGHT : ELocation.UPPER_RIGHT), m.group(2));
				last = m.end();
			} while (m.find());
			s.set(ELocation.CENTER, center.append(name.substring(last)).toString());
		} else if (name != null) {
			int i = name.indexOf('_');
			if (i > 0 && i < name.length() - 1) {
				s.set(ELocation.CENTER, name.substring(0, i));
				s.set(ELocation.LOWER_RIGHT, name.substring(i + 1));
			} else {
				s.set(ELocation.CENTER, name);
			}
		}
		return s;
	}

	@Override
	public String get(ELocation location) {
		return texts.get(location);
	}

	/**
	 * Sets the text at a location; null or an empty text clears it.
	 */
	public void set(ELocation location, String text) {
		if (text == null || text.length() == 0) {
			texts.remove(location);
		} else {
			texts.put(location, text);
		}
	}

	@Override
	public String toHTML(boolean html) {
		StringBuilder b = new StringBuilder();
		if (html) {
			b.append("<html>");
		}
		script(b, "sup", get(ELocation.UPPER_LEFT));
		script(b, "sub", get(ELocation.LOWER_LEFT));
		if (get(ELocation.CENTER) != null) {
			b.append(escape(get(ELocation.CENTER)));
		}
		script(b, "sub", get(ELocation.LOWER_RIGHT));
		script(b, "sup", get(ELocation.UPPER_RIGHT));
		if (html) {
			b.append("</html>");
		}
		return b.toString();
	}

	private static void script(StringBuilder b, String tag, String text) {
		if (text != null) {
			b.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public int hashCode() {
		return texts.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DefaultSymbol && texts.equals(((DefaultSymbol) obj).texts);
	}

	@Override
	public String toString() {
		String c = get(ELocation.CENTER);
		String lr = get(ELocation.LOWER_RIGHT);
		return (c == null ? "" : c) + (lr == null ? "" : "_" + lr);
	}
}

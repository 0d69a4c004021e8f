package se.belbezo.facilialib.domain.common;

/**
 * A mathematical symbol: a centre text with optional scripts at the four corners.
 */
public interface ISymbol {

	enum ELocation {
		CENTER, UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT, LOWER_RIGHT
	}

	/**
	 * @return the text at the location, or null
	 */
	String get(ELocation location);

	/**
	 * @param html whether the text is wrapped in html tags
	 * @return the symbol in HTML with the scripts as sup and sub elements
	 */
	String toHTML(boolean html);
}

package se.belbezo.facilialib.gui.component;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.facilialib.domain.common.ISymbol;

/**
 * The plain text of a symbol: its texts in reading order (upper left, lower left, centre, lower
 * right, upper right).
 */
public class SymbolStringValue implements StringValue {
	private static final long serialVersionUID = 1L;

	public String getString(Object value) {
		if (value instanceof ISymbol) {
			ISymbol symbol = (ISymbol) value;
			StringBuilder sb = new StringBuilder();
			for (ISymbol.ELocation location : new ISymbol.ELocation[] { ISymbol.ELocation.UPPER_LEFT,
					ISymbol.ELocation.LOWER_LEFT, ISymbol.ELocation.CENTER, ISymbol.ELocation.LOWER_RIGHT,
					ISymbol.ELocation.UPPER_RIGHT }) {
				String text = symbol.get(location);
				if (text != null) {
					sb.append(text);
				}
			}
			return sb.toString();
		}
		return value != null ? value.toString() : "";
	}
}

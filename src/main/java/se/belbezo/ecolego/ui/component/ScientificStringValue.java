/*
 * Formats cell values with a DecimalFormat whose pattern and fraction-digit limit come from the
 * preferences, with '.' as decimal separator and "NaN" for not-a-number.
 */
package se.belbezo.ecolego.ui.component;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.jdesktop.swingx.renderer.FormatStringValue;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class ScientificStringValue extends FormatStringValue {

	public static final int NORMAL_MODE = 0;
	public static final int SCIENTIFIC_MODE = 1;

	private int decimals;
	private int mode;

	public ScientificStringValue() {
		super(new DecimalFormat());
		String format = Resources.getStringPreference("general.pattern");
		int noDigits = Resources.getIntPreference("general.no-digits");
		setFormat(format, noDigits);
		// getDecimalFormatSymbols returns a copy, so the edited symbols only take effect once set
		// back.
		DecimalFormatSymbols symbols = getFormat().getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		symbols.setNaN("NaN");
		getFormat().setDecimalFormatSymbols(symbols);
	}

	public int getDecimalMode() {
		return mode;
	}

	public int getNumberOfDecimals() {
		return decimals;
	}

	/**
	 * A minimum of 0 fraction digits drops trailing zeros: with pattern "0.#" and 3 decimals, 1.5
	 * prints as "1.5" and 1.23456 as "1.235".
	 */
	public void setNumberOfDecimals(int decimals) {
		this.decimals = decimals;
		getFormat().setMaximumFractionDigits(decimals);
		getFormat().setMinimumFractionDigits(0);
	}
	
	@Override
	public DecimalFormat getFormat() {
		return (DecimalFormat) super.getFormat();
	}

	public void setScientific() {
		String pattern = "0.#E0";
		setFormat(pattern, decimals);
	}
	/**
	 * "0.#" with up to 100 fraction digits shows plain decimals without an exponent.
	 */
	public void setDecimal() {
		setFormat("0.#", 100);
	}
		
	/**
	 * Only reapplies when the digits or the pattern differ. applyPattern resets the fraction-digit
	 * limits, so setNumberOfDecimals must follow it.
	 */
	public void setFormat(String pattern, Integer digits) {
		DecimalFormat previewFormat = getFormat();
		if (
				digits != previewFormat.getMaximumFractionDigits()
				|| !pattern.equals(previewFormat.toPattern())
				) {
			previewFormat.applyPattern(pattern);
			setNumberOfDecimals(digits);
			DataFormatter.setExcelStyleRoundingMode(previewFormat);
		}
	}
	
	public void setDecimalMode(int mode) {
		this.mode = mode;
		String pattern = "";
		switch (mode) {
		case NORMAL_MODE:
			pattern = "";
			break;
		case SCIENTIFIC_MODE:
			if (decimals <= 0) {
				pattern = "0E0";
			} else {
				// For example, 3 decimals give "0.000E0".
				pattern = "0." + StringUtil.createString('0', decimals) + "E0";
			}
			break;
		}
		 getFormat().applyPattern(pattern);
	}
}

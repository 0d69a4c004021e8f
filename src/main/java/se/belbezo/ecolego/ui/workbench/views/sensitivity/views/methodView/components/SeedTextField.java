/*
 * Text field for a random seed that holds either a non-negative int or the literal text auto,
 * which maps to AUTOVALUE in both directions.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components;

import se.belbezo.facilialib.gui.component.VerifiedTextField;
import se.belbezo.math.common.IMetadataConstants;

public class SeedTextField extends VerifiedTextField {

	public static final int AUTOVALUE = IMetadataConstants.I_AUTO;

	private final Integer min, max;

	public SeedTextField() {
		min = 0;
		max = Integer.MAX_VALUE;
	}

	public void setValue(Integer i) {
		if (i == null || i == AUTOVALUE) {
			setText("auto");
			invalidate();
			String t = getText();
			String tt = t;
		} else
			setText(Integer.toString(i));

		setCaretPosition(0);
	}

	@Override
	public void validateContent() {
		// Content is valid exactly when getValue() is non-null, and the auto value counts as
		// valid.
		setContentValid((getValue() != null && getValue() == AUTOVALUE) || (getValue() != null));
	}

	/**
	 * The auto check is exact and untrimmed; other text is trimmed and parsed, and anything
	 * unparsable or outside 0 to Integer.MAX_VALUE gives null, e.g. " 42" gives 42 and "-3" gives
	 * null.
	 */
	public Integer getValue() {
		if (getText().equals("auto"))
			return AUTOVALUE;
		String s = getText().trim();
		Integer d = null;
		try {
			d = Integer.valueOf(s);
			if (d < min || d > max)
				d = null;
		} catch (NumberFormatException e) {
		}
		return d;
	}

}

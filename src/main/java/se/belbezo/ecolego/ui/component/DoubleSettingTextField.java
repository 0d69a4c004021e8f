/*
 * Bounded number field that shows the IMetadataConstants.D_AUTO marker as the text "auto" and
 * turns that text back into D_AUTO, so the marker survives a round trip.
 */
package se.belbezo.ecolego.ui.component;

import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.math.common.IMetadataConstants;

@SuppressWarnings("serial")
public class DoubleSettingTextField extends BoundedDoubleTextField {
	
	public DoubleSettingTextField(double min, double max) {
		super(min, max);
	}

	@Override
	public void setValue(Double value) {
		if(IMetadataConstants.D_AUTO.equals(value)) {
			setText("auto");
		} else {
			super.setValue(value);
		}
	}
	
	@Override
	public Double getValue() {
		// The comparison is exact and case-sensitive, so text such as "Auto" goes to the parent's
		// parsing instead.
		if(getText().equals("auto")) {
			return IMetadataConstants.D_AUTO;
		}
		
		return super.getValue();
		
	}

}

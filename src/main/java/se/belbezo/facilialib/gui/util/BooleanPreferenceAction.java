package se.belbezo.facilialib.gui.util;

import se.belbezo.facilialib.resources.Resources;

/**
 * A toggle action whose state is a boolean preference: it starts from the stored value and stores
 * every change.
 */
public class BooleanPreferenceAction extends AbstractStateAction {
	private final String preference;

	public BooleanPreferenceAction(String preference, String key) {
		super(key);
		this.preference = preference;
		super.setSelected(Resources.getBooleanPreference(preference));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (preference != null) {
			Resources.putBooleanPreference(preference, isSelected());
		}
	}
}

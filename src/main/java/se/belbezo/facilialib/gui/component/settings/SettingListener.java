package se.belbezo.facilialib.gui.component.settings;

/**
 * Told when the user changes a value in a {@link SettingPagePanel}.
 */
public interface SettingListener {

	/**
	 * @param value the new value of the changed setting.
	 */
	void handleChange(Object value);
}

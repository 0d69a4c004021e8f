package se.belbezo.facilialib.gui.workbench.preferences;

import javax.swing.JPanel;

/**
 * A page of the preferences dialog.
 */
public interface PreferencesNodeView {
	JPanel buildPanel();

	/** Reads the stored preferences into the page. */
	void readValues();

	/** Stores the page's values as preferences. */
	void storeValues();

	/** Shows the default values (stored only when confirmed). */
	void revertToDefaults();

	/** Whether the values changed need a restart to take effect. */
	default boolean isRestartRequired() {
		return false;
	}
}

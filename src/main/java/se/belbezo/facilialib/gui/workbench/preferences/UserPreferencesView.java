/*
 * A preferences page with one field for the user's name. readValues loads the stored name, falling
 * back to the system property user.name and then to an empty string, and remembers it;
 * isRestartRequired compares that remembered value with the field.
 */
package se.belbezo.facilialib.gui.workbench.preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;

/**
 * The name of the user, as written as author of projects and comments (preference "user.name",
 * default the system user). A changed name takes effect after a restart.
 */
public class UserPreferencesView extends AbstractPanel implements PreferencesNodeView {
	private JTextField nameTF;
	/**
	 * The name as last read by readValues; storeValues does not update it, so a change is measured
	 * against the value shown when the page was read.
	 */
	private String stored;

	@Override
	protected void createComponents() {
		nameTF = ComponentFactory.createTextField();
	}

	@Override
	protected JComponent createView() {
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(150dlu;pref)", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendSeparator(Labels.USER);
		builder.append(Labels.USER_NAME, nameTF);
		return builder.getPanel();
	}

	public JPanel buildPanel() {
		return (JPanel) getView();
	}

	public void readValues() {
		stored = Resources.getStringPreference("user.name", System.getProperty("user.name", ""));
		nameTF.setText(stored);
	}

	public void storeValues() {
		Resources.putStringPreference("user.name", nameTF.getText());
	}

	public void revertToDefaults() {
		nameTF.setText(System.getProperty("user.name", ""));
	}

	@Override
	public boolean isRestartRequired() {
		// Null before readValues, giving false; with "a" read and "b" typed it gives true, and
		// reverting counts as a change whenever the system name differs from the stored one.
		return stored != null && !stored.equals(nameTF.getText());
	}
}

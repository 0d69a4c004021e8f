/*
 * A preferences page for the Subversion host, folder, user name and password: createComponents
 * makes the four fields, createView lays them out, readValues fills them from the stored
 * preferences, storeValues writes them back and disconnects the client, and revertToDefaults shows
 * default values without storing them. The value methods use the fields made in createComponents,
 * so that must have run before them.
 */
package se.belbezo.facilialib.gui.workbench.preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.resources.Resources;

/**
 * The Subversion repository location (preferences "library.svn.host" and "library.svn.path",
 * the defaults' values until changed) and the user name and password (preferences
 * "svn.username" and "svn.password").
 */
public class SubversionPreferencesView extends AbstractPanel implements PreferencesNodeView {
	private JTextField hostTF;
	private JTextField pathTF;
	private JTextField userTF;
	private JPasswordField passwordTF;

	@Override
	protected void createComponents() {
		hostTF = ComponentFactory.createTextField();
		pathTF = ComponentFactory.createTextField();
		userTF = ComponentFactory.createTextField();
		passwordTF = ComponentFactory.createPasswordField();
	}

	@Override
	protected JComponent createView() {
		// A right-aligned label column at least 40dlu wide, a 3dlu gap and a field column at least
		// 150dlu wide; the row spec is empty because DefaultFormBuilder appends a row for each
		// field added.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(150dlu;pref)", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendSeparator(Labels.SUBVERSION);
		builder.append(Labels.URL, hostTF);
		builder.nextLine();
		builder.append(Labels.FOLDER, pathTF);
		builder.nextLine();
		builder.append(Labels.USER_NAME, userTF);
		builder.nextLine();
		builder.append(Labels.PASSWORD, passwordTF);
		return builder.getPanel();
	}

	public JPanel buildPanel() {
		// The cast holds as long as the view is the panel that createView returns from
		// builder.getPanel().
		return (JPanel) getView();
	}

	public void readValues() {
		hostTF.setText(Resources.getStringPreference("library.svn.host"));
		pathTF.setText(Resources.getStringPreference("library.svn.path"));
		// Unlike host and path, which use the one-argument lookup, the user name and password fall
		// back to an empty string when nothing is stored.
		userTF.setText(Resources.getStringPreference("svn.username", ""));
		passwordTF.setText(Resources.getStringPreference("svn.password", ""));
	}

	public void storeValues() {
		Resources.putStringPreference("library.svn.host", hostTF.getText());
		Resources.putStringPreference("library.svn.path", pathTF.getText());
		Resources.putStringPreference("svn.username", userTF.getText());
		// getPassword gives a char array, turned into a String so that it can be stored like the
		// other values.
		Resources.putStringPreference("svn.password", new String(passwordTF.getPassword()));
		// Runs after all four puts, so whatever connects next reads the new values.
		SVNClient.getInstance().disconnect();
	}

	public void revertToDefaults() {
		hostTF.setText(Resources.getDefaultString("library.svn.host"));
		pathTF.setText(Resources.getDefaultString("library.svn.path"));
		// User name and password have no default, so the fields are emptied.
		userTF.setText("");
		passwordTF.setText("");
	}
}

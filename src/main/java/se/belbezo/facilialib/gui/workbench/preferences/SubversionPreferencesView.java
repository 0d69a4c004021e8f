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
import se.belbezo.facilialib.resources.Resources;

/**
 * The user name and password for the Subversion repositories (preferences "svn.username" and
 * "svn.password").
 */
public class SubversionPreferencesView extends AbstractPanel implements PreferencesNodeView {
	private JTextField userTF;
	private JPasswordField passwordTF;

	@Override
	protected void createComponents() {
		userTF = ComponentFactory.createTextField();
		passwordTF = ComponentFactory.createPasswordField();
	}

	@Override
	protected JComponent createView() {
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(150dlu;pref)", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendSeparator(Labels.SUBVERSION);
		builder.append(Labels.USER_NAME, userTF);
		builder.nextLine();
		builder.append(Labels.PASSWORD, passwordTF);
		return builder.getPanel();
	}

	public JPanel buildPanel() {
		return (JPanel) getView();
	}

	public void readValues() {
		userTF.setText(Resources.getStringPreference("svn.username", ""));
		passwordTF.setText(Resources.getStringPreference("svn.password", ""));
	}

	public void storeValues() {
		Resources.putStringPreference("svn.username", userTF.getText());
		Resources.putStringPreference("svn.password", new String(passwordTF.getPassword()));
	}

	public void revertToDefaults() {
		userTF.setText("");
		passwordTF.setText("");
	}
}

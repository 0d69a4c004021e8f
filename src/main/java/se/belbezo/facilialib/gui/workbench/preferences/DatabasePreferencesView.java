/*
 * A preferences page for the database connection: it shows the database name taken from the stored
 * URL and lets the user edit the stored user name and password. readValues copies the db.*
 * preferences into the fields, and storeValues writes back only the user name and password. The
 * setup button stores the fields, runs the setup screen, then reads everything back so changes
 * made there show up.
 */
package se.belbezo.facilialib.gui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.gui.DatabaseLoginScreen;
import se.belbezo.newdb.gui.DatabaseSetupScreen;

public class DatabasePreferencesView extends AbstractPanel implements
		PreferencesNodeView {
	private JLabel databaseL;
	private JTextField userTF;
	private JPasswordField passwordTF;

	public DatabasePreferencesView() {
	}

	public void createComponents() {
		databaseL = ComponentFactory.createLabel();
		userTF = ComponentFactory.createTextField();
		passwordTF = ComponentFactory.createPasswordField();
	}

	public void readValues() {
		String url = Resources.getStringPreference("db.url");
		String user = Resources.getStringPreference("db.username");
		String passwd = Resources.getStringPreference("db.password");

		databaseL.setText(DatabaseLoginScreen.getDatabaseName(url));
		userTF.setText(user);
		passwordTF.setText(passwd);
	}

	public void revertToDefaults() {
		String url = Resources.getStringPreference("db.url");
		String user = Resources.getDefaultString("db.username");
		String passwd = Resources.getDefaultString("db.password");

		// The URL stays the stored one, and only the user name and password come from defaults.
		// The label is changed only when no database name can be taken from that URL.
		String name = DatabaseLoginScreen.getDatabaseName(url);
		if (name == null)
			databaseL
					.setText(BelbezoLibMessages
									.getString("DatabasePreferencesView.NoDatabaseLabel"));
		userTF.setText(user);
		passwordTF.setText(passwd);
	}

	public void storeValues() {
		Resources.putStringPreference("db.username", userTF.getText());
		Resources.putStringPreference("db.password", passwordTF.getText());
	}

	public JPanel buildPanel() {
		return (JPanel) getView();
	}

	public JPanel createView() {
		// Five columns: right-aligned labels at least 40dlu wide, a gap, fields at least 150dlu
		// wide, a gap, and a preferred-size column that holds the setup button.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(150dlu;pref), 3dlu, pref", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.setDefaultDialogBorder();

		builder
				.appendSeparator(BelbezoLibMessages
						.getString("DatabasePreferencesView.ParameterDatabaseSeparator"));
		// A span of 3 lets each field cover columns 3 to 5, so it lines up with the button row
		// below.
		builder.append(Labels.DATABASE, databaseL, 3);
		builder.nextLine();
		builder.append(Labels.USER_NAME, userTF, 3);
		builder.nextLine();
		builder.append(Labels.PASSWORD, passwordTF, 3);
		builder.nextLine();
		// An empty label, then a blank label filling the field column, so the button lands in the
		// last column.
		builder.append("", ComponentFactory.createLabel(), ComponentFactory
				.createButton(new SetupDatabaseAction()));
		return builder.getPanel();
	}

	public class SetupDatabaseAction extends AbstractAction {
		public SetupDatabaseAction() {
			ActionRepository.decorate(this, "SetupDatabaseAction");
		}

		public void actionPerformed(ActionEvent ae) {
			// Storing first lets the setup screen start from what the user typed. Reading
			// afterwards refreshes the label and fields from the preferences as the screen left
			// them.
			storeValues();
			DatabaseSetupScreen screen = new DatabaseSetupScreen(getWindow());
			screen.showDialog();
			readValues();
		}
	}
}

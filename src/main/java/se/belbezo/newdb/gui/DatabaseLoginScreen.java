package se.belbezo.newdb.gui;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.dialogs.DatabaseInitializer;

/**
 * Asks for login and password (kept in the preferences "db.username" and "db.password") and logs
 * in to the database set up in the preferences, opening the workbench or, for administration,
 * the administrator dialog.
 */
public class DatabaseLoginScreen extends AbstractDialog {

	private JTextField loginTF;

	private JPasswordField passwordTF;

	private JCheckBox adminCB;

	public DatabaseLoginScreen() {
		super(true);
		getDialog().setTitle(Labels.LOGIN);
	}

	/**
	 * The database a JDBC URL names: the "databaseName" property (SQL Server) or the last part of
	 * the path (e.g. Derby); null for an empty URL.
	 */
	public static String getDatabaseName(String url) {
		if (url == null || url.trim().length() == 0)
			return null;
		for (String part : url.split(";")) {
			int eq = part.indexOf('=');
			if (eq != -1 && part.substring(0, eq).trim().equalsIgnoreCase("databasename"))
				return part.substring(eq + 1).trim();
		}
		String path = url.split(";")[0];
		int colon = path.lastIndexOf(':');
		path = path.substring(colon + 1);
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		loginTF = ComponentFactory.createTextField();
		loginTF.setText(Resources.getStringPreference("db.username", ""));
		passwordTF = new JPasswordField(Resources.getStringPreference("db.password", ""));
		adminCB = ComponentFactory.createCheckBox();
	}

	@Override
	protected JComponent createView() {
		createParts();
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,100dlu:grow", "pref,3dlu,pref,3dlu,pref,3dlu,pref"));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.DATABASE, cc.xy(1, 1, "r,f"));
		String name = getDatabaseName(Resources.getStringPreference("db.url", ""));
		builder.addLabel(name != null ? name : "", cc.xy(3, 1, "f,f"));
		builder.addLabel(Labels.LOGIN, cc.xy(1, 3, "r,f"));
		builder.add(loginTF, cc.xy(3, 3, "f,f"));
		builder.addLabel(Labels.PASSWORD, cc.xy(1, 5, "r,f"));
		builder.add(passwordTF, cc.xy(3, 5, "f,f"));
		builder.addLabel("Administration", cc.xy(1, 7, "r,f"));
		builder.add(adminCB, cc.xy(3, 7, "f,f"));
		return builder.getPanel();
	}

	/**
	 * Logs in with the screen open: a failed login is reported and the screen stays for another
	 * try; the login and password are stored only once a login succeeds.
	 */
	@Override
	public void confirm() {
		String login = loginTF.getText();
		String password = new String(passwordTF.getPassword());
		new DatabaseInitializer(login, password, adminCB.isSelected());
		if (!DefaultDatabaseModel.isLoggedIn()) {
			Dialogs.error(getDialog(), BelbezoLibMessages.getString("DatabaseLoginScreen.LoginFailedErrorMessage"));
			return;
		}
		Resources.putStringPreference("db.username", login);
		Resources.putStringPreference("db.password", password);
		super.confirm();
	}
}

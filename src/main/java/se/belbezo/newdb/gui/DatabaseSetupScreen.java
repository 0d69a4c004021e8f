package se.belbezo.newdb.gui;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.sql.AbstractDatabaseIterator;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * Sets the database connection: JDBC URL and server account, stored in the preferences "db.url",
 * "db.server.username" and "db.server.password". An embedded Derby database
 * ("jdbc:derby:folder") is created with its tables and distributions when it does not exist (see
 * BelbezoDatabase.reconnect); a database without users gets the login of the preferences (when
 * none is stored, the user and password typed here, which become that login) as its first,
 * administrating user.
 */
public class DatabaseSetupScreen extends AbstractDialog {

	private JTextField urlTF;

	private JTextField userTF;

	private JPasswordField passwordTF;

	public DatabaseSetupScreen(Window owner) {
		super(owner, true);
		getDialog().setTitle(Labels.DATABASE);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		urlTF = ComponentFactory.createTextField();
		urlTF.setText(Resources.getStringPreference("db.url", ""));
		userTF = ComponentFactory.createTextField();
		userTF.setText(Resources.getStringPreference("db.server.username", ""));
		passwordTF = new JPasswordField(Resources.getStringPreference("db.server.password", ""));
	}

	@Override
	protected JComponent createView() {
		createParts();
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,200dlu:grow", "pref,3dlu,pref,3dlu,pref"));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.URL, cc.xy(1, 1, "r,f"));
		builder.add(urlTF, cc.xy(3, 1, "f,f"));
		builder.addLabel(Labels.USER, cc.xy(1, 3, "r,f"));
		builder.add(userTF, cc.xy(3, 3, "f,f"));
		builder.addLabel(Labels.PASSWORD, cc.xy(1, 5, "r,f"));
		builder.add(passwordTF, cc.xy(3, 5, "f,f"));
		return builder.getPanel();
	}

	@Override
	public void confirm() {
		String url = urlTF.getText().trim();
		String user = userTF.getText();
		String password = new String(passwordTF.getPassword());
		try {
			if (url.startsWith("jdbc:derby:"))
				setUpDerby(url, user, password);
			else if (!BelbezoDatabase.test(url, user, password)) {
				JOptionPane.showMessageDialog(getDialog(), "No connection to " + url);
				return;
			}
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		}
		Resources.putStringPreference("db.url", url);
		Resources.putStringPreference("db.server.username", user);
		Resources.putStringPreference("db.server.password", password);
		super.confirm();
	}

	/**
	 * Connects, which creates a missing database with its tables, and adds the first user when
	 * there is none, with a first project in which that user is administrator.
	 */
	private void setUpDerby(String url, String user, String password) throws SQLException {
		BelbezoDatabase database = BelbezoDatabase.getDatabase();
		database.connect(url.contains("create=true") ? url : url + ";create=true", user, password);
		AbstractDatabaseIterator<DatabaseUser> users = database.getUserCache().iterate();
		boolean empty = !users.hasNext();
		users.close();
		String login = Resources.getStringPreference("db.username", "");
		if (empty && login.length() == 0 && user.length() > 0) {
			Resources.putStringPreference("db.username", login = user);
			Resources.putStringPreference("db.password", password);
		}
		if (empty && login.length() > 0) {
			DatabaseUser first = database.addUser(login, Resources.getStringPreference("db.password", ""), login, "", "", true);
			DatabaseProject project = database.addProject(Labels.DEFAULT, "");
			database.addUserToProject(first, project, database.getRoleCache().getById(3));
		}
	}
}

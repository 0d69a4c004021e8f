/*
 * Holds a user's login, display name, organisation, e-mail and god flag, all fixed at
 * construction; toString shows the display name, not the login.
 */
package se.belbezo.newdb.domain;

@SuppressWarnings("serial")
public class DatabaseUser extends AbstractDatabaseObject {

	private final String login;

	private final String name;

	private final String organisation;

	private final String email;

	private final boolean god;

	public DatabaseUser(int id, String login, String name, String organisation, String email, boolean god) {
		super(id);
		this.login = login;
		this.name = name;
		this.organisation = organisation;
		this.email = email;
		this.god = god;
	}

	public String getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public String getOrganisation() {
		return organisation;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * A god user administers users and projects of the whole database.
	 */
	public boolean isGod() {
		// Set only through the constructor; nothing here can grant or revoke it later.
		return god;
	}

	@Override
	public String toString() {
		return name;
	}
}

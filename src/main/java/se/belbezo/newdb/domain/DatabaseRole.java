/*
 * Pairs a fixed role id with a name. Each is-check compares the inherited id with one constant, so
 * a role with an id outside 0 to 3 answers false to all four.
 */
package se.belbezo.newdb.domain;

/**
 * A user's role in a project. The ids are fixed: 0 guest, 1 operator, 2 reviewer, 3
 * administrator.
 */
@SuppressWarnings("serial")
public class DatabaseRole extends AbstractDatabaseObject {

	public static final int GUEST = 0;

	public static final int OPERATOR = 1;

	public static final int REVIEWER = 2;

	public static final int ADMINISTRATOR = 3;

	private final String name;

	public DatabaseRole(int id, String name) {
		super(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isGuest() {
		return id == GUEST;
	}

	public boolean isOperator() {
		return id == OPERATOR;
	}

	public boolean isReviewer() {
		return id == REVIEWER;
	}

	public boolean isAdministrator() {
		return id == ADMINISTRATOR;
	}

	@Override
	public String toString() {
		return name;
	}
}

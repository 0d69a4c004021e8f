package se.belbezo.facilialib.domain.common;

/**
 * Gives the current user, named by the system property user.name.
 */
public class UserFactory {

	private static final UserFactory INSTANCE = new UserFactory();

	private final IUser defaultUser;

	protected UserFactory() {
		defaultUser = createUser(System.getProperty("user.name", ""));
	}

	public static UserFactory getInstance() {
		return INSTANCE;
	}

	public IUser getDefaultUser() {
		return defaultUser;
	}

	/**
	 * @return a user with the given name; users with the same name are equal
	 */
	public IUser createUser(final String name) {
		return new DefaultUser(name);
	}

	private static final class DefaultUser extends DefaultNamedObject implements IUser {

		DefaultUser(String name) {
			super(name);
		}

		@Override
		public int hashCode() {
			return getName() == null ? 0 : getName().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof DefaultUser && (getName() == null ? ((DefaultUser) obj).getName() == null : getName().equals(((DefaultUser) obj).getName()));
		}
	}
}

package se.belbezo.facilialib.domain.common;

import java.beans.PropertyVetoException;

/**
 * A sub-system. The root has no sub-system and no id. A namespace qualifies the ids of the objects
 * below it with its own id, so equal names may be used in different namespaces.
 */
public class DefaultSubSystem extends DefaultDataObject implements ISubSystem {

	private boolean namespace;

	public DefaultSubSystem(String name) {
		this(name, null);
	}

	public DefaultSubSystem(String name, ISubSystem subSystem) {
		super(null, name, subSystem);
	}

	public DefaultSubSystem(DefaultSubSystem other) {
		super(other);
	}

	/**
	 * @param subSystem a sub-system, may be null
	 * @param ignoreSelf whether the sub-system itself is left out, as if it were no namespace
	 * @return the id of the namespace that objects directly in the sub-system belong to, or an
	 *         empty string for the root namespace
	 */
	public static String computeNamespace(ISubSystem subSystem, boolean ignoreSelf) {
		if (subSystem == null) {
			return "";
		}
		ISubSystem s = ignoreSelf ? subSystem.getSubSystem() : subSystem;
		while (s != null && !s.isRoot()) {
			if (s.isNamespace()) {
				return s.getId();
			}
			s = s.getSubSystem();
		}
		return "";
	}

	/**
	 * @return null for the root, else the id
	 */
	@Override
	public String getId() {
		return isRoot() ? null : super.getId();
	}

	@Override
	public boolean isRoot() {
		return getSubSystem() == null;
	}

	@Override
	public boolean isNamespace() {
		return namespace;
	}

	/**
	 * Sends a vetoable "namespace" change first, since the ids below the sub-system change.
	 */
	@Override
	public void setNamespace(boolean namespace) throws PropertyVetoException {
		if (this.namespace != namespace) {
			fireVetoableChange(PROPERTY_NAMESPACE, this.namespace, namespace);
			this.namespace = namespace;
			invalidate();
			firePropertyChange(PROPERTY_NAMESPACE, !namespace, namespace);
		}
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);
		if (o instanceof ISubSystem) {
			setNamespace(((ISubSystem) o).isNamespace());
		}
	}
}

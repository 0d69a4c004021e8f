package se.belbezo.facilialib.domain.common;

import java.beans.PropertyVetoException;

/**
 * A sub-system that holds data objects. The root has no sub-system of its own. A namespace
 * prefixes the ids of the objects below it with its own id.
 */
public interface ISubSystem extends IDataObject {

	String PROPERTY_NAMESPACE = "namespace";

	boolean isRoot();

	boolean isNamespace();

	void setNamespace(boolean namespace) throws PropertyVetoException;
}

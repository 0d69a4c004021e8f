/*
 * Block that keeps a list of interface objects identified by GUID, with a flag per object for
 * multiple connections and one for automatic connections.
 */
package se.belbezo.ecolego.domain.block;

import java.util.List;

import se.belbezo.facilialib.domain.common.GUID;

public interface IModelInterface extends IBlock {

	public void setInterfaceObjects(List<GUID> interfaceObjects);

	public List<GUID> getInterfaceObjects();

	public void addInterfaceObject(GUID interfaceObject);

	public void removeInterfaceObject(GUID interfaceObject);

	public Boolean isAllowMultipleConnections(GUID interfaceObject);

	public void setAllowMultipleConnections(GUID interfaceObject, boolean allow);

	public Boolean isAllowAutoConnections(GUID interfaceObject);

	public void setAllowAutoConnections(GUID interfaceObject, boolean allow);

	/**
	 * Property name under which the interface-object list is identified.
	 */
	public static final String PROPERTY_INTERFACE_OBJECTS = "interface-objects";
}

package se.belbezo.ecolego.domain.common;

import se.belbezo.ecolego.domain.ExternalSubSystem;

/**
 * Implemented by data objects whose sub system is an ExternalSubSystem.
 */
public interface IExternalDataObject
{
	/**
	 * Returns the sub system of this external data object.
	 */
	ExternalSubSystem getSubSystem();
}

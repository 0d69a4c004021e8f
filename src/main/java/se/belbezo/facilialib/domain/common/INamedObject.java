package se.belbezo.facilialib.domain.common;

/**
 * An object with a name.
 */
public interface INamedObject {

	String getName();
}

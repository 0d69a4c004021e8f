package se.belbezo.facilialib.domain.common;

/**
 * An object identified by a {@link GUID}.
 */
public interface IGUIDIdentifiable {

	GUID getGUID();
}

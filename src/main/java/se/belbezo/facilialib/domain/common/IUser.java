package se.belbezo.facilialib.domain.common;

/**
 * A user that writes or resolves comments.
 */
public interface IUser extends INamedObject {
}

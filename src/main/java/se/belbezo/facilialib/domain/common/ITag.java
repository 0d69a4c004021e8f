package se.belbezo.facilialib.domain.common;

/**
 * A tag of data objects. An object may have many tags.
 */
public interface ITag extends IAnnotation {
}

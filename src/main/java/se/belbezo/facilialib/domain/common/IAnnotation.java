package se.belbezo.facilialib.domain.common;

/**
 * A category or a tag that objects can be annotated with.
 */
public interface IAnnotation extends IDataObject {
}

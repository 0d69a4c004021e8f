package se.belbezo.facilialib.domain.common;

/**
 * A category of data objects. An object has at most one category.
 */
public interface ICategory extends IAnnotation {
}

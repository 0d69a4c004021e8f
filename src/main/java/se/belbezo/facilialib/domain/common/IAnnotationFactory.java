package se.belbezo.facilialib.domain.common;

import java.util.Collection;

/**
 * Gives the categories and tags by name, creating the ones that do not exist yet.
 */
public interface IAnnotationFactory {

	ICategory getCategory(String name);

	ITag getTag(String name);

	Collection<ICategory> getAllCategories();

	Collection<ITag> getAllTags();
}

package se.belbezo.facilialib.domain.common;

import java.util.List;

/**
 * Gives the categories and tags shared outside a model.
 */
public final class AnnotationFactory {

	private AnnotationFactory() {
	}

	/**
	 * @return the categories made so far by {@link CategoryFactory}
	 */
	public static List<ICategory> getCategories() {
		return CategoryFactory.getCategories();
	}

	public static ICategory getCategory(String name) {
		return CategoryFactory.createCategory(name);
	}
}

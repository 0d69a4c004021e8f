package se.belbezo.facilialib.domain.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares one category object per name among objects outside a model.
 */
public final class CategoryFactory {

	private static final Map<String, ICategory> CATEGORIES = new LinkedHashMap<String, ICategory>();

	private CategoryFactory() {
	}

	/**
	 * @return the category with the name, created on first use; null for an empty name
	 */
	public static synchronized ICategory createCategory(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		ICategory c = CATEGORIES.get(name);
		if (c == null) {
			c = new DefaultCategory(name);
			CATEGORIES.put(name, c);
		}
		return c;
	}

	public static synchronized List<ICategory> getCategories() {
		return new ArrayList<ICategory>(CATEGORIES.values());
	}
}

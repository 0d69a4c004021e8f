package se.belbezo.facilialib.domain.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * Gives the categories of the open projects' models, for choices made across projects.
 */
public final class AnnotationFactory {

	/** The models' annotations, each kept only while its model is. */
	private static final Set<IAnnotationFactory> MODELS = Collections
			.newSetFromMap(new WeakHashMap<IAnnotationFactory, Boolean>());

	private AnnotationFactory() {
	}

	/**
	 * Makes a model's categories known here while its project is open.
	 */
	public static synchronized void addModel(IAnnotationFactory model) {
		MODELS.add(model);
	}

	/**
	 * @return the categories of the open projects' models, project by project
	 */
	public static synchronized List<ICategory> getCategories() {
		List<ICategory> categories = new ArrayList<ICategory>();
		for (IProject project : Workspace.getWorkspace().getProjects()) {
			for (IAnnotationFactory model : MODELS) {
				IModelNode node = model instanceof IModelNode ? (IModelNode) model : null;
				while (node != null && node != project) {
					node = node.getParent();
				}
				if (node != null) {
					categories.addAll(model.getAllCategories());
				}
			}
		}
		return categories;
	}

	/**
	 * @return the first of the open projects' categories with the name, or null
	 */
	public static ICategory getCategory(String name) {
		for (ICategory category : getCategories()) {
			if (category.getName().equals(name)) {
				return category;
			}
		}
		return null;
	}
}

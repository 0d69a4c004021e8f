/*
 * Keeps the model's annotations in the base data-object list and also indexes categories and tags
 * by name in two sorted maps. Both `add` and `remove` update these maps, and a name-change
 * listener moves renamed entries to their new key. `getCategory` and `getTag` use the maps as a
 * get-or-create lookup. The constructor registers the model with `AnnotationFactory`.
 */
package se.belbezo.ecolego.domain.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import se.belbezo.facilialib.domain.common.AnnotationFactory;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultTag;
import se.belbezo.facilialib.domain.common.IAnnotation;
import se.belbezo.facilialib.domain.common.IAnnotationFactory;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.util.StringUtil;

public class AnnotationModel extends DataObjectModel<IAnnotation> implements IAnnotationFactory {

	/**
	 * Filled only through `add` and the rename listener. Because it is a `TreeMap`,
	 * `getAllCategories` iterates in name order.
	 */
	Map<String, ICategory> categories = new TreeMap<String, ICategory>();
	Map<String, ITag> tags = new TreeMap<String, ITag>();

	public AnnotationModel(DataModel parent) {
		super(parent);
		AnnotationFactory.addModel(this);
		// A renamed category or tag is indexed by its new name, so its old name is free for a new one.
		addPropertyChangeListener(IDataObject.NAME.getKey(), evt -> {
			if (evt.getSource() instanceof ICategory) {
				// The two-argument remove drops the old key only if it still maps to this same
				// object, so another category that has since taken the old name stays indexed.
				categories.remove(evt.getOldValue(), evt.getSource());
				categories.put((String) evt.getNewValue(), (ICategory) evt.getSource());
			} else if (evt.getSource() instanceof ITag) {
				tags.remove(evt.getOldValue(), evt.getSource());
				tags.put((String) evt.getNewValue(), (ITag) evt.getSource());
			}
		});
	}
	
	public DataModel getParent(){
		return (DataModel)super.getParent();
	}

	/**
	 * An empty name, as `StringUtil` judges it, gives null. Otherwise a missing name creates a
	 * `DefaultCategory` and passes it through `add`, which indexes it. A second call with the same
	 * name then returns that same object.
	 */
	public ICategory getCategory(String name) {
		if (StringUtil.isEmpty(name))
			return null;

		ICategory c = categories.get(name);
		if (c == null) {
			c = new DefaultCategory(name);
			add(c);
		}
		return c;

	}

	/**
	 * Same get-or-create path as `getCategory`, using `DefaultTag` and the tag index.
	 */
	public ITag getTag(String name) {
		if (StringUtil.isEmpty(name))
			return null;

		ITag t = tags.get(name);
		if (t == null) {
			t = new DefaultTag(name);
			add(t);
		}
		return t;

	}

	public Collection<ICategory> getAllCategories() {
		// A read-only view over the map values, so it shows later additions and renames without
		// being rebuilt.
		return Collections.unmodifiableCollection(categories.values());
	}

	public Collection<ITag> getAllTags() {
		return Collections.unmodifiableCollection(tags.values());
	}

	@Override
	public IAnnotation remove(int index) {
		IAnnotation t = super.remove(index);
		// The index key is the element's current name, which the rename listener keeps in step
		// with the map.
		if (t instanceof ICategory)
			categories.remove(t.getName());
		else if (t instanceof ITag)
			tags.remove(t.getName());
		return t;

	}

	@Override
	public boolean add(IAnnotation annotation) {
		// The name is indexed before the base add. An entry with the same name as an indexed one
		// replaces it in the map.
		if (annotation instanceof ICategory)
			categories.put(annotation.getName(), (ICategory) annotation);
		else if (annotation instanceof ITag)
			tags.put(annotation.getName(), (ITag) annotation);
		return super.add(annotation);
	}

	
	
	
}

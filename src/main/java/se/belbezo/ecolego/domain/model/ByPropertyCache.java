/*
 * Keeps reverse lookups from categories and from tags to the data objects that carry them, and
 * keeps them current by listening to property events. addModel registers the cache as a listener
 * on a model and indexes the objects already in it. After that, propertyChange sends element
 * additions and removals to handleAdded and handleRemoved, and sends category and tag changes to
 * handleChanged. Both maps are identity maps, so a lookup matches only the exact category or tag
 * instance stored as the key.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.util.CacheUtil;

class ByPropertyCache implements PropertyChangeListener {

    /**
     * Existing objects are indexed here because propertyChange only reacts to later changes.
     */
    public void addModel(DataObjectModel<?> model) {
        model.addPropertyChangeListener(this);

        for (Iterator<?> iterator = model.iterator(); iterator.hasNext();) {
            // The cast assumes every element of the model is an IDataObject; any other element
            // type would throw ClassCastException.
            IDataObject d = (IDataObject) iterator.next();
            handleAdded(d);
        }
    }

    @SuppressWarnings("unchecked")
    public ByPropertyCache() {
        // Raw IdentityHashMap construction is why unchecked warnings are suppressed; keys are
        // compared by reference, not by equals.
        this.byCategoryMap = new IdentityHashMap();
        this.byTagMap = new IdentityHashMap();
    }

    public void trim() {
        CacheUtil.trim(byCategoryMap);
        CacheUtil.trim(byTagMap);
    }

    /**
     * Returns all objects with given category, or null if there are none.
     * 
     * @param category The category to use as lookup
     * @return list of objects
     */
    List<IDataObject> getByCategory(ICategory category) {
        return byCategoryMap.get(category);
    }

    /**
     * Returns all objects with given tag, or null if there are none.
     * 
     * @param tag tag to use as lookup
     * @return list of objects
     */
    List<IDataObject> getByTag(ITag tag) {
        return byTagMap.get(tag);
    }

    @SuppressWarnings("unchecked")
    private void handleAdded(IDataObject owner) {

        // An object without a category is left out of byCategoryMap, so no null key is ever
        // stored.
        if (owner.getCategory() != null) {
            CacheUtil.addToListCache(owner.getCategory(), owner, byCategoryMap);
        }

        // The owner is added once under each of its tags, so an object tagged a and b is found by
        // getByTag on either one.
        for (ITag tag : owner.getTags()) {
            CacheUtil.addToListCache(tag, owner, byTagMap);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleRemoved(IDataObject owner) {

        // Removal uses the object's current category and tags, so these must still match the
        // values that were indexed for it.
        if (owner.getCategory() != null) {
            CacheUtil.removeFromListCache(owner.getCategory(), owner, byCategoryMap);
        }

        for (ITag tag : owner.getTags()) {
            CacheUtil.removeFromListCache(tag, owner, byTagMap);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleChanged(IDataObject owner, String property, Object oldValue, Object newValue) {

        // The comparison uses ==, so it matches only when the same string instance is passed;
        // propertyChange passes string literals, which are interned and identical to these.
        if ("category" == property) {

            if (oldValue != null) {
                CacheUtil.removeFromListCache((ICategory) oldValue, owner, byCategoryMap);
            }

            if (newValue != null) {
                CacheUtil.addToListCache((ICategory) newValue, owner, byCategoryMap);
            }
        } else if ("tags" == property) {

            Set<ITag> newTags = (Set) newValue;

            // With no previous set, every tag in the new set is added.
            if (oldValue == null) {
                for (ITag newTag : newTags) {
                    CacheUtil.addToListCache(newTag, owner, byTagMap);
                }
            } else {
                Set<ITag> oldTags = (Set) oldValue;

                // Only the difference is applied: old {a, b} and new {b, c} removes the owner
                // under a, adds it under c, and leaves b untouched.
                if (oldTags != null) {

                    // remove the tags that are no longer present
                    for (ITag oldTag : oldTags) {

                        if (newTags != null && newTags.contains(oldTag)) {
                            continue;
                        }

                        CacheUtil.removeFromListCache(oldTag, owner, byTagMap);
                    }
                }

                if (newTags != null) {

                    // add the tags that were not present before
                    for (ITag newTag : newTags) {

                        // oldTags cannot be null here, because this branch runs only when oldValue
                        // was not null.
                        if (oldTags.contains(newTag)) {
                            continue;
                        }

                        CacheUtil.addToListCache(newTag, owner, byTagMap);
                    }
                }
            }
        }

    }

    /**
     * Updates the category and tag caches when objects or their properties
     * change.
     * 
     * @param o the event which caused this method to be invoked
     */
    @SuppressWarnings("unchecked")
    public final void propertyChange(PropertyChangeEvent o) {

        String name = o.getPropertyName();

        // Index lists are models too, but their element events are excluded; only element events
        // from other models add or remove indexed objects, and a replacement event removes the old
        // value before adding the new one.
        if ((o.getSource() instanceof DataObjectModel) && !(o.getSource() instanceof EcolegoIndexList) && name == "elements") {

            if (o.getOldValue() != null) {
                handleRemoved((IDataObject) o.getOldValue());
            }

            if (o.getNewValue() != null) {
                handleAdded((IDataObject) o.getNewValue());
            }

        } else if (name == "category") {
            // The event source is taken as the changed object itself.
            handleChanged((IDataObject) o.getSource(), "category", o.getOldValue(), o.getNewValue());
        } else if (name == "tags") {
            handleChanged((IDataObject) o.getSource(), "tags", o.getOldValue(), o.getNewValue());
        }
    }

    Map<ICategory, List<IDataObject>> byCategoryMap;

    Map<ITag, List<IDataObject>> byTagMap;

}

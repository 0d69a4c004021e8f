/*
 * A named list of indices built on DataObjectModel, whose list behaviour it inherits, while its
 * data object members (name, id, GUID, tags, comments, properties, validation state) are forwarded
 * to one DataObjectDelegate made in the constructor. Listener registration goes to both the
 * superclass and the delegate, so one listener hears list changes and member changes alike. A
 * parent change reaches both sides, an invalidation only the delegate, and equality is by
 * identity.
 */
package se.belbezo.facilialib.domain.valuecontainer;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.DataObjectDelegate;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.math.common.PropertyInfo;

/**
 * A named index list. The list events come from the list; the data object members are kept by a
 * {@link DataObjectDelegate} that names the list as the source of its events.
 */
public class DefaultIndexList<T> extends DataObjectModel<T> implements IIndexList<T> {

	/**
	 * Assigned once in the constructor and never replaced; it holds the data object members, so
	 * the list model itself keeps only the indices.
	 */
	private final DataObjectDelegate delegate;

	public DefaultIndexList(String name) {
		// The first argument is passed as null and the list itself as the last, the object the
		// delegate reports as the source of its events; from here on the name is kept only by the
		// delegate.
		delegate = new DataObjectDelegate(null, name, this);
	}

	/**
	 * From here to getPropertyInfo each member only forwards to the delegate, so any rule on these
	 * values, such as which names are accepted, lives there and not in this class.
	 */
	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public void setName(String name) throws PropertyVetoException {
		delegate.setName(name);
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public GUID getGUID() {
		return delegate.getGUID();
	}

	@Override
	public void setGUID(GUID guid) throws PropertyVetoException {
		delegate.setGUID(guid);
	}

	@Override
	public String getFullName() {
		return delegate.getFullName();
	}

	@Override
	public void setFullName(String fullName) {
		delegate.setFullName(fullName);
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public void setDescription(String description) {
		delegate.setDescription(description);
	}

	@Override
	public String getAuthor() {
		return delegate.getAuthor();
	}

	@Override
	public void setAuthor(String author) {
		delegate.setAuthor(author);
	}

	@Override
	public ISymbol getSymbol() {
		return delegate.getSymbol();
	}

	@Override
	public void setSymbol(ISymbol symbol) {
		delegate.setSymbol(symbol);
	}

	@Override
	public IUnit getUnit() {
		return delegate.getUnit();
	}

	@Override
	public void setUnit(IUnit unit) {
		delegate.setUnit(unit);
	}

	@Override
	public String getURL() {
		return delegate.getURL();
	}

	@Override
	public void setURL(String url) {
		delegate.setURL(url);
	}

	@Override
	public ICategory getCategory() {
		return delegate.getCategory();
	}

	@Override
	public void setCategory(ICategory category) {
		delegate.setCategory(category);
	}

	@Override
	public Set<ITag> getTags() {
		return delegate.getTags();
	}

	@Override
	public void setTags(Set<ITag> tags) {
		delegate.setTags(tags);
	}

	@Override
	public void addTag(ITag tag) {
		delegate.addTag(tag);
	}

	@Override
	public void removeTag(ITag tag) {
		delegate.removeTag(tag);
	}

	@Override
	public ISubSystem getSubSystem() {
		return delegate.getSubSystem();
	}

	@Override
	public void setSubSystem(ISubSystem subSystem) throws PropertyVetoException {
		delegate.setSubSystem(subSystem);
	}

	@Override
	public ISubSystem getNamespace() {
		return delegate.getNamespace();
	}

	@Override
	public boolean isEnabled() {
		return delegate.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		delegate.setEnabled(enabled);
	}

	@Override
	public boolean isImplicitlyEnabled() {
		return delegate.isImplicitlyEnabled();
	}

	@Override
	public boolean isVisible() {
		return delegate.isVisible();
	}

	@Override
	public void setVisible(boolean visible) {
		delegate.setVisible(visible);
	}

	@Override
	public boolean isImplicitlyVisible() {
		return delegate.isImplicitlyVisible();
	}

	@Override
	public boolean isEditable() {
		return delegate.isEditable();
	}

	@Override
	public void setEditable(boolean editable) {
		delegate.setEditable(editable);
	}

	@Override
	public boolean isReviewed() {
		return delegate.isReviewed();
	}

	/**
	 * Takes over the data object members of another index list; the indices are kept.
	 */
	@Override
	public void update(Object other) throws PropertyVetoException {
		// The list model is not touched here, so this method itself fires no list event.
		delegate.update(other);
	}

	@Override
	public void addComment(IComment comment) {
		delegate.addComment(comment);
	}

	@Override
	public void updateComment(IComment oldComment, IComment newComment) {
		delegate.updateComment(oldComment, newComment);
	}

	@Override
	public void removeComment(IComment comment) {
		delegate.removeComment(comment);
	}

	@Override
	public List<IComment> getComments() {
		return delegate.getComments();
	}

	@Override
	public void setComments(List<IComment> comments) {
		delegate.setComments(comments);
	}

	@Override
	public Object getProperty(String key) {
		return delegate.getProperty(key);
	}

	@Override
	public <V> V getProperty(PropertyInfo<V> info) {
		return delegate.getProperty(info);
	}

	@Override
	public void setProperty(String key, Object value) {
		delegate.setProperty(key, value);
	}

	@Override
	public Set<String> getPropertyKeys() {
		return delegate.getPropertyKeys();
	}

	@Override
	public Map<String, Object> getProperties() {
		return delegate.getProperties();
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		delegate.setProperties(properties);
	}

	@Override
	public Boolean getBoolean(String key) {
		return delegate.getBoolean(key);
	}

	@Override
	public Double getDouble(String key) {
		return delegate.getDouble(key);
	}

	@Override
	public Integer getInteger(String key) {
		return delegate.getInteger(key);
	}

	@Override
	public String getString(String key) {
		return delegate.getString(key);
	}

	@Override
	public void addUserDefinedPropertyKey(String key) throws IllegalArgumentException {
		delegate.addUserDefinedPropertyKey(key);
	}

	@Override
	public Set<String> getUserDefinedPropertyKeys() {
		return delegate.getUserDefinedPropertyKeys();
	}

	@Override
	public boolean isUserDefinedPropertyKey(String key) {
		return delegate.isUserDefinedPropertyKey(key);
	}

	@Override
	public void removeUserDefinedPropertyKey(String key) {
		delegate.removeUserDefinedPropertyKey(key);
	}

	@Override
	public Collection<PropertyInfo<?>> getPropertyInfos() {
		return delegate.getPropertyInfos();
	}

	@Override
	public PropertyInfo<?> getPropertyInfo(String key) {
		return delegate.getPropertyInfo(key);
	}

	@Override
	public void setParent(IModelNode parent) {
		// The superclass is updated first, then the delegate, so both report the same parent. The
		// null check covers a call that arrives before the constructor body has assigned delegate,
		// for example one made while the superclass constructor runs; such a call reaches only the
		// superclass.
		super.setParent(parent);
		if (delegate != null) {
			delegate.setParent(parent);
		}
	}

	@Override
	public void accept(IVisitor v) {
		// Only the superclass visit runs; the delegate is not visited separately.
		super.accept(v);
	}

	@Override
	public ValidationResult getValidationResult() {
		// The validation result is kept only by the delegate, so a result set here is the one read
		// back by getValidationState and isValidated.
		return delegate.getValidationResult();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		delegate.setValidationResult(result);
	}

	@Override
	public Severity getValidationState() {
		return delegate.getValidationState();
	}

	@Override
	public boolean isValidated() {
		return delegate.isValidated();
	}

	@Override
	public void invalidate() {
		// Unlike setParent, the superclass is not invalidated; only the delegate's state is
		// dropped, and a call made during construction does nothing.
		if (delegate != null) {
			delegate.invalidate();
		}
	}

	/**
	 * Listeners hear both the list events and the data object events.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Each listener is added twice, once to the list model and once to the delegate; the
		// matching remove method below takes it out of both, whereas removing it from one side
		// alone would leave it hearing the other kind of event.
		super.addPropertyChangeListener(listener);
		delegate.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// The named form is split the same way, so a listener for one property name is registered
		// on both sides under that name.
		super.addPropertyChangeListener(propertyName, listener);
		delegate.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		super.removePropertyChangeListener(listener);
		delegate.removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		super.removePropertyChangeListener(propertyName, listener);
		delegate.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		// Vetoable listeners are likewise added to both sides.
		super.addVetoableChangeListener(listener);
		delegate.addVetoableChangeListener(listener);
	}

	@Override
	public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		super.addVetoableChangeListener(propertyName, listener);
		delegate.addVetoableChangeListener(propertyName, listener);
	}

	@Override
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		super.removeVetoableChangeListener(listener);
		delegate.removeVetoableChangeListener(listener);
	}

	@Override
	public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		super.removeVetoableChangeListener(propertyName, listener);
		delegate.removeVetoableChangeListener(propertyName, listener);
	}

	@Override
	public int compareTo(Object o) {
		// Ordering is left to the delegate; the equality below does not consult it.
		return delegate.compareTo(o);
	}

	@Override
	public boolean equals(Object o) {
		// Identity equality: two lists with the same name and indices are still different keys in
		// hash maps and sets.
		return this == o;
	}

	@Override
	public int hashCode() {
		// Matches the identity equality above, so the hash stays the same when the name or the
		// indices change.
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return getName();
	}
}

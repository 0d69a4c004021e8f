package se.belbezo.facilialib.domain.common;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.math.common.PropertyInfo;

/**
 * The common implementation of {@link IDataObject}.
 * <p>
 * The id is the name qualified by the namespace of the sub-system ({@link #computeId}). Changes
 * of the name, the sub-system and the GUID are first sent to the vetoable change listeners, which
 * may refuse them. Every change is sent as a property change event with the key of the matching
 * property info of {@link IDataObject}; a change of the name or sub-system also sends an "id"
 * event, and a change of the enabled state an "implicitlyEnabled" event, which the objects of a
 * sub-system pass on when the sub-system is disabled or enabled.
 * <p>
 * The copy constructor takes over the whole state of the other object, its GUID included, through
 * {@link #update(Object)}; subclasses extend update to copy their own state.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DefaultDataObject implements IDataObject {

	public static final String PROPERTY_IMPLICITLY_ENABLED = "implicitlyEnabled";
	public static final String PROPERTY_IMPLICITLY_VISIBLE = "implicitlyVisible";
	public static final String PROPERTY_COMMENTS = "comments";
	public static final String PROPERTY_COMMENT_CHANGED = "comment-changed";
	/** The description's name as a bean property and in its change events, beside its key "description". */
	public static final String PROPERTY_COMMENT = "comment";
	public static final String PROPERTY_USER_DEFINED_KEYS = "user-defined-keys";

	/** The separator between the namespace and the name in an id. */
	public static final String ID_SEPARATOR = ".";

	private static final List<PropertyInfo<?>> STANDARD_INFOS = Collections.unmodifiableList(Arrays
			.<PropertyInfo<?>> asList(NAME, ID, GUID_IDENTITY, FULL_NAME, DESCRIPTION, AUTHOR, CATEGORY, SYMBOL, UNIT, URL,
					TAGS, ENABLED, VISIBLE, EDITABLE, PINNED, SUB_SYSTEM));

	private GUID guid;
	private String name;
	private ISubSystem subSystem;
	private IModelNode parent;
	private String fullName;
	private String description;
	private String author;
	private String url;
	private ISymbol symbol;
	private IUnit unit;
	private ICategory category;
	private Set<ITag> tags;
	private boolean enabled = true;
	private Boolean lastImplicitlyEnabled;
	private boolean visible = true;
	private boolean editable = true;
	private List<IComment> comments;
	private Map<String, Object> properties;
	private Set<String> userDefinedKeys;

	/** The change support of the object; its events name {@link #getEventSource()} as source. */
	protected BelbezoPropertyChangeSupport changeSupport = new BelbezoPropertyChangeSupport(this);
	{
		// An entry data object keeps its unit on the entry without indices: a change of that
		// entry's "valueUnit", relayed here, is also a change of this object's "unit".
		changeSupport.addPropertyChangeListener("valueUnit", e -> {
			if (this instanceof IEntryDataObject && e.getSource() == ((IEntryDataObject<?, ?>) this).get()) {
				changeSupport.firePropertyChange(UNIT.getKey(), e.getOldValue(), e.getNewValue());
			}
		});
	}
	private VetoableChangeSupport vetoSupport;
	private ValidatableDelegate validatable;
	private ModifiedDelegate modified;
	private PropertyChangeListener subSystemHandler;

	public DefaultDataObject() {
		this(null, null, null);
	}

	public DefaultDataObject(String name) {
		this(null, name, null);
	}

	/**
	 * @param guid the identity, or null for a new one
	 */
	public DefaultDataObject(GUID guid, String name, ISubSystem subSystem) {
		this.guid = guid != null ? guid : GUID.create();
		this.name = name;
		this.subSystem = subSystem;
		listenToSubSystem(null, subSystem);
	}

	/**
	 * Creates an object with the state, GUID included, of the other one.
	 */
	public DefaultDataObject(DefaultDataObject other) {
		this.guid = GUID.create();
		try {
			update(other);
		} catch (PropertyVetoException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	// ********** identity and naming **********

	/**
	 * @return the id of an object with the name in the sub-system
	 */
	public static String computeId(String name, ISubSystem subSystem) {
		return computeId(name, DefaultSubSystem.computeNamespace(subSystem, false));
	}

	/**
	 * @param namespaceId the id of the namespace, empty or null for the root
	 * @return the name prefixed by the namespace id
	 */
	public static String computeId(String name, String namespaceId) {
		if (namespaceId == null || namespaceId.length() == 0) {
			return name;
		}
		return namespaceId + ID_SEPARATOR + name;
	}

	@Override
	public String getId() {
		return computeId(getName(), subSystem);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) throws PropertyVetoException {
		String old = this.name;
		if (!eq(old, name)) {
			fireVetoableChange(NAME.getKey(), old, name);
			String oldId = getId();
			this.name = name;
			invalidate();
			firePropertyChange(NAME.getKey(), old, name);
			firePropertyChange(ID.getKey(), oldId, getId());
		}
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	@Override
	public void setGUID(GUID guid) throws PropertyVetoException {
		GUID old = this.guid;
		if (!eq(old, guid)) {
			fireVetoableChange(GUID_IDENTITY.getKey(), old, guid);
			this.guid = guid;
			firePropertyChange(GUID_IDENTITY.getKey(), old, guid);
		}
	}

	@Override
	public ISubSystem getSubSystem() {
		return subSystem;
	}

	@Override
	public void setSubSystem(ISubSystem subSystem) throws PropertyVetoException {
		ISubSystem old = this.subSystem;
		if (old != subSystem) {
			fireVetoableChange(SUB_SYSTEM.getKey(), old, subSystem);
			String oldId = getId();
			boolean oldEnabled = isImplicitlyEnabled();
			boolean oldVisible = isImplicitlyVisible();
			this.subSystem = subSystem;
			listenToSubSystem(old, subSystem);
			invalidate();
			firePropertyChange(SUB_SYSTEM.getKey(), old, subSystem);
			firePropertyChange(ID.getKey(), oldId, getId());
			firePropertyChange(PROPERTY_IMPLICITLY_ENABLED, oldEnabled, isImplicitlyEnabled());
			firePropertyChange(PROPERTY_IMPLICITLY_VISIBLE, oldVisible, isImplicitlyVisible());
		}
	}

	@Override
	public ISubSystem getNamespace() {
		ISubSystem s = subSystem;
		while (s != null && !s.isRoot() && !s.isNamespace()) {
			s = s.getSubSystem();
		}
		return s;
	}

	private void listenToSubSystem(ISubSystem old, ISubSystem subSystem) {
		if (old != null && subSystemHandler != null) {
			old.removePropertyChangeListener(PROPERTY_IMPLICITLY_ENABLED, subSystemHandler);
			old.removePropertyChangeListener(PROPERTY_IMPLICITLY_VISIBLE, subSystemHandler);
			old.removePropertyChangeListener(ID.getKey(), subSystemHandler);
			old.removePropertyChangeListener(ISubSystem.PROPERTY_NAMESPACE, subSystemHandler);
		}
		if (subSystem != null && subSystem != this) {
			if (subSystemHandler == null) {
				subSystemHandler = new SubSystemHandler();
			}
			subSystem.addPropertyChangeListener(PROPERTY_IMPLICITLY_ENABLED, subSystemHandler);
			subSystem.addPropertyChangeListener(PROPERTY_IMPLICITLY_VISIBLE, subSystemHandler);
			subSystem.addPropertyChangeListener(ID.getKey(), subSystemHandler);
			subSystem.addPropertyChangeListener(ISubSystem.PROPERTY_NAMESPACE, subSystemHandler);
		}
	}

	/**
	 * Passes the implicit state of the sub-system on to the listeners of this object, as far as
	 * this object's own state lets it through, and sends an "id" event when a change of the
	 * sub-system's id or namespace changes the namespace of this object.
	 */
	private class SubSystemHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() != subSystem) {
				return;
			}
			if (ID.getKey().equals(evt.getPropertyName())) {
				String old = (String) evt.getOldValue();
				String oldNamespace = old == null || subSystem.isNamespace() ? old
						: old.substring(0, Math.max(0, old.lastIndexOf(ID_SEPARATOR)));
				firePropertyChange(ID.getKey(), computeId(name, oldNamespace), getId());
				return;
			}
			if (ISubSystem.PROPERTY_NAMESPACE.equals(evt.getPropertyName())) {
				String oldNamespace = Boolean.TRUE.equals(evt.getOldValue()) ? subSystem.getId()
						: DefaultSubSystem.computeNamespace(subSystem, true);
				firePropertyChange(ID.getKey(), computeId(name, oldNamespace), getId());
				return;
			}
			boolean own = PROPERTY_IMPLICITLY_ENABLED.equals(evt.getPropertyName()) ? enabled : visible;
			if (own) {
				firePropertyChange(evt.getPropertyName(), own && Boolean.TRUE.equals(evt.getOldValue()),
						own && Boolean.TRUE.equals(evt.getNewValue()));
			}
		}
	}

	// ********** parent **********

	@Override
	public IModelNode getParent() {
		return parent;
	}

	@Override
	public void setParent(IModelNode parent) {
		this.parent = parent;
		getValidatable().setParent(parent);
	}

	@Override
	public void addNotify() {
	}

	@Override
	public void removeNotify() {
	}

	@Override
	public void accept(IVisitor v) {
		v.visit((IModelNode) getEventSource());
	}

	// ********** simple properties **********

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public void setFullName(String fullName) {
		String old = this.fullName;
		// An emptied full name is none, as the block editor stores it.
		this.fullName = "".equals(fullName) ? null : fullName;
		firePropertyChange(FULL_NAME.getKey(), old, this.fullName);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange(DESCRIPTION.getKey(), old, description);
		firePropertyChange(PROPERTY_COMMENT, old, description);
	}

	public String getComment() {
		return getDescription();
	}

	public void setComment(String comment) {
		setDescription(comment);
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public void setAuthor(String author) {
		String old = this.author;
		this.author = author;
		firePropertyChange(AUTHOR.getKey(), old, author);
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public void setURL(String url) {
		String old = this.url;
		this.url = url;
		firePropertyChange(URL.getKey(), old, url);
	}

	@Override
	public ISymbol getSymbol() {
		return symbol;
	}

	@Override
	public void setSymbol(ISymbol symbol) {
		ISymbol old = this.symbol;
		this.symbol = symbol;
		firePropertyChange(SYMBOL.getKey(), old, symbol);
	}

	@Override
	public IUnit getUnit() {
		return unit;
	}

	@Override
	public void setUnit(IUnit unit) {
		IUnit old = this.unit;
		if (!eq(old, unit)) {
			this.unit = unit;
			invalidate();
			firePropertyChange(UNIT.getKey(), old, unit);
		}
	}

	@Override
	public ICategory getCategory() {
		return category;
	}

	@Override
	public void setCategory(ICategory category) {
		ICategory old = this.category;
		this.category = category;
		firePropertyChange(CATEGORY.getKey(), old, category);
	}

	// ********** tags **********

	/**
	 * @return the tags, sorted by name; never null
	 */
	@Override
	public Set<ITag> getTags() {
		if (tags == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(tags);
	}

	@Override
	public void setTags(Set<ITag> tags) {
		Set<ITag> old = getTags();
		this.tags = null;
		if (tags != null && !tags.isEmpty()) {
			this.tags = new TreeSet<ITag>(ANNOTATION_ORDER);
			this.tags.addAll(tags);
		}
		firePropertyChange(TAGS.getKey(), old, getTags());
	}

	@Override
	public void addTag(ITag tag) {
		if (tag != null && !getTags().contains(tag)) {
			Set<ITag> set = new LinkedHashSet<ITag>(getTags());
			set.add(tag);
			setTags(set);
		}
	}

	@Override
	public void removeTag(ITag tag) {
		if (getTags().contains(tag)) {
			Set<ITag> set = new LinkedHashSet<ITag>(getTags());
			set.remove(tag);
			setTags(set);
		}
	}

	private static final java.util.Comparator<ITag> ANNOTATION_ORDER = new java.util.Comparator<ITag>() {
		@Override
		public int compare(ITag a, ITag b) {
			int c = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			return c != 0 ? c : a.getGUID().compareTo(b.getGUID());
		}
	};

	// ********** states **********

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			boolean oldImplicit = isImplicitlyEnabled();
			this.enabled = enabled;
			invalidate();
			firePropertyChange(ENABLED.getKey(), !enabled, enabled);
			firePropertyChange(PROPERTY_IMPLICITLY_ENABLED, oldImplicit, isImplicitlyEnabled());
		}
	}

	public void setEnabled(Boolean enabled) {
		setEnabled(enabled == null || enabled.booleanValue());
	}

	@Override
	public boolean isImplicitlyEnabled() {
		return enabled && (subSystem == null || subSystem == this || subSystem.isImplicitlyEnabled());
	}

	/**
	 * Fires an implicitlyEnabled change when {@link #isImplicitlyEnabled()} has changed since the
	 * last check, e.g. after an object this one depends on was enabled or disabled.
	 */
	protected void checkIsImplicitlyEnabled() {
		boolean now = isImplicitlyEnabled();
		Boolean old = lastImplicitlyEnabled;
		lastImplicitlyEnabled = now;
		if (old != null && old.booleanValue() != now) {
			firePropertyChange(PROPERTY_IMPLICITLY_ENABLED, old, now);
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			boolean oldImplicit = isImplicitlyVisible();
			this.visible = visible;
			firePropertyChange(VISIBLE.getKey(), !visible, visible);
			firePropertyChange(PROPERTY_IMPLICITLY_VISIBLE, oldImplicit, isImplicitlyVisible());
		}
	}

	public void setVisible(Boolean visible) {
		setVisible(visible == null || visible.booleanValue());
	}

	@Override
	public boolean isImplicitlyVisible() {
		return visible && (subSystem == null || subSystem == this || subSystem.isImplicitlyVisible());
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		if (this.editable != editable) {
			this.editable = editable;
			firePropertyChange(EDITABLE.getKey(), !editable, editable);
		}
	}

	public void setEditable(Boolean editable) {
		setEditable(editable == null || editable.booleanValue());
	}

	/**
	 * @return true when a comment of type {@link IComment.EType#REVIEWED} is on the object
	 */
	@Override
	public boolean isReviewed() {
		if (comments != null) {
			for (IComment c : comments) {
				if (c.getType() == IComment.EType.REVIEWED) {
					return true;
				}
			}
		}
		return false;
	}

	// ********** comments **********

	@Override
	public List<IComment> getComments() {
		if (comments == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(comments);
	}

	@Override
	public void setComments(List<IComment> comments) {
		List<IComment> old = getComments();
		this.comments = null;
		if (comments != null && !comments.isEmpty()) {
			this.comments = new ArrayList<IComment>(comments);
			for (IComment c : this.comments) {
				c.setParent(getEventSource());
			}
		}
		firePropertyChange(PROPERTY_COMMENTS, old, getComments());
	}

	@Override
	public void addComment(IComment comment) {
		List<IComment> list = new ArrayList<IComment>(getComments());
		list.add(comment);
		setComments(list);
		firePropertyChange(PROPERTY_COMMENT_CHANGED, null, comment);
	}

	@Override
	public void updateComment(IComment oldComment, IComment newComment) {
		List<IComment> list = new ArrayList<IComment>(getComments());
		int i = list.indexOf(oldComment);
		if (i >= 0) {
			list.set(i, newComment);
		} else {
			list.add(newComment);
		}
		setComments(list);
		firePropertyChange(PROPERTY_COMMENT_CHANGED, i >= 0 ? oldComment : null, newComment);
	}

	@Override
	public void removeComment(IComment comment) {
		List<IComment> list = new ArrayList<IComment>(getComments());
		if (list.remove(comment)) {
			comment.setParent(null);
			setComments(list);
			firePropertyChange(PROPERTY_COMMENT_CHANGED, comment, null);
		}
	}

	// ********** property map **********

	/**
	 * The standard keys of {@link IDataObject} give the matching bean properties; other keys the
	 * free properties of the object.
	 */
	@Override
	public Object getProperty(String key) {
		if (NAME.getKey().equals(key)) {
			return getName();
		} else if (ID.getKey().equals(key)) {
			return getId();
		} else if (GUID_IDENTITY.getKey().equals(key)) {
			return getGUID();
		} else if (FULL_NAME.getKey().equals(key)) {
			return getFullName();
		} else if (DESCRIPTION.getKey().equals(key)) {
			return getDescription();
		} else if (AUTHOR.getKey().equals(key)) {
			return getAuthor();
		} else if (CATEGORY.getKey().equals(key)) {
			return getCategory();
		} else if (SYMBOL.getKey().equals(key)) {
			return getSymbol();
		} else if (UNIT.getKey().equals(key)) {
			return getUnit();
		} else if (URL.getKey().equals(key)) {
			return getURL();
		} else if (TAGS.getKey().equals(key)) {
			return getTags();
		} else if (ENABLED.getKey().equals(key)) {
			return isEnabled();
		} else if (VISIBLE.getKey().equals(key)) {
			return isVisible();
		} else if (EDITABLE.getKey().equals(key)) {
			return isEditable();
		} else if (SUB_SYSTEM.getKey().equals(key)) {
			return getSubSystem();
		}
		return properties == null ? null : properties.get(key);
	}

	@Override
	public <T> T getProperty(PropertyInfo<T> info) {
		return (T) getProperty(info.getKey());
	}

	/**
	 * Sets a free property, or the bean property of a standard key. A null value removes a free
	 * property. A vetoed change of the name or sub-system throws IllegalArgumentException.
	 */
	@Override
	public void setProperty(String key, Object value) {
		try {
			if (NAME.getKey().equals(key)) {
				setName((String) value);
			} else if (GUID_IDENTITY.getKey().equals(key)) {
				setGUID((GUID) value);
			} else if (FULL_NAME.getKey().equals(key)) {
				setFullName((String) value);
			} else if (DESCRIPTION.getKey().equals(key)) {
				setDescription((String) value);
			} else if (AUTHOR.getKey().equals(key)) {
				setAuthor((String) value);
			} else if (CATEGORY.getKey().equals(key)) {
				setCategory((ICategory) value);
			} else if (SYMBOL.getKey().equals(key)) {
				setSymbol((ISymbol) value);
			} else if (UNIT.getKey().equals(key)) {
				setUnit((IUnit) value);
			} else if (URL.getKey().equals(key)) {
				setURL((String) value);
			} else if (TAGS.getKey().equals(key)) {
				setTags((Set<ITag>) value);
			} else if (ENABLED.getKey().equals(key)) {
				setEnabled((Boolean) value);
			} else if (VISIBLE.getKey().equals(key)) {
				setVisible((Boolean) value);
			} else if (EDITABLE.getKey().equals(key)) {
				setEditable((Boolean) value);
			} else if (SUB_SYSTEM.getKey().equals(key)) {
				setSubSystem((ISubSystem) value);
			} else if (!ID.getKey().equals(key)) {
				Object old = properties == null ? null : properties.get(key);
				if (!eq(old, value)) {
					if (value == null) {
						properties.remove(key);
					} else {
						if (properties == null) {
							properties = new LinkedHashMap<String, Object>();
						}
						properties.put(key, value);
					}
					firePropertyChange(key, old, value);
				}
			}
		} catch (PropertyVetoException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public <T> void setProperty(PropertyInfo<T> info, T value) {
		setProperty(info.getKey(), value);
	}

	@Override
	public Boolean getBoolean(String key) {
		Object o = getProperty(key);
		return o instanceof String ? Boolean.valueOf((String) o) : (Boolean) o;
	}

	@Override
	public Double getDouble(String key) {
		Object o = getProperty(key);
		if (o instanceof String) {
			return Double.valueOf((String) o);
		}
		return o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : null;
	}

	@Override
	public Integer getInteger(String key) {
		Object o = getProperty(key);
		if (o instanceof String) {
			return Integer.valueOf((String) o);
		}
		return o instanceof Number ? Integer.valueOf(((Number) o).intValue()) : null;
	}

	@Override
	public String getString(String key) {
		Object o = getProperty(key);
		return o == null ? null : o.toString();
	}

	/**
	 * @return the keys of the free properties
	 */
	@Override
	public Set<String> getPropertyKeys() {
		if (properties == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(properties.keySet());
	}

	/**
	 * @return a copy of the free properties, never null
	 */
	@Override
	public Map<String, Object> getProperties() {
		return properties == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(properties);
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		Map<String, Object> old = getProperties();
		this.properties = properties == null || properties.isEmpty() ? null : new LinkedHashMap<String, Object>(properties);
		for (Map.Entry<String, Object> e : old.entrySet()) {
			firePropertyChange(e.getKey(), e.getValue(), getProperty(e.getKey()));
		}
		if (this.properties != null) {
			for (Map.Entry<String, Object> e : this.properties.entrySet()) {
				if (!old.containsKey(e.getKey())) {
					firePropertyChange(e.getKey(), null, e.getValue());
				}
			}
		}
	}

	/**
	 * Declares a free property that the user has added.
	 * 
	 * @throws IllegalArgumentException for an empty key or a key of a standard property
	 */
	@Override
	public void addUserDefinedPropertyKey(String key) throws IllegalArgumentException {
		if (key == null || key.trim().length() == 0) {
			throw new IllegalArgumentException("Empty property key");
		}
		for (PropertyInfo<?> info : STANDARD_INFOS) {
			if (info.getKey().equals(key)) {
				throw new IllegalArgumentException("Reserved property key: " + key);
			}
		}
		if (userDefinedKeys == null) {
			userDefinedKeys = new LinkedHashSet<String>();
		}
		if (userDefinedKeys.add(key)) {
			firePropertyChange(PROPERTY_USER_DEFINED_KEYS, null, key);
		}
	}

	@Override
	public Set<String> getUserDefinedPropertyKeys() {
		if (userDefinedKeys == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(userDefinedKeys);
	}

	@Override
	public boolean isUserDefinedPropertyKey(String key) {
		return userDefinedKeys != null && userDefinedKeys.contains(key);
	}

	/**
	 * Removes the declaration and the value of a user defined property.
	 */
	@Override
	public void removeUserDefinedPropertyKey(String key) {
		if (userDefinedKeys != null && userDefinedKeys.remove(key)) {
			setProperty(key, null);
			firePropertyChange(PROPERTY_USER_DEFINED_KEYS, key, null);
		}
	}

	/**
	 * @return the standard property infos followed by one per user defined key
	 */
	@Override
	public Collection<PropertyInfo<?>> getPropertyInfos() {
		List<PropertyInfo<?>> infos = new ArrayList<PropertyInfo<?>>(STANDARD_INFOS);
		for (String key : getUserDefinedPropertyKeys()) {
			infos.add(new PropertyInfo<Object>(key, key, Object.class, ""));
		}
		return infos;
	}

	@Override
	public PropertyInfo<?> getPropertyInfo(String key) {
		for (PropertyInfo<?> info : getPropertyInfos()) {
			if (info.getKey().equals(key)) {
				return info;
			}
		}
		return null;
	}

	// ********** update **********

	/**
	 * Takes over the state of another data object: identity, naming, annotations, states,
	 * comments and properties. The parent is kept.
	 */
	@Override
	public void update(Object o) throws PropertyVetoException {
		if (!(o instanceof IDataObject) || o == this) {
			return;
		}
		IDataObject d = (IDataObject) o;
		setGUID(d.getGUID());
		setName(d.getName());
		setSubSystem(d.getSubSystem());
		setFullName(d.getFullName());
		setDescription(d.getDescription());
		setAuthor(d.getAuthor());
		setURL(d.getURL());
		setSymbol(d.getSymbol());
		setUnit(d.getUnit());
		setCategory(d.getCategory());
		setTags(d.getTags());
		setEnabled(d.isEnabled());
		setVisible(d.isVisible());
		setEditable(d.isEditable());
		List<IComment> copies = new ArrayList<IComment>();
		for (IComment c : d.getComments()) {
			copies.add(new DefaultComment(c));
		}
		List<IComment> old = getComments();
		setComments(copies);
		for (IComment c : old) {
			firePropertyChange(PROPERTY_COMMENT_CHANGED, c, null);
		}
		for (IComment c : copies) {
			firePropertyChange(PROPERTY_COMMENT_CHANGED, null, c);
		}
		Set<String> keys = d.getUserDefinedPropertyKeys();
		this.userDefinedKeys = keys.isEmpty() ? null : new LinkedHashSet<String>(keys);
		setProperties(d.getProperties());
	}

	// ********** validation and modification **********

	private ValidatableDelegate getValidatable() {
		if (validatable == null) {
			validatable = new ValidatableDelegate(getEventSource());
			validatable.setParent(parent);
		}
		return validatable;
	}

	private ModifiedDelegate getModified() {
		if (modified == null) {
			modified = new ModifiedDelegate(getEventSource());
		}
		return modified;
	}

	@Override
	public ValidationResult getValidationResult() {
		return getValidatable().getValidationResult();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		getValidatable().setValidationResult(result);
	}

	@Override
	public Severity getValidationState() {
		return getValidatable().getValidationState();
	}

	@Override
	public boolean isValidated() {
		return getValidatable().isValidated();
	}

	@Override
	public void invalidate() {
		getValidatable().invalidate();
	}

	/**
	 * @param track whether changes update the modification date
	 */
	public void setTrackModifications(boolean track) {
		getModified().setEnabled(track);
	}

	@Override
	public void notifyModified() {
		getModified().notifyModified();
	}

	@Override
	public long getModificationDate() {
		return getModified().getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		getModified().setModificationDate(modificationDate);
	}

	// ********** events **********

	/**
	 * @return the source of the events of this object
	 */
	protected Object getEventSource() {
		return this;
	}

	/**
	 * @return the change support of this object
	 */
	protected BelbezoPropertyChangeSupport getBelbezoPropertyChangeSupport() {
		return changeSupport;
	}

	private VetoableChangeSupport getVetoSupport() {
		if (vetoSupport == null) {
			vetoSupport = new VetoableChangeSupport(getEventSource());
		}
		return vetoSupport;
	}

	/**
	 * Sends the change to the listeners when the values differ, and records the modification.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (!eq(oldValue, newValue)) {
			notifyModified();
			getBelbezoPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Asks the vetoable change listeners whether the change may be made.
	 */
	protected void fireVetoableChange(String propertyName, Object oldValue, Object newValue)
			throws PropertyVetoException {
		if (vetoSupport != null) {
			vetoSupport.fireVetoableChange(propertyName, oldValue, newValue);
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getBelbezoPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getBelbezoPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getBelbezoPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getBelbezoPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		getVetoSupport().addVetoableChangeListener(listener);
	}

	@Override
	public void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		getVetoSupport().addVetoableChangeListener(propertyName, listener);
	}

	@Override
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		if (vetoSupport != null) {
			vetoSupport.removeVetoableChangeListener(listener);
		}
	}

	@Override
	public void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
		if (vetoSupport != null) {
			vetoSupport.removeVetoableChangeListener(propertyName, listener);
		}
	}

	// ********** object **********

	protected static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Orders by id, then by GUID.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof IDataObject)) {
			return -1;
		}
		IDataObject d = (IDataObject) o;
		String a = getId(), b = d.getId();
		int c = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
		if (c == 0 && guid != null && d.getGUID() != null) {
			c = guid.compareTo(d.getGUID());
		}
		return c;
	}

	/**
	 * A data object is equal only to itself (or to the owner it sends its events for), with the
	 * identity hash of Object: objects of two projects that share a GUID stay distinct.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj || getEventSource() == obj;
	}

	/**
	 * @return the name, empty when there is none (the root sub-system)
	 */
	@Override
	public String toString() {
		return name != null ? name : "";
	}
}

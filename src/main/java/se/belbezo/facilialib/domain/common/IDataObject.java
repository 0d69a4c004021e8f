package se.belbezo.facilialib.domain.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import se.belbezo.math.common.PropertyInfo;

/**
 * A named object of a model. Its id is its name qualified by the namespace of its sub-system.
 * Changes of the name, sub-system and GUID may be vetoed; all changes are sent as property change
 * events with the keys of the property infos below.
 */
@SuppressWarnings("rawtypes")
public interface IDataObject extends IModelNode, INamedObject, ICommentable, IPropertyObject, Comparable {

	PropertyInfo<String> NAME = new PropertyInfo<String>("name", "Name", String.class, "The name");
	PropertyInfo<String> ID = new PropertyInfo<String>("id", "Id", String.class, "The unique id");
	PropertyInfo<GUID> GUID_IDENTITY = new PropertyInfo<GUID>("guid", "GUID", GUID.class, "The global identity");
	PropertyInfo<String> FULL_NAME = new PropertyInfo<String>("full-name", "Full name", String.class, "The full name");
	PropertyInfo<String> DESCRIPTION = new PropertyInfo<String>("description", "Description", String.class, "The description");
	PropertyInfo<String> AUTHOR = new PropertyInfo<String>("author", "Author", String.class, "The author");
	PropertyInfo<ICategory> CATEGORY = new PropertyInfo<ICategory>("category", "Category", ICategory.class, "The category");
	PropertyInfo<ISymbol> SYMBOL = new PropertyInfo<ISymbol>("symbol", "Symbol", ISymbol.class, "The symbol");
	PropertyInfo<IUnit> UNIT = new PropertyInfo<IUnit>("unit", "Unit", IUnit.class, "The unit");
	PropertyInfo<String> URL = new PropertyInfo<String>("url", "URL", String.class, "A link to more information");
	PropertyInfo<Set> TAGS = new PropertyInfo<Set>("tags", "Tags", Set.class, "The tags");
	PropertyInfo<Boolean> ENABLED = new PropertyInfo<Boolean>("enabled", "Enabled", Boolean.class, "Whether the object is enabled");
	PropertyInfo<Boolean> VISIBLE = new PropertyInfo<Boolean>("visible", "Visible", Boolean.class, "Whether the object is visible");
	PropertyInfo<Boolean> EDITABLE = new PropertyInfo<Boolean>("editable", "Editable", Boolean.class, "Whether the object is editable");
	PropertyInfo<Boolean> PINNED = new PropertyInfo<Boolean>("pinned", "Pinned", Boolean.class, "Whether the object is pinned");
	PropertyInfo<ISubSystem> SUB_SYSTEM = new PropertyInfo<ISubSystem>("sub-system", "Sub-system", ISubSystem.class, "The sub-system");

	@Override
	String getName();

	void setName(String name) throws PropertyVetoException;

	/**
	 * @return the name qualified by the namespace
	 */
	String getId();

	String getFullName();

	void setFullName(String fullName);

	String getDescription();

	void setDescription(String description);

	String getAuthor();

	void setAuthor(String author);

	ISymbol getSymbol();

	void setSymbol(ISymbol symbol);

	IUnit getUnit();

	void setUnit(IUnit unit);

	String getURL();

	void setURL(String url);

	ICategory getCategory();

	void setCategory(ICategory category);

	Set<ITag> getTags();

	void setTags(Set<ITag> tags);

	void addTag(ITag tag);

	void removeTag(ITag tag);

	ISubSystem getSubSystem();

	void setSubSystem(ISubSystem subSystem) throws PropertyVetoException;

	/**
	 * @return the nearest sub-system that is a namespace (or the root) that holds this object
	 */
	ISubSystem getNamespace();

	void setGUID(GUID guid) throws PropertyVetoException;

	boolean isEnabled();

	void setEnabled(boolean enabled);

	/**
	 * @return false when this object or one of its sub-systems is disabled
	 */
	boolean isImplicitlyEnabled();

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isImplicitlyVisible();

	boolean isEditable();

	void setEditable(boolean editable);

	boolean isReviewed();

	/**
	 * Takes over the state of another object of the same kind, keeping this object's identity as
	 * referenced by others.
	 */
	void update(Object other) throws PropertyVetoException;

	Boolean getBoolean(String key);

	Double getDouble(String key);

	Integer getInteger(String key);

	String getString(String key);

	void addUserDefinedPropertyKey(String key) throws IllegalArgumentException;

	Set<String> getUserDefinedPropertyKeys();

	boolean isUserDefinedPropertyKey(String key);

	void removeUserDefinedPropertyKey(String key);

	Collection<PropertyInfo<?>> getPropertyInfos();

	PropertyInfo<?> getPropertyInfo(String key);

	Map<String, Object> getProperties();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void addVetoableChangeListener(VetoableChangeListener listener);

	void addVetoableChangeListener(String propertyName, VetoableChangeListener listener);

	void removeVetoableChangeListener(VetoableChangeListener listener);

	void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener);
}

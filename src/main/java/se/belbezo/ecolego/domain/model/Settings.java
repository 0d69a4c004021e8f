/*
 * Holds setting values by string key, with an optional chain of parent Settings that lookups fall
 * back to when a key has no non-null local value. Writes through putSetting invalidate validation,
 * mark the node modified and fire a property change named after the key, while removals change
 * only the map. A separate map records parameter metadata by key, and setDefaults fills values
 * recursively from setting containers and their nested groups and pages. The trim method drops
 * local values that match what the parent chain would supply.
 */
package se.belbezo.ecolego.domain.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.model.ISettings;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.gui.component.settings.ISettingContainer;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.FunctionParameterMetadata;

public class Settings implements IModelNode, ISettings {

	private static final long serialVersionUID = 5011637096754379529L;
	private final Map<String, Object> settings;
	private IModelNode parent;
	private final ValidatableDelegate delegate;
	private final ModifiedDelegate modifiedDelegate;
	private final BelbezoPropertyChangeSupport support;
	private final GUID guid;
	private Map<String, FunctionParameterMetadata<?>> settingsInfo;
	private Settings parentSettings;

	/**
	 * Delegates with a null string so a fresh GUID is generated.
	 */
	public Settings() {
		this((String)null);
	}

	public Settings(final String guid) {
		this.guid = guid != null ? GUID.create(guid) : GUID.create();
		settings = new HashMap<String, Object>();
		settingsInfo = new HashMap<String, FunctionParameterMetadata<?>>();

		delegate = new ValidatableDelegate(this);
		support = new BelbezoPropertyChangeSupport(this);
		modifiedDelegate = new ModifiedDelegate(this, true);
	}

	/**
	 * Copies only the local values and the parent-settings link; the new copy gets its own GUID,
	 * an empty metadata map and no parent node.
	 */
	public Settings(Settings other) {
		this();
		settings.putAll(other.settings);
		setParentSettings(other.getParentSettings());
	}

	public void setParentSettings(Settings settings) {
		this.parentSettings = settings;
	}

	public Settings getParentSettings() {
		return parentSettings;
	}

	public GUID getGUID() {
		return guid;
	}

	public IModelNode getParent() {
		return parent;
	}

	/**
	 * Sets all top level values to their defaults using the properties specified in the <code>ISettingsPage</code>.
	 * This will not take the parent setting into account.
	 * @param container any setting container.
	 */
	public void setDefaults(ISettingContainer<?> container) {
		for(String key : container.getSettingKeys()) {
			FunctionParameterMetadata<?> metadata = container.getMethodParameter(key);
			// Each key goes through putSetting, so every changed default fires its own events; a
			// key repeated in a nested group or page is overwritten by the later, deeper value.
			putSetting(key, metadata.getDefaultValue());
		}

		if(container instanceof ISettingPage) {
			ISettingPage<?> page = (ISettingPage<?>) container;
			for(ISettingContainer<?> group : page.getGroups()) {
				setDefaults(group);
			}

			for(ISettingPage<?> p : page.getPages()) {
				setDefaults(p);
			}
		}
	}

	/**
	 * Returns the keys of the settings map of this <code>Settings</code>.
	 * Note that the keys for any parent is not represented here.
	 * @return all the keys of this map.
	 */
	public Set<String> getKeys() {
		// HashMap.keySet is a live view, so removing from it removes entries from this map.
		return settings.keySet();
	}

	public void putSetting(String key, Object value) {
		Object old = settings.get(key);
		// Compares against the local value only, not the inherited one: if the parent supplies x=1
		// and nothing is stored locally, putSetting("x", 1) still stores it and fires with old
		// value null.
		if(EventUtil.hasChanged(old, value)) {
			settings.put(key, value);
			invalidate();
			notifyModified();
			support.firePropertyChange(key, old, value);
		}
	}

	public <T> void putSetting(FunctionParameterMetadata<T> setting, T value) {
		// Metadata is registered only for a key not yet seen, so the first metadata given for a
		// key is the one kept.
		if(!settingsInfo.containsKey(setting.getKey())) {
			addSettingsInfo(setting);
		}
		putSetting(setting.getKey(), value);
	}

	public void clear() {
		// Keys are copied first because removing entries while iterating the live key set would
		// throw ConcurrentModificationException.
		Set<String> keys = new HashSet<String>(settings.keySet());

		for(String key : keys) {
			removeSetting(key);
		}
	}

	@SuppressWarnings("unchecked")
	public <V> V getSetting(FunctionParameterMetadata<V> info) {
		V setting = (V) getSetting(info.getKey());
		// A stored null counts as absent, so a key explicitly set to null still inherits the
		// parent's value.
		if(setting == null && parentSettings != null) {
			setting = parentSettings.getSetting(info);
		}
		return setting;
	}

	public Object getSetting(String key) {
		Object setting = settings.get(key);
		if(setting == null && parentSettings != null) {
			setting = parentSettings.getSetting(key);
		}
		return setting;
	}


	public Double getDouble(String key) {
		// Casts the resolved value, local or inherited; a value of another type throws
		// ClassCastException.
		return (Double) getSetting(key);
	}

	public Integer getInteger(String key) {
		return (Integer) getSetting(key);
	}

	public String getString(String key) {
		return (String) getSetting(key);
	}


	public Boolean getBoolean(String key) {
		return (Boolean) getSetting(key);
	}

	public IUnit getUnit(String key) {
		return (IUnit) getSetting(key);
	}

	public void removeSetting(String key) {
		// Unlike putSetting, this fires no property change and neither invalidates nor marks the
		// node modified.
		settings.remove(key);
	}

	public Collection<?> getSettings() {
		return settings.values();
	}

	public Map<String, FunctionParameterMetadata<?>> getSettingsInfo() {
		return settingsInfo;
	}

	protected void setSettingsInfo(Map<String, FunctionParameterMetadata<?>> settingsInfo) {
		// Replaces the map reference itself, so later addSettingsInfo calls write into the
		// supplied map.
		this.settingsInfo = settingsInfo;
	}

	protected void addSettingsInfo(FunctionParameterMetadata<?> info) {
		this.settingsInfo.put(info.getKey(), info);
	}

	public void accept(IVisitor visitor) {
		visitor.visit(this);

	}

	public void setParent(IModelNode parent) {
		// The parent node in the model tree is separate from parentSettings, which drives value
		// fallback.
		this.parent = parent;
		delegate.setParent(parent);

	}

	public void notifyModified() {
		modifiedDelegate.notifyModified();

	}

	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(final long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	public ValidationResult getValidationResult() {
		return delegate.getValidationResult();
	}

	public Severity getValidationState() {
		return delegate.getValidationState();
	}

	public void invalidate() {
		delegate.invalidate();
	}

	public boolean isValidated() {
		return delegate.isValidated();
	}

	public void setValidationResult(ValidationResult result) {
		delegate.setValidationResult(result);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void addNotify() {

	}

	public void removeNotify() {

	}

	/**
	 * This method removes all settings that have the same value as in the parent settings.
	 * This also applies over the entire tree of parentsettings.<br/>
	 * If there is no parent settings, nothing happens.
	 */
	public void trim() {
		if (parentSettings != null) {
			// Keys are copied so entries can be removed during the loop.
			Set<String> keys = new HashSet<String>(getKeys());
			for (String key : keys) {
				Object myValue = settings.get(key);
				// The parent's value is resolved through its whole chain, so a match at any
				// ancestor counts: if a grandparent holds dt=0.1 and this node holds dt=0.1, the
				// local entry is dropped, while dt=0.2 stays.
				Object parentValue = parentSettings.getSetting(key);
				if (Util.safeEquals(myValue, parentValue)) {
					// Removal here bypasses putSetting, so no change events are fired.
					settings.remove(key);
				}
			}
		}
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);

	}

}

package se.belbezo.facilialib.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.gui.view.exports.IPropertyModel;

/**
 * A property model whose accepted properties, options and strings are kept in the user
 * preferences under a key prefix, so that choices made in an export dialog are there the next
 * time. Changes are fired under the property path (for options, the option's class name).
 */
public class PersistentPropertyModel implements IPropertyModel
{
	public static final String DEFAULT_PREFIX = "excel.export-options.";

	private final String prefix;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public PersistentPropertyModel()
	{
		this(DEFAULT_PREFIX);
	}

	public PersistentPropertyModel(String prefix)
	{
		this.prefix = prefix;
	}

	@Override
	public boolean acceptProperty(String propertyPath)
	{
		return Resources.getBooleanPreference(prefix + propertyPath, false);
	}

	@Override
	public void setAcceptProperty(String propertyPath, boolean accepted)
	{
		boolean old = acceptProperty(propertyPath);
		Resources.putBooleanPreference(prefix + propertyPath, accepted);
		support.firePropertyChange(propertyPath, old, accepted);
	}

	@Override
	public <T extends Enum<T>> T getOption(Class<T> optionsClass)
	{
		String name = Resources.getStringPreference(prefix + optionsClass.getName(), null);
		if (name != null)
		{
			try
			{
				return Enum.valueOf(optionsClass, name);
			}
			catch (IllegalArgumentException e)
			{
				// a constant that no longer exists: fall back to the first
			}
		}
		T[] constants = optionsClass.getEnumConstants();
		return constants.length > 0 ? constants[0] : null;
	}

	@Override
	public void setOption(Enum<?> option)
	{
		String key = option.getDeclaringClass().getName();
		String old = Resources.getStringPreference(prefix + key, null);
		Resources.putStringPreference(prefix + key, option.name());
		support.firePropertyChange(key, old, option.name());
	}

	@Override
	public String getString(String key)
	{
		return Resources.getStringPreference(prefix + key, null);
	}

	@Override
	public void setString(String key, String value)
	{
		String old = getString(key);
		Resources.putStringPreference(prefix + key, value);
		support.firePropertyChange(key, old, value);
	}

	@Override
	public void addPropertyChangeListener(String prop, PropertyChangeListener l)
	{
		support.addPropertyChangeListener(prop, l);
	}

	@Override
	public void removePropertyChangeListener(String prop, PropertyChangeListener l)
	{
		support.removePropertyChangeListener(prop, l);
	}
}

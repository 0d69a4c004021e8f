/*
 * Extends a property filter with per-path accept switches, change listeners keyed by property
 * name, enum options looked up by their class, and string values stored under keys.
 */
package se.belbezo.newdb.gui.view.exports;

import java.beans.PropertyChangeListener;

import se.belbezo.newdb.util.IPropertyFilter;

public interface IPropertyModel extends IPropertyFilter {

    public void setAcceptProperty(String propertyPath, boolean accepted);

    public void addPropertyChangeListener(String prop, PropertyChangeListener l);

    public void removePropertyChangeListener(String prop, PropertyChangeListener l);

    public <T extends Enum<T>> T getOption(Class<T> optionsClass);

    public void setOption(Enum<?> option);

    public String getString(String key);

    public void setString(String key, String value);

}

/*
 * Describes table columns from an array of PropertyInfo, one column per entry, for rows that are
 * IPropertyObject instances. Reads and writes first try a getter or setter found through Util.
 * They fall back to getProperty or setProperty with the column's key when no method is found or
 * the reflective call throws. Found methods are cached per column in arrays kept parallel to the
 * properties, with flags marking columns already looked up. isEditable returns false for every
 * column, so ListModelAdapter never lets a table edit these cells.
 */
package se.belbezo.facilialib.gui.component.table;

import java.lang.reflect.Method;

import se.belbezo.facilialib.domain.common.IPropertyObject;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.PropertyInfo;

public class PropertyObjectBeanModel<T extends IPropertyObject> implements IBeanModel<T> {

    /**
     * Index i of each array belongs to column i; a lookup flag stays true even when its Method
     * slot is null.
     */
    private final PropertyInfo<?>[] properties;
    private final boolean[] getInitialized;
    private final boolean[] setInitialized;
    private final Method[] getMethods;
    private final Method[] setMethods;

    public PropertyObjectBeanModel(PropertyInfo<?>... properties) {
        this.properties = properties;
        getInitialized = new boolean[properties.length];
        setInitialized = new boolean[properties.length];
        getMethods = new Method[properties.length];
        setMethods = new Method[properties.length];
    }

    @Override
    public T createEmptyValue() {
        return null;
    }

    @Override
    public int getAttributeCount() {
        return properties.length;
    }

    @Override
    public void setAttribute(Object attributeValue, int attributeNumber, T entry) {
        if (entry != null) {
            // The method is looked up once per column, against the class of the first non-null
            // entry. The flag is set even when no setter is found, and then the property map is used.
            if (!setInitialized[attributeNumber]) {
                setInitialized[attributeNumber] = true;
                setMethods[attributeNumber] = Util.getSetMethod(properties[attributeNumber], entry.getClass());
            }
            if (setMethods[attributeNumber] != null) {
                try {
                    setMethods[attributeNumber].invoke(entry, attributeValue);
                } catch (Exception e) {
                    PropertyInfo<?> info = properties[attributeNumber];
                    entry.setProperty(info.getKey(), attributeValue);
                }
            } else {
                entry.setProperty(properties[attributeNumber].getKey(), attributeValue);
            }
        }
    }

    @Override
    public Class<?> getAttributeClass(int attributeNumber) {
        // The column class is the property's parameter type, which a JTable uses to pick its
        // default renderer and editor.
        return properties[attributeNumber].getParameterType();
    }

    @Override
    public String getAttributeName(int attributeNumber) {
        return properties[attributeNumber].getName();
    }

    @Override
    public Object getAttribute(int attributeNumber, T entry) {
        if (entry != null) {
            // The getter is resolved once, from the class of the first non-null entry read. Lookup
            // exceptions are swallowed and the flag is still set, so a failed lookup is never
            // retried.
            if (!getInitialized[attributeNumber]) {
                getInitialized[attributeNumber] = true;
                try {
                    getMethods[attributeNumber] = Util.getGetMethod(properties[attributeNumber].getKey(), entry.getClass());
                } catch (Exception e) {
                }
            }
            // If the invocation throws, for example because a later entry's class does not fit the
            // cached Method, the read falls through to the property map for that entry.
            if (getMethods[attributeNumber] != null) {
                try {
                    return getMethods[attributeNumber].invoke(entry);
                } catch (Exception e) {
                }
            }

            PropertyInfo<?> info = properties[attributeNumber];
            return entry.getProperty(info.getKey());
        } else {
            return null;
        }
    }

    @Override
    public boolean isEditable(int attributeNumber, T entry) {
        return false;
    }

    @Override
    public Object getPrototypeValue(int attributeNumber) {
        return null;
    }

    @Override
    public boolean isVisibleByDefault(int attributeNumber) {
        return true;
    }

    @Override
    public String getProperty(int attributeNumber) {
        // Returns the column's key, the same key used for the property-map fallback.
        return properties[attributeNumber].getKey();
    }
}

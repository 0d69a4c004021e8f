/*
 * Adapts ParameterEntry objects to table columns: each column number indexes the properties array,
 * and values are read and written through PropertyHelper. The column set defaults to
 * DEFAULT_PROPERTIES and can be replaced with setProperties. Which columns are visible by default
 * depends on Initializer.isAnalysis, and editability is decided per entry.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.math.common.PropertyInfo;

/**
 * An {@link IBeanModel} for {@link ParameterEntry} values.
 */
public class ParameterEntryBeanModel implements IBeanModel<ParameterEntry> {
	/**
	 * Order sets the column numbers: 0 is VALUE, 1 is PDF, 2 is UNIT, and so on up to 20 for LINK,
	 * giving 21 columns.
	 */
	static PropertyInfo<?>[] DEFAULT_PROPERTIES = new PropertyInfo<?>[] {
			ParameterEntry.VALUE, ParameterEntry.PDF, ParameterEntry.UNIT,
			ParameterEntry.MIN_VALUE, ParameterEntry.MAX_VALUE,
			ParameterEntry.MEAN, ParameterEntry.STD_DEV, ParameterEntry.GM,
			ParameterEntry.GSD, ParameterEntry.MEDIAN, ParameterEntry.MODE,
			ParameterEntry.N, ParameterEntry.P1, ParameterEntry.P2,
			ParameterEntry.X1, ParameterEntry.X2,
			ParameterEntry.AUTHOR, ParameterEntry.REFERENCE,
			ParameterEntry.COMMENT, ParameterEntry.LINKED, ParameterEntry.LINK,
	};

	/**
	 * Every attributeNumber passed to the methods below must be a valid index into this array.
	 */
	protected PropertyInfo<?>[] properties = DEFAULT_PROPERTIES;

	/**
	 * Allows different sets of ParameterEntry properties to be shown in the
	 * table.
	 * 
	 * @param properties
	 *            the properties
	 */
	public void setProperties(PropertyInfo<?>[] properties) {
		this.properties = properties;
	}

	public ParameterEntry createEmptyValue() {
		return new ParameterEntry();
	}

	public int getAttributeCount() {
		return properties.length;
	}

	public void setAttribute(Object attributeValue, int attributeNumber,
			ParameterEntry value) {
		PropertyInfo info = properties[attributeNumber];
		PropertyHelper.setProperty(value, info, attributeValue);
		// if a link is set, automatically set linked-to-database too
		if (info == ParameterEntry.LINK) {
			PropertyHelper.setProperty(value, ParameterEntry.LINKED, Boolean.TRUE);
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		return properties[attributeNumber].getParameterType();
	}

	public String getAttributeName(int attributeNumber) {
		return properties[attributeNumber].getName();
	}

	public Object getAttribute(int attributeNumber, ParameterEntry entry) {
		PropertyInfo<?> info = properties[attributeNumber];
		return PropertyHelper.getProperty(info, entry);
	}

	/**
	 * The column is ignored, so a whole row is either editable or not, as DomainUtil decides for
	 * the entry.
	 */
	public boolean isEditable(int attributeNumber, ParameterEntry entry) {
		return DomainUtil.isEditable(entry);
	}

	public Object getPrototypeValue(int attributeNumber) {
		return null;
	}

	public boolean isVisibleByDefault(int attributeNumber) {
		PropertyInfo<?> info = properties[attributeNumber];
		// Columns are matched by identity. In analysis mode VALUE, PDF, MIN_VALUE, MAX_VALUE and
		// UNIT show by default; otherwise only VALUE, PDF and UNIT do, and every other column
		// starts hidden.
		if (Initializer.isAnalysis()) {
			return info == ParameterEntry.VALUE || info == ParameterEntry.PDF
					|| info == ParameterEntry.MIN_VALUE
					|| info == ParameterEntry.MAX_VALUE
					|| info == ParameterEntry.UNIT;
		} else {
			return info == ParameterEntry.VALUE || info == ParameterEntry.PDF
					|| info == ParameterEntry.UNIT;
		}
	}

	/**
	 * Returns the property key, not the display name that getAttributeName gives.
	 */
	public String getProperty(int attributeNumber) {
		return properties[attributeNumber].getKey();
	}
}

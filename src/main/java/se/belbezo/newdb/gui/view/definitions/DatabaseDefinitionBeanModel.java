/*
 * Describes database definitions as read-only table rows for a bean table. It defines nine
 * numbered columns, and each has a header label, a value read from the definition and a value
 * class the table can use to pick a renderer. setAttribute does nothing and isEditable is always
 * false, so the table only displays definitions.
 */
package se.belbezo.newdb.gui.view.definitions;

import java.util.Map;

import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;

public class DatabaseDefinitionBeanModel implements IBeanModel<DatabaseDefinition> {
	/**
	 * Column numbers run 0 to 8 in this order, each one the previous plus one. Inserting a column
	 * shifts every later number, and getAttributeCount must change with them.
	 */
	public static final int ATTRIBUTE_NAME = 0;
	public static final int ATTRIBUTE_UNIT = ATTRIBUTE_NAME + 1;
	public static final int ATTRIBUTE_DEPENDENCY_1 = ATTRIBUTE_UNIT + 1;
	public static final int ATTRIBUTE_DEPENDENCY_2 = ATTRIBUTE_DEPENDENCY_1 +1;
	public static final int ATTRIBUTE_CATEGORY = ATTRIBUTE_DEPENDENCY_2 +1;
	public static final int ATTRIBUTE_SYMBOL = ATTRIBUTE_CATEGORY +1;
	public static final int ATTRIBUTE_DESCRIPTION = ATTRIBUTE_SYMBOL +1;
	public static final int ATTRIBUTE_REFERENCE = ATTRIBUTE_DESCRIPTION +1;
	public static final int ATTRIBUTE_PROPERTIES = ATTRIBUTE_REFERENCE +1;

	@Override
	public DatabaseDefinition createEmptyValue() {
		return null;
	}

	@Override
	public int getAttributeCount() {
		// Equals the number of ATTRIBUTE_ constants, 0 through 8.
		return 9;
	}

	@Override
	public void setAttribute(Object attributeValue, int attributeNumber, DatabaseDefinition bean) {
	}

	@Override
	public String getAttributeName(int attributeNumber) {
		// A number outside 0 to 8 matches no case and falls through to null; getAttribute and
		// getAttributeClass behave the same way.
		switch (attributeNumber) {
		case ATTRIBUTE_NAME:
			return Labels.NAME;
		case ATTRIBUTE_UNIT:
			return Labels.UNIT;
		case ATTRIBUTE_CATEGORY:
			return Labels.CATEGORY;
		case ATTRIBUTE_SYMBOL:
			return Labels.SYMBOL;
		case ATTRIBUTE_DESCRIPTION:
			return Labels.DESCRIPTION;
		case ATTRIBUTE_DEPENDENCY_1:
			return Labels.INDEX_LIST_1;
		case ATTRIBUTE_DEPENDENCY_2:
			return Labels.INDEX_LIST_2;
		case ATTRIBUTE_PROPERTIES:
			return Labels.PROPERTIES;
		case ATTRIBUTE_REFERENCE:
			return Labels.REFERENCE;
		}
		return null;
	}

	@Override
	public Object getAttribute(int attributeNumber, DatabaseDefinition bean) {
		switch (attributeNumber) {
		case ATTRIBUTE_NAME:
			return bean.getName();
		case ATTRIBUTE_UNIT:
			// The unit is looked up again through UnitFactory by the name of the bean's unit; a
			// definition without a unit gives null instead of calling getName on null.
			return bean.getUnit() != null ? UnitFactory.getUnit(bean.getUnit().getName()) : null;
		case ATTRIBUTE_DEPENDENCY_1:
			// The two dependency columns show the definition's index lists at positions 0 and 1.
			return bean.getIndexList(0);
		case ATTRIBUTE_DEPENDENCY_2:
			return bean.getIndexList(1);
		case ATTRIBUTE_DESCRIPTION:
			return bean.getDescription();
		case ATTRIBUTE_CATEGORY:
			return bean.getCategory();
		case ATTRIBUTE_SYMBOL:
			return bean.getSymbol();
		case ATTRIBUTE_REFERENCE:
			return bean.getUrl();
		case ATTRIBUTE_PROPERTIES:
			return bean.getProperties();
		}
		return null;
	}

	@Override
	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
		case ATTRIBUTE_NAME:
			return String.class;
		case ATTRIBUTE_UNIT:
			return IUnit.class;
		case ATTRIBUTE_DEPENDENCY_1:
			// Both dependency columns report DatabaseIndexList, the class the view registers a
			// name-only renderer for.
			return DatabaseIndexList.class;
		case ATTRIBUTE_DESCRIPTION:
			return HTMLText.class;
		case ATTRIBUTE_DEPENDENCY_2:
			return DatabaseIndexList.class;
		case ATTRIBUTE_CATEGORY:
			return ICategory.class;
		case ATTRIBUTE_SYMBOL:
			return ISymbol.class;
		case ATTRIBUTE_REFERENCE:
			return String.class;
		case ATTRIBUTE_PROPERTIES:
			return Map.class;
		}
		return null;
	}

	@Override
	public boolean isEditable(int attributeNumber, DatabaseDefinition bean) {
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
	public String getProperty(int index) {
		return null;
	}

}

/*
 * Presents a DatabaseDefinition to the bean table adapter as four read-only columns: name, symbol,
 * full name and description. Each method switches on the same column index constants to pick the
 * header label, column class, prototype value, getter or setter. An index outside 0 to 3 makes the
 * lookups return null and leaves the bean unchanged in setAttribute.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.INameText;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.newdb.domain.DatabaseDefinition;

public class DefinitionBeanModel implements IBeanModel<DatabaseDefinition> {

    public static final String NAME_FULL_NAME = EcolegoLabels.FULL_NAME;
    public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;
    public static final String NAME_SYMBOL = EcolegoLabels.SYMBOL;
    public static final String NAME_NAME = EcolegoLabels.NAME;

    /**
     * These column indices must stay in the range 0 to 3, matching the count of 4 returned by
     * getAttributeCount and every switch below.
     */
    public static final int NAME = 0;
    public static final int SYMBOL = 1;
    public static final int FULL_NAME = 2;
    public static final int DESCRIPTION = 3;

    @Override
    public DatabaseDefinition createEmptyValue() {
        // No empty bean is made; the adapter gets null instead.
        return null;
    }

    @Override
    public int getAttributeCount() {
        return 4;
    }

    @Override
    public void setAttribute(Object attributeValue, int attributeNumber, DatabaseDefinition bean) {
        // Each value is cast to its column's type, so a value of another type throws
        // ClassCastException; unknown indices fall through and do nothing.
        switch (attributeNumber) {
            case NAME:
                bean.setName((String) attributeValue);
                break;
            case SYMBOL:
                bean.setSymbol((ISymbol) attributeValue);
                break;
            case FULL_NAME:
                bean.setFullName((String) attributeValue);
                break;
            case DESCRIPTION:
                bean.setDescription((String) attributeValue);
                break;
        }
    }

    @Override
    public String getAttributeName(int attributeNumber) {
        // The header labels come from the shared label constants declared above.
        switch (attributeNumber) {
            case NAME:
                return NAME_NAME;
            case SYMBOL:
                return NAME_SYMBOL;
            case FULL_NAME:
                return NAME_FULL_NAME;
            case DESCRIPTION:
                return NAME_DESCRIPTION;
        }
        return null;
    }

    @Override
    public Object getAttribute(int attributeNumber, DatabaseDefinition bean) {
        switch (attributeNumber) {
            case NAME:
                return bean.getName();
            case SYMBOL:
                return bean.getSymbol();
            case FULL_NAME:
                return bean.getFullName();
            case DESCRIPTION:
                return bean.getDescription();
        }
        return null;
    }

    @Override
    public Class<?> getAttributeClass(int attributeNumber) {
        switch (attributeNumber) {
            case NAME:
                return INameText.class;
            case SYMBOL:
                return ISymbol.class;
            case FULL_NAME:
                return String.class;
            case DESCRIPTION:
                return HTMLText.class;
        }
        return null;
    }

    @Override
    public boolean isEditable(int attributeNumber, DatabaseDefinition bean) {
        // No cell is editable, whatever the column or bean.
        return false;
    }

    @Override
    public Object getPrototypeValue(int attributeNumber) {
        // The PROTOTYPE constants are not declared in this class, so they come from the
        // implemented interface.
        switch (attributeNumber) {
            case NAME:
                return PROTOTYPE_NAME;
            case SYMBOL:
                return PROTOTYPE_SYMBOL;
            case FULL_NAME:
                return PROTOTYPE_FULL_NAME;
            case DESCRIPTION:
                return PROTOTYPE_COMMENT;
        }
        return null;
    }

    @Override
    public boolean isVisibleByDefault(int attributeNumber) {
        // All four columns are shown from the start.
        return true;
    }

    @Override
    public String getProperty(int attributeNumber) {
        // No column has an extra property string.
        return null;
    }

}

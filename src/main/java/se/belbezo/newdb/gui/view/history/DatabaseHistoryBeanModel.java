/*
 * Describes history records as four read-only table columns: event type, text, user and date.
 * Every method switches on the same column constants, so the name, value and class for one index
 * always describe the same field. Indexes outside 0 to 3 return null from each lookup.
 */
package se.belbezo.newdb.gui.view.history;

import java.util.Date;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.newdb.domain.DatabaseEventType;
import se.belbezo.newdb.domain.DatabaseHistory;
import se.belbezo.newdb.domain.DatabaseUser;

public class DatabaseHistoryBeanModel implements IBeanModel<DatabaseHistory> {

    /**
     * Column indexes must stay 0 through 3 so they match the count of 4 returned by
     * getAttributeCount.
     */
    public static final int ATTRIBUTE_EVENT_TYPE = 0;

    public static final int ATTRIBUTE_TEXT = 1;

    public static final int ATTRIBUTE_USER = 2;

    public static final int ATTRIBUTE_DATE = 3;

    public DatabaseHistory createEmptyValue() {
        return null;
    }

    public int getAttributeCount() {
        return 4;
    }

    public String getAttributeName(int attributeNumber) {
        switch (attributeNumber) {
            case ATTRIBUTE_EVENT_TYPE:
                return Labels.EVENT;
            case ATTRIBUTE_TEXT:
                return Labels.TEXT;
            case ATTRIBUTE_USER:
                return Labels.USER;
            case ATTRIBUTE_DATE:
                return Labels.DATE;

            default:
                break;
        }
        return null;
    }

    /**
     * Reads the field for the column straight from the bean, so bean must be non-null for indexes
     * 0 to 3.
     */
    public Object getAttribute(int attributeNumber, DatabaseHistory bean) {
        switch (attributeNumber) {
            case ATTRIBUTE_EVENT_TYPE:
                return bean.getEventType();
            case ATTRIBUTE_TEXT:
                return bean.getText();
            case ATTRIBUTE_USER:
                return bean.getUser();
            case ATTRIBUTE_DATE:
                return bean.getDate();

            default:
                break;
        }
        return null;
    }

    /**
     * The view chooses renderers by these classes; for example, column 2 reports DatabaseUser,
     * which the history view renders by user name.
     */
    public Class<?> getAttributeClass(int attributeNumber) {
        switch (attributeNumber) {
            case ATTRIBUTE_EVENT_TYPE:
                return DatabaseEventType.class;
            case ATTRIBUTE_TEXT:
                return String.class;
            case ATTRIBUTE_USER:
                return DatabaseUser.class;
            case ATTRIBUTE_DATE:
                return Date.class;

            default:
                break;
        }
        return null;
    }

    public boolean isVisibleByDefault(int attributeNumber) {
        return true;
    }

    /**
     * No column is linked to a property name.
     */
    public String getProperty(int attributeNumber) {
        return null;
    }

    public boolean isEditable(int attributeNumber, DatabaseHistory bean) {
        return false;
    }

    /**
     * Left empty, because isEditable reports every column as read-only for every bean.
     */
    public void setAttribute(Object attributeValue, int attributeNumber, DatabaseHistory bean) {

    }

    public Object getPrototypeValue(int attributeNumber) {
        return null;
    }

}

/*
 * Maps a ValueContainerEntry to three text columns (author, reference and comment) for a generic
 * bean table, with the int constants as column indices. Each accessor switches on the index to
 * read, write, label, type or sample that column. Indices outside 0..2 are ignored by setAttribute
 * and yield null from the other switches.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class ValueContainerEntryBeanModel implements IBeanModel<ValueContainerEntry> {

    /**
     * Indices 0..2 must stay contiguous and match getAttributeCount. A new column needs its own
     * constant, a case in each switch and a higher count.
     */
    public static final int AUTHOR = 0;

    public static final int REFERENCE = 1;

    public static final int COMMENT = 2;

    public ValueContainerEntry createEmptyValue() {
        return new ValueContainerEntry();
    }

    public int getAttributeCount() {
        return 3;
    }

    /**
     * A non-String value throws ClassCastException; null reaches the setter unchanged.
     */
    public void setAttribute(Object attributeValue, int attributeNumber, ValueContainerEntry value) {
        switch (attributeNumber) {
        case AUTHOR:
            value.setValueAuthor((String) attributeValue);
            break;
        case REFERENCE:
            value.setReference((String) attributeValue);
            break;
        case COMMENT:
            value.setValueComment((String) attributeValue);
            break;
        }
    }

    public Class<?> getAttributeClass(int attributeNumber) {
        switch (attributeNumber) {
        case AUTHOR:
            return String.class;
        case REFERENCE:
            return String.class;
        case COMMENT:
            return String.class;
        default:
            return null;
        }
    }

    public String getAttributeName(int attributeNumber) {
        switch (attributeNumber) {
        case AUTHOR:
            return EcolegoLabels.AUTHOR;
        case REFERENCE:
            return EcolegoLabels.REFERENCE;
        case COMMENT:
            return EcolegoLabels.COMMENT;
        }
        return null;
    }

    public Object getAttribute(int attributeNumber, ValueContainerEntry entry) {
        switch (attributeNumber) {
        case AUTHOR:
            return entry.getValueAuthor();
        case REFERENCE:
            return entry.getReference();
        case COMMENT:
            return entry.getValueComment();
        default:
            return null;
        }
    }

    /**
     * The whole row follows the entry's editability; the column index is not used.
     */
    public boolean isEditable(int attributeNumber, ValueContainerEntry entry) {
        return DomainUtil.isEditable(entry);
    }

    public String getProperty(int i) {
        return null;
    }

    /**
     * Sample text per column; indices outside 0..2 give null.
     */
    public Object getPrototypeValue(int attributeNumber) {
        switch (attributeNumber) {
        case AUTHOR:
            return "Jane Sample";
        case REFERENCE:
            return "Found in book over yonder";
        case COMMENT:
            return "Found in book over yonder";
        }
        return null;
    }

    /**
     * Every column is visible by default, unlike the snapshot and transfer models, where author,
     * reference and comment start hidden.
     */
    public boolean isVisibleByDefault(int attributeNumber) {
        return true;
    }

}

/*
 * Maps a SnapshotEntry to six table columns for a generic bean table, with the int constants
 * serving as column indices. Each accessor switches on that index to read, write, type, label or
 * sample one column. setAttribute and getAttribute route each column to the entry's setters and
 * getters, and getAttributeClass gives the cell type the table expects. isEditable defers to the
 * domain's per-entry rule for every column. Indices outside 0..5 are ignored by setAttribute and
 * yield null from the other switches.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.CollectionUtil;

public class SnapshotEntryBeanModel implements IBeanModel<SnapshotEntry> {

    /**
     * Column indices run from 0 to 5 with no gaps and must match the count returned by
     * getAttributeCount. A new column needs its own constant, a case in every switch and a higher
     * count.
     */
    public static final int TARGET = 0;

    public static final int EVENT = 1;

    public static final int INITIAL_VALUE = 2;

    public static final int AUTHOR = 3;

    public static final int REFERENCE = 4;

    public static final int COMMENT = 5;

    public SnapshotEntry createEmptyValue() {
        return new SnapshotEntry();
    }

    public int getAttributeCount() {
        return 6;
    }

    /**
     * Casts the incoming cell value to the type that getAttributeClass reports for the column. A
     * value of another type throws ClassCastException, while null passes the cast and reaches the
     * setter.
     */
    public void setAttribute(Object attributeValue, int attributeNumber, SnapshotEntry value) {
        switch (attributeNumber) {
        case TARGET:
            value.setSnapshotTarget((Equation) attributeValue);
            break;
        case EVENT:
            value.setEvent((DiscreteEvent) attributeValue);
            break;
        case INITIAL_VALUE:
            value.setSnapshotInitialValue((Equation) attributeValue);
            break;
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
        case TARGET:
            return Equation.class;
        case EVENT:
            return DiscreteEvent.class;
        case INITIAL_VALUE:
            return Equation.class;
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
        case TARGET:
            return EcolegoLabels.TARGET_EXPRESSION;
        case EVENT:
            return EcolegoLabels.EVENT;
        case INITIAL_VALUE:
            return EcolegoLabels.INITIAL_VALUE;
        case AUTHOR:
            return EcolegoLabels.AUTHOR;
        case REFERENCE:
            return EcolegoLabels.REFERENCE;
        case COMMENT:
            return EcolegoLabels.COMMENT;
        }
        return null;
    }

    public Object getAttribute(int attributeNumber, SnapshotEntry entry) {
        switch (attributeNumber) {
        case TARGET:
            return entry.getSnapshotTarget();
        // The event is read back from the entry's snapshot event equation, not from the
        // DiscreteEvent given to setEvent. The first token of that equation is taken as an
        // InventoryReference and its inventory is returned. A missing equation, or one with no
        // tokens, yields null.
        case EVENT: {
            //TODO Is this correct?
            Equation e = entry.getSnapshotEvent();
            if (e == null || CollectionUtil.isEmpty(e.getTokens())) {
                return null;
            }
            // Assumes the first token is an InventoryReference; any other token type throws
            // ClassCastException here.
            InventoryReference ref = (InventoryReference) e.getTokens().get(0);
            return ref.getInventory();
        }
        case INITIAL_VALUE:
            return entry.getSnapshotInitialValue();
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
     * Editability depends only on the entry, so a row is either wholly editable or wholly
     * read-only; attributeNumber is not consulted.
     */
    public boolean isEditable(int attributeNumber, SnapshotEntry entry) {
        return DomainUtil.isEditable(entry);
    }

    public String getProperty(int i) {
        return null;
    }

    /**
     * Supplies a sample value for each column: equations for target and initial value, and text
     * for the string columns. Indices outside 0..5 give null.
     */
    public Object getPrototypeValue(int attributeNumber) {
        switch (attributeNumber) {
        case TARGET:
            return new Equation("100000.0");
        case EVENT:
            return DiscreteEvent.class;
        case INITIAL_VALUE:
            return new Equation("100000.0");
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
     * Only the target, event and initial value columns show initially; author, reference and
     * comment start hidden.
     */
    public boolean isVisibleByDefault(int attributeNumber) {
        switch (attributeNumber) {
        case TARGET:
        case EVENT:
        case INITIAL_VALUE:
            return true;
        default:
            return false;
        }
    }
}

/*
 * Adapts a TransferEntry to seven table columns for a generic bean table, with the int constants
 * serving as column indices. Column labels live in attributeNames in the same order as the
 * constants. Both getAttributeCount and getAttributeName read from that list, so the list and the
 * constants must stay aligned. The UNIT column is derived rather than stored: getAttribute looks
 * it up through the entry's parent, and isEditable keeps it read-only while the other columns
 * follow the per-entry domain rule.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class TransferEntryBeanModel implements IBeanModel<TransferEntry> {

    public static final int EQUATION = 0;

    public static final int MULTIPLY = 1;

    public static final int EVENT = 2;

    public static final int AUTHOR = 3;

    public static final int REFERENCE = 4;

    public static final int COMMENT = 5;

    public static final int UNIT = 6;

    /**
     * Position i holds the label for column constant i; for example, index 1 (MULTIPLY) is
     * labelled with EcolegoLabels.TC. Reordering the list without reordering the constants would
     * mislabel the columns.
     */
    public static final List<String> attributeNames = Arrays.asList(
            EcolegoLabels.EXPRESSION,
            EcolegoLabels.TC, 
            EcolegoLabels.EVENT, 
            EcolegoLabels.AUTHOR,
            EcolegoLabels.REFERENCE,
            EcolegoLabels.COMMENT,
            EcolegoLabels.UNIT);

    public TransferEntry createEmptyValue() {
        return new TransferEntry();
    }

    public int getAttributeCount() {
        // Derived from the label list, so the count is 7 and grows when a label is appended.
        return attributeNames.size();
    }

    public void setAttribute(Object attributeValue, int attributeNumber, TransferEntry value) {
        switch (attributeNumber) {
        case EQUATION:
            value.setTransferEquation((Equation) attributeValue);
            break;
        case MULTIPLY:
            value.setMultiplyWithDonor((Boolean) attributeValue);
            break;
        case EVENT:
            value.setTransferEvent((DiscreteEvent) attributeValue);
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
        case UNIT:
            value.setValueUnit((IUnit) attributeValue);
            break;
        }
    }

    public Class<?> getAttributeClass(int attributeNumber) {
        switch (attributeNumber) {
        case EQUATION:
            return Equation.class;
        case MULTIPLY:
            return Boolean.class;
        case EVENT:
            return DiscreteEvent.class;
        case AUTHOR:
        case REFERENCE:
        case COMMENT:
            return String.class;
        case UNIT:
            return IUnit.class;
        default:
            return null;
        }
    }

    public String getAttributeName(int attributeNumber) {
        // Indexes the list directly, so an index outside 0..6 throws IndexOutOfBoundsException
        // instead of returning null as the switch methods do.
        return attributeNames.get(attributeNumber);
    }

    public Object getAttribute(int attributeNumber, TransferEntry entry) {
        switch (attributeNumber) {
        case EQUATION:
            return entry.getTransferEquation();
        case MULTIPLY:
            return entry.isMultiplyWithDonor();
        case EVENT:
            return entry.getTransferEvent();
        case AUTHOR:
            return entry.getValueAuthor();
        case REFERENCE:
            return entry.getReference();
        case COMMENT:
            return entry.getValueComment();
        case UNIT:
            // The unit is found from the entry's position in its parent. indexOf gives the entry's
            // indices and DomainUtil.getUnit resolves a unit for them; when that is null, the
            // parent's default unit is shown instead. The entry must have a parent here.
            EntryDataObject<?> edo = entry.getParent();
            Object[] indices = edo.indexOf(entry);
            IUnit unit = DomainUtil.getUnit(edo, indices);
            return unit != null ? unit : DomainUtil.getDefaultUnit(edo);
        default:
            return null;
        }
    }

    public boolean isEditable(int attributeNumber, TransferEntry entry) {
        // The unit column is computed in getAttribute, so it is read-only regardless of the entry.
        // Every other column follows the entry's editability.
        if (attributeNumber == UNIT) {
        	return false;
        }
        return DomainUtil.isEditable(entry);
    }

    public String getProperty(int i) {
        return null;
    }

    /**
     * Sample values per column; UNIT falls through to null, as do out-of-range indices.
     */
    public Object getPrototypeValue(int attributeNumber) {
        switch (attributeNumber) {
        case EQUATION:
            return new Equation(EcolegoLabels.COMPARTMENT_TYPE);
        case MULTIPLY:
            return Boolean.TRUE;
        case EVENT:
            return new Equation(EcolegoLabels.COMPARTMENT_TYPE);
        case AUTHOR:
            return "Jane Sample";
        case REFERENCE:
            return "Found in book over yonder";
        case COMMENT:
            return "Found in book over yonder";
        }
        return null;
    }

    public boolean isVisibleByDefault(int attributeNumber) {
        // Only the expression, multiply and event columns show initially.
        return (attributeNumber == EQUATION || attributeNumber == MULTIPLY || attributeNumber == EVENT);
    }

}

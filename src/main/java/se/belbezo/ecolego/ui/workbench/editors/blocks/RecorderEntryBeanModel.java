/*
 * Maps seven attribute indices of a RecorderEntry onto typed get and set calls for a generic bean
 * table. The attributes are target expression, the reset, start and stop recording events, author,
 * reference and comment. Each method switches on the index constants, so the constants,
 * getAttributeCount and every switch must change together. Event columns are read by unwrapping
 * the entry's Equation to the DiscreteEvent it refers to, and only the first four columns are
 * visible by default.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.CollectionUtil;

public class RecorderEntryBeanModel implements IBeanModel<RecorderEntry> {

    /**
     * Column indices used by every switch. They run from 0 to 6, matching the count of 7 from
     * getAttributeCount.
     */
    public static final int TARGET = 0;
    public static final int RESET = 1;
    public static final int START_RECORDING = 2;
    public static final int STOP_RECORDING = 3;
    public static final int AUTHOR = 4;
    public static final int REFERENCE = 5;
    public static final int COMMENT = 6;

    public RecorderEntry createEmptyValue() {
	return new RecorderEntry();
    }

    public int getAttributeCount() {
	return 7;
    }

    @SuppressWarnings("fallthrough")
    public void setAttribute(Object attributeValue, int attributeNumber,
	    RecorderEntry value) {
	// Indices outside 0 to 6 are ignored. The value must have the class reported by
	// getAttributeClass or the cast fails.
	switch (attributeNumber) {
	case TARGET:
	    value.setTargetExpression((Equation) attributeValue);
	    break;
	case RESET:
	    value.setResetEvent((DiscreteEvent)attributeValue);
	    break;
	case START_RECORDING:
	    value.setStartRecordingEvent((DiscreteEvent)attributeValue);
	    break;
	case STOP_RECORDING:
	    value.setStopRecordingEvent((DiscreteEvent)attributeValue);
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
	// Event columns are typed DiscreteEvent even though the entry returns them as Equations;
	// getAttribute performs the conversion.
	switch (attributeNumber) {
	case TARGET:
	    return Equation.class;
	case RESET:
	    return DiscreteEvent.class;
	case START_RECORDING:
	    return DiscreteEvent.class;
	case STOP_RECORDING:
	    return DiscreteEvent.class;
	case AUTHOR:
	    return String.class;
	case REFERENCE:
	    return String.class;
	case COMMENT:
	    return String.class;
	}
	return null;
    }

    public String getAttributeName(int attributeNumber) {
	switch (attributeNumber) {
	case TARGET:
	    return EcolegoLabels.TARGET_EXPRESSION;
	case RESET:
	    return EcolegoLabels.RESET;
	case START_RECORDING:
	    return EcolegoLabels.START_RECORDING;
	case STOP_RECORDING:
	    return EcolegoLabels.STOP_RECORDING;
	case AUTHOR:
	    return EcolegoLabels.AUTHOR;
	case REFERENCE:
	    return EcolegoLabels.REFERENCE;
	case COMMENT:
	    return EcolegoLabels.COMMENT;
	}
	return null;
    }

    @SuppressWarnings("fallthrough")
    public Object getAttribute(int attributeNumber, RecorderEntry entry) {
	switch (attributeNumber) {
	case TARGET:
	    return entry.getTargetExpression();
	case RESET:
	    // Takes the first token of the stored Equation, which must be an InventoryReference. The
	    // referenced inventory is returned only if it is a DiscreteEvent. A null Equation, an
	    // Equation without tokens, or a reference to any other inventory kind gives null.
	    Equation e = entry.getResetEvent();
	    if (e != null && !CollectionUtil.isEmpty(e.getTokens())){
		IEntryDataObject<?,?> ref = ((InventoryReference) e.getTokens().get(0)).getInventory();
		return ref instanceof DiscreteEvent ? ref : null;
	    } else{
		return null;
	    }
	case START_RECORDING:
	    // Same unwrapping as the reset column, applied to the start-recording Equation.
	    Equation r = entry.getStartRecordingEvent();
	    if (r != null && !CollectionUtil.isEmpty(r.getTokens())){
		IEntryDataObject<?,?> ref =
		    ((InventoryReference) r.getTokens().get(0)).getInventory();
		return ref instanceof DiscreteEvent ? ref : null;
	    } else{
		return null;
	    }
	case STOP_RECORDING:
	    // Same unwrapping again, applied to the stop-recording Equation.
	    Equation sr = entry.getStopRecordingEvent();
	    if (sr != null && !CollectionUtil.isEmpty(sr.getTokens())){
		IEntryDataObject<?,?> ref =
		    ((InventoryReference) sr.getTokens().get(0)).getInventory();
		return ref instanceof DiscreteEvent ? ref : null;
	    } else{
		return null;
	    }
	case AUTHOR:
	    return entry.getValueAuthor();
	case REFERENCE:
	    return entry.getReference();
	case COMMENT:
	    return entry.getValueComment();
	}
	return null;
    }

    /**
     * Editability depends only on the entry, so either every column of a row is editable or none
     * is.
     */
    public boolean isEditable(int attributeNumber, RecorderEntry entry) {
	return DomainUtil.isEditable(entry);
    }

    /**
     * Gives a sample value for each column; the three event columns use the same sample Equation
     * as the target.
     */
    public Object getPrototypeValue(int attributeNumber) {
	switch (attributeNumber) {
	case TARGET:
	    return new Equation("100000.0");
	case RESET:
	    return new Equation("100000.0");
	case START_RECORDING:
	    return new Equation("100000.0");
	case STOP_RECORDING:
	    return new Equation("100000.0");
	case AUTHOR:
	    return "Jane Doe";
	case REFERENCE:
	    return "Found in book over yonder";
	case COMMENT:
	    return "Found in book over yonder";
	}
	return null;
    }

    /**
     * Author, reference and comment return false here, so those columns start hidden.
     */
    public boolean isVisibleByDefault(int attributeNumber) {
	if (attributeNumber == TARGET || attributeNumber == RESET ||
		attributeNumber == START_RECORDING || attributeNumber == STOP_RECORDING) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * No column has a property name, so this always returns null.
     */
    public String getProperty(int i) {
	return null;
    }
}

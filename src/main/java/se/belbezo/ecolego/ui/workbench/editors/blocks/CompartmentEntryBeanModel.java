/*
 * Describes a compartment entry as seven table columns numbered 0 to 6. The same index drives the
 * getter, the setter, the column class, the label and the sample value. Any change to one switch
 * has to be mirrored in the others and in the attribute count.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class CompartmentEntryBeanModel implements IBeanModel<CompartmentEntry> {
	/**
	 * Column indices; their order is the column order and the index used by every switch below.
	 */
	public static final int IC = 0;
	public static final int DIFF_EQ = 1;
	public static final int NON_NEGATIVE = 2;
	public static final int ABS_TOL = 3;
	public static final int AUTHOR = 4;
	public static final int REFERENCE = 5;
	public static final int COMMENT = 6;
	
	@Override
	public CompartmentEntry createEmptyValue() {
		return new CompartmentEntry();
	}

	@Override
	public int getAttributeCount() {
		// Must equal the number of index constants above.
		return 7;
	}

	@Override
	public void setAttribute(Object attributeValue, int attributeNumber, CompartmentEntry value) {
		switch (attributeNumber) {
		case IC:
			value.setInitialCondition((Equation)attributeValue);
			break;
		case DIFF_EQ:
			value.setDifferentialEquation((Equation)attributeValue);
			break;
		case NON_NEGATIVE:
			value.setNonNegative((Boolean)attributeValue);
			break;
		case ABS_TOL:
			value.setAbsTol((Double)attributeValue);
			break;
		case AUTHOR:
			value.setValueAuthor((String)attributeValue);
			break;
		case REFERENCE:
			value.setReference((String)attributeValue);
			break;
		case COMMENT:
			value.setValueComment((String)attributeValue);
			break;
		}
	}

	@Override
	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
		case IC:
			return Equation.class;
		case DIFF_EQ:
			return Equation.class;
		case NON_NEGATIVE:
			return Boolean.class;
		case ABS_TOL:
			return Double.class;
		case AUTHOR:
			return String.class;
		case REFERENCE:
			return String.class;
		case COMMENT:
			return String.class;
		}
		// Unknown indices fall through to null here and in the other lookups.
		return null;
	}

	@Override
	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
		case IC:
			return EcolegoLabels.INITAL_CONDITION;
		case DIFF_EQ:
			return EcolegoLabels.DY_DT;
		case NON_NEGATIVE:
			return EcolegoLabels.NON_NEGATIVE;
		case ABS_TOL:
			return EcolegoLabels.ABS_TOL;
		case AUTHOR:
			return EcolegoLabels.AUTHOR;
		case REFERENCE:
			return EcolegoLabels.REFERENCE;
		case COMMENT:
			return EcolegoLabels.COMMENT;
		}
		return null;
	}

	@Override
	public Object getAttribute(int attributeNumber, CompartmentEntry entry) {
		switch (attributeNumber) {
		case IC:
			return entry.getInitialCondition();
		case DIFF_EQ:
			return entry.getDifferentialEquation();
		case NON_NEGATIVE:
			return entry.isNonNegative();
		case ABS_TOL:
			return entry.getAbsTol();
		case AUTHOR:
			return entry.getValueAuthor();
		case REFERENCE:
			return entry.getReference();
		case COMMENT:
			return entry.getValueComment();
		}
		return null;
	}

	@Override
	public boolean isEditable(int attributeNumber, CompartmentEntry entry) {
		// Editability is decided per entry, so every attribute of an entry is either editable or
		// not.
		return DomainUtil.isEditable(entry);
	}

	@Override
	public Object getPrototypeValue(int attributeNumber) {
		// Fixed sample values per column; an unknown index yields null.
		switch (attributeNumber) {
		case IC:
			return new Equation("100000.0");
		case DIFF_EQ:
			return new Equation("100000.0");
		case NON_NEGATIVE:
			return Boolean.TRUE;
		case ABS_TOL:
			return new Double("Infinity");
		case AUTHOR:
			return "Jane Doe";
		case REFERENCE:
			return "Found in book over yonder";
		case COMMENT:
			return "Found in book over yonder";
		}
		return null;
	}

	@Override
	public boolean isVisibleByDefault(int attributeNumber) {
		// Only the initial condition and the non-negative flag are visible by default, so 2 of the
		// 7 columns.
		if (attributeNumber == IC || attributeNumber == NON_NEGATIVE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getProperty(int attributeNumber) {
		// No attribute has a property key; null is returned for every index.
		return null;
	}

}

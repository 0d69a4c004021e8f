/*
 * Maps an ExpressionEntry onto five table columns: the equation, author, reference, comment and
 * unit. Column labels and the column count both come from the attributeNames list, while values,
 * types and samples come from switches on the column constants, so the list order must match those
 * constants. Only the equation column is shown by default, and editability is decided per entry
 * rather than per column.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class EquationEntryBeanModel implements IBeanModel<ExpressionEntry> {

	public static final int EQUATION = 0;
	public static final int AUTHOR = 1;
	public static final int REFERENCE = 2;
	public static final int COMMENT = 3;
	public static final int UNIT = 4;

	/**
	 * Labels in column order: index 0 holds the expression label and index 4 the unit label,
	 * matching the constants above; getAttributeCount returns this list's size, so a new constant
	 * needs a label here too.
	 */
	public static final List<String> attributeNames = Arrays.asList(EcolegoLabels.EXPRESSION,
			EcolegoLabels.AUTHOR, EcolegoLabels.REFERENCE, EcolegoLabels.COMMENT, EcolegoLabels.UNIT);

	public ExpressionEntry createEmptyValue() {
		return new ExpressionEntry();
	}

	public int getAttributeCount() {
		return attributeNames.size();
	}

	/**
	 * Casts the value to the column's type from getAttributeClass, so a mismatched value throws
	 * ClassCastException; unknown column numbers change nothing.
	 */
	public void setAttribute(Object attributeValue, int attributeNumber, ExpressionEntry value) {
		switch (attributeNumber) {
			case EQUATION: {
				value.setEquation((Equation) attributeValue);
				break;
			}
			case AUTHOR: {
				value.setValueAuthor((String) attributeValue);
				break;
			}
			case REFERENCE: {
				value.setReference((String) attributeValue);
				break;
			}
			case COMMENT: {
				value.setValueComment((String) attributeValue);
				break;
			}
			case UNIT: {
				value.setValueUnit((IUnit) attributeValue);
			}
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
			case EQUATION: {
				return Equation.class;
			}
			case AUTHOR: {
				return String.class;
			}
			case REFERENCE: {
				return String.class;
			}
			case COMMENT: {
				return String.class;
			}
			case UNIT: {
				return IUnit.class;
			}
		}
		return null;
	}

	public String getAttributeName(int attributeNumber) {
		// Looks the label up by position, so a number outside 0 to 4 throws
		// IndexOutOfBoundsException instead of returning null as the other accessors do.
		return attributeNames.get(attributeNumber);
	}

	public Object getAttribute(int attributeNumber, ExpressionEntry entry) {
		switch (attributeNumber) {
			case EQUATION: {
				return entry.getEquation();
			}
			case AUTHOR: {
				return entry.getValueAuthor();
			}
			case REFERENCE: {
				return entry.getReference();
			}
			case COMMENT: {
				return entry.getValueComment();
			}
			case UNIT: {
				return entry.getValueUnit();
			}
		}
		return null;
	}

	public boolean isEditable(int attributeNumber, ExpressionEntry entry) {
		return DomainUtil.isEditable(entry);
	}

	/**
	 * The unit column has no sample and, like unknown numbers, yields null.
	 */
	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
			case EQUATION: {
				return new Equation(EcolegoLabels.COMPARTMENT_TYPE);
			}
			case AUTHOR: {
				return "Jane Doe";
			}
			case REFERENCE: {
				return "Found in book over yonder";
			}
			case COMMENT: {
				return "Found in book over yonder";
			}
		}
		return null;
	}

	public boolean isVisibleByDefault(int attributeNumber) {
		switch (attributeNumber) {
			case EQUATION: {
				return true;
			}
		}
		return false;
	}

	public String getProperty(int index) {
		return null;
	}
}

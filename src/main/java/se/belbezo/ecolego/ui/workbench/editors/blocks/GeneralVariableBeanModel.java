/*
 * Describes the columns of a table of ExpressionEntry rows. Column 0 is the entry's equation and
 * is the only editable and default-visible column. Columns 1 and 2 show the description and unit
 * of the entry's selected object. Values are read through getAttribute and written through
 * setAttribute, which stores only equations.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class GeneralVariableBeanModel implements IBeanModel<ExpressionEntry> {

	public static final int EQUATION = 0;
	public static final int COMMENT = 1;
	public static final int UNIT = 2;

	/**
	 * The order must match the constants: index 0 carries the SELECTED label for the equation
	 * column. getAttributeName passes any index straight to List.get, so an index outside 0 to 2
	 * throws.
	 */
	public static final List<String> attributeNames = Arrays.asList(
					EcolegoLabels.SELECTED,
					EcolegoLabels.COMMENT,
					EcolegoLabels.UNIT

			);

	public ExpressionEntry createEmptyValue() {
		return new ExpressionEntry();
	}

	public int getAttributeCount() {
		return attributeNames.size();
	}

	public void setAttribute(Object attributeValue, int attributeNumber, ExpressionEntry value) {
		switch (attributeNumber) {
		case EQUATION:
			value.setEquation((Equation) attributeValue);
			break;
		case COMMENT:
			break;
		case UNIT:
			break;
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
		case EQUATION: return Equation.class;
		case COMMENT: return HTMLText.class;
		case UNIT: return IUnit.class;
		}
		return null;
	}

	public String getAttributeName(int attributeNumber) {
		return attributeNames.get(attributeNumber);
	}

	public Object getAttribute(int attributeNumber, ExpressionEntry entry) {
		if(attributeNumber == EQUATION){
			return entry.getEquation();
		}
		
		// The comment and unit come from the object that GeneralVariable.getSelectedObject
		// returns. When it is null, both columns show null, as does any unknown column number.
		EntryDataObject<?> selected = GeneralVariable.getSelectedObject(entry);
		
		switch (attributeNumber) {
		case COMMENT: return selected!=null ? selected.getDescription() : null;
		case UNIT: return selected!= null ? selected.getUnit() : null;
		}

		return null;
	}

	public boolean isEditable(int attributeNumber, ExpressionEntry entry) {
		// Both conditions are required: a non-editable entry locks even the equation column.
		return DomainUtil.isEditable(entry) && attributeNumber == EQUATION;
	}


	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
		case EQUATION: return new Equation(EcolegoLabels.COMPARTMENT_TYPE);
		case COMMENT: return "Found in book over yonder";
		case UNIT: return PROTOTYPE_UNIT;
		}

		return null;
	}

	public boolean isVisibleByDefault(int attributeNumber) {
		return attributeNumber == EQUATION;
	}

	public String getProperty(int index) {
		return null;
	}
}

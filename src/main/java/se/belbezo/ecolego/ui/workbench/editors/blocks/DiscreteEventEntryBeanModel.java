/*
 * Maps a DiscreteEventEntry onto six numbered table columns: two equations around a direction,
 * then author, reference and comment. Every method switches on the same column constants, so
 * reading, writing, typing and labelling a column stay in step, and getAttributeCount has to equal
 * the number of constants. Column numbers outside 0 to 5 are ignored when writing and give null
 * everywhere else.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class DiscreteEventEntryBeanModel implements IBeanModel<DiscreteEventEntry> {

	/**
	 * Column indices used by every switch below; they run from 0 to 5 without gaps, which the
	 * fixed count in getAttributeCount relies on.
	 */
	public static final int FIRST_EXPRESSION = 0;
	public static final int DIRECTION = 1;
	public static final int SECOND_EXPRESSION = 2;
	public static final int AUTHOR = 3;
	public static final int REFERENCE = 4;
	public static final int COMMENT = 5;

	public DiscreteEventEntry createEmptyValue() {
		return new DiscreteEventEntry();
	}

	public int getAttributeCount() {
		// Hard-coded to match the six constants above, so adding a column means raising this
		// number and adding a case to each switch.
		return 6;
	}

	/**
	 * Casts the incoming value to the type getAttributeClass reports for that column, so a value
	 * of another type throws ClassCastException; an unknown column number leaves the entry
	 * unchanged.
	 */
	public void setAttribute(Object attributeValue, int attributeNumber, DiscreteEventEntry value) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				value.setFirstExpression((Equation) attributeValue);
				break;
			}
			case DIRECTION: {
				value.setDirection((DiscreteEventEntry.Direction) attributeValue);
				break;
			}
			case SECOND_EXPRESSION: {
				value.setSecondExpression((Equation) attributeValue);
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
		}
	}

	public Class<?> getAttributeClass(int attributeNumber) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				return Equation.class;
			}
			case DIRECTION: {
				return DiscreteEventEntry.Direction.class;
			}
			case SECOND_EXPRESSION: {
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
		}
		return null;
	}

	public String getAttributeName(int attributeNumber) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				return EcolegoLabels.FIRST;
			}
			case DIRECTION: {
				return EcolegoLabels.DIRECTION;
			}
			case SECOND_EXPRESSION: {
				return EcolegoLabels.SECOND;
			}
			case AUTHOR: {
				return EcolegoLabels.AUTHOR;
			}
			case REFERENCE: {
				return EcolegoLabels.REFERENCE;
			}
			case COMMENT: {
				return EcolegoLabels.COMMENT;
			}
		}
		return null;
	}

	public Object getAttribute(int attributeNumber, DiscreteEventEntry entry) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				return entry.getFirstExpression();
			}
			case DIRECTION: {
				return entry.getDirection();
			}
			case SECOND_EXPRESSION: {
				return entry.getSecondExpression();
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
		}
		return null;
	}

	public boolean isEditable(int attributeNumber, DiscreteEventEntry entry) {
		// The column number is ignored: either every cell of an entry is editable or none is, as
		// DomainUtil decides for the whole entry.
		return DomainUtil.isEditable(entry);
	}

	/**
	 * Gives a fixed sample value per column; both expression columns get the same sample equation
	 * and the direction column gets Direction.BOTH.
	 */
	public Object getPrototypeValue(int attributeNumber) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				return new Equation("100000.0");
			}
			case DIRECTION: {
				return DiscreteEventEntry.Direction.BOTH;
			}
			case SECOND_EXPRESSION: {
				return new Equation("100000.0");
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

	/**
	 * Only the two expression columns and the direction column start visible; author, reference,
	 * comment and any unknown number fall through to false.
	 */
	public boolean isVisibleByDefault(int attributeNumber) {
		switch (attributeNumber) {
			case FIRST_EXPRESSION: {
				return true;
			}
			case DIRECTION: {
				return true;
			}
			case SECOND_EXPRESSION: {
				return true;
			}
		}
		return false;
	}

	public String getProperty(int index) {
		return null;
	}
}

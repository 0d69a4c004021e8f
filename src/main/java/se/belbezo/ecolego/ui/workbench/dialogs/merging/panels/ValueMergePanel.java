/*
 * Shows one inventory value entry as a read-only form. The entry is found through the
 * InventoryReference passed in. Rows common to all value entries come first, then rows for
 * parameters or expressions only.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ValueMergePanel extends MergePanel {

	public ValueMergePanel(IMergeDelta delta) {
		super(delta);
	}

	public JComponent createView(Object value) {
		// The value must be an InventoryReference. The inventory entry at its indices must be a
		// ValueContainerEntry, otherwise the cast throws.
		InventoryReference iref = (InventoryReference)value;
		ValueContainerEntry ve = (ValueContainerEntry)iref.getInventory().get(iref.getIndices()); 
		ChangeView cv = new ChangeView();
		buildValueForm(cv, ve);
		return cv;
	}

	/**
	 * Author, comment and reference are shown as HTML labels, and the unit is rendered through
	 * UnitFactory. A parameter adds value, min, max and PDF rows. An expression adds an equation
	 * row. Any other entry type gets only the common rows, and null fields are skipped by
	 * ChangeView.
	 */
	protected void buildValueForm(ChangeView cv, ValueContainerEntry ve){
		cv.appendHTMLLabel(EcolegoLabels.AUTHOR, ve.getValueAuthor());
		cv.appendHTMLLabel(EcolegoLabels.COMMENT, ve.getValueComment());
		cv.appendHTMLLabel(EcolegoLabels.REFERENCE, ve.getReference());
		cv.appendLabel(EcolegoLabels.UNIT, ve.getValueUnit());
		if (ve instanceof ParameterEntry) {
			cv.appendTextField(EcolegoLabels.VALUE, ((ParameterEntry)ve).getValue());
			cv.appendTextField(EcolegoLabels.MIN_VALUE, ((ParameterEntry)ve).getMin());
			cv.appendTextField(EcolegoLabels.MAX_VALUE, ((ParameterEntry)ve).getMax());
			cv.appendTextField(EcolegoLabels.PDF, ((ParameterEntry)ve).getPdf());
		} else if (ve instanceof ExpressionEntry) { 
			cv.appendTextField(EcolegoLabels.EQUATION, ((ExpressionEntry)ve).getEquation());
		}
	}
}

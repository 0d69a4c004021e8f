/*
 * Shows a symbol, unit, category or comment property as a row rendered from HTML.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergePanel;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;

public class HTMLPropertyMergePanel extends MergePanel {
	private final String label;
	
	public HTMLPropertyMergePanel(String title, String label, IMergeDelta delta) {
		super(title, delta);
		this.label = label;
	}
		
	/**
	 * The value is turned into HTML in one of three ways: a symbol through toHTML(true), a unit
	 * through UnitFactory, and anything else through toString. The value must therefore not be
	 * null, or the last branch throws.
	 */
	public JComponent createView(Object value) {
		ChangeView cv = new ChangeView();
		if (value instanceof ISymbol)
			value = ((ISymbol)value).toHTML(true);
		else if (value instanceof IUnit)
			value = UnitFactory.createHTML(((IUnit)value));
		else 
			value = value.toString();
		cv.appendHTMLLabel(label, (String)value);
		return cv;
	}
}

/*
 * A block editor whose value area is an ExpressionValuePanel, supplied through the
 * createValuePanel override.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class ExpressionBlockEditor extends BlockEditor {

	@Override
	protected IValuePanel createValuePanel() {
		return new ExpressionValuePanel();
	}
}

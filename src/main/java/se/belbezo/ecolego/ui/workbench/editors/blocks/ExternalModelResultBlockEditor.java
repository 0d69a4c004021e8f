/*
 * A block editor whose value area is an ExternalModelResultValuePanel, supplied through the
 * createValuePanel override.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class ExternalModelResultBlockEditor extends BlockEditor {
	@Override
	protected IValuePanel createValuePanel() {
		return new ExternalModelResultValuePanel();
	}
}

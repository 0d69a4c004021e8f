package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

/**
 * A BlockEditor that shows a GeneralVariableValuePanel to perform the actual editing.
 */
public class GeneralVariableBlockEditor extends BlockEditor {
	/**
	 * Supplies the value panel. This editor adds nothing else.
	 */
	@Override
	protected IValuePanel createValuePanel() {
		return new GeneralVariableValuePanel();
	}
}

/*
 * Block editor that uses an IndexOperationValuePanel as its value panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class IndexOperationBlockEditor extends BlockEditor {
	protected IValuePanel createValuePanel() {
		return new IndexOperationValuePanel();
	}
}

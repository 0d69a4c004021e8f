/*
 * Block editor for ModelInterface blocks that creates a ModelInterfaceValuePanel and always
 * answers true to canEditValues.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

/**
 * Editor for ModelInterface blocks
 */
public class ModelInterfaceBlockEditor extends BlockEditor {

    @Override
    protected IValuePanel createValuePanel() {
        return new ModelInterfaceValuePanel();
    }

    @Override
    protected boolean canEditValues() {
	return true;
    }
}

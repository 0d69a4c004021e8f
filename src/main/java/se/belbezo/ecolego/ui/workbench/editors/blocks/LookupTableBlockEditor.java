/*
 * Block editor for lookup table blocks, whose value area is the LookupTableValuePanel created by
 * createValuePanel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

/**
 * Editor for lookup table blocks
 */
public class LookupTableBlockEditor extends BlockEditor {

    /**
     * @see se.belbezo.ecolego.ui.workbench.editors.blocks.BlockEditor#createValuePanel()
     */
    @Override
    protected IValuePanel createValuePanel() {
        return new LookupTableValuePanel();
    }

}

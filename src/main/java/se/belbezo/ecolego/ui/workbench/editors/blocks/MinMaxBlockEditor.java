/*
 * Block editor for MinMax blocks, whose value area is the MinMaxValuePanel created by
 * createValuePanel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

/**
 * Editor for MinMax blocks
 */
public class MinMaxBlockEditor extends BlockEditor {

    /**
     * @see se.belbezo.ecolego.ui.workbench.editors.blocks.BlockEditor#createValuePanel()
     */
    @Override
    protected IValuePanel createValuePanel() {
        return new MinMaxValuePanel();
    }

}

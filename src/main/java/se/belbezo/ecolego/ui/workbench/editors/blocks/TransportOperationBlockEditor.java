/*
 * Block editor whose value panel, supplied by overriding createValuePanel, is a new
 * TransportOperationValuePanel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class TransportOperationBlockEditor extends BlockEditor {

    @Override
    protected IValuePanel createValuePanel() {
        return new TransportOperationValuePanel();
    }    
    
}

/*
 * Block editor whose properties panel is a PlayerPropertiesPanel in the simple block layout, with
 * the editor listening to the panel's validity changes; canEditValues returns false so values
 * cannot be edited.
 */
package se.belbezo.player.ui.editor;

import java.beans.PropertyChangeListener;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.BlockEditor;

public class PlayerBlockEditor extends BlockEditor<DataModel> implements PropertyChangeListener {

    @Override
    protected PropertiesPanel createPropertiesPanel() {
        PropertiesPanel panel = new PlayerPropertiesPanel();
        panel.addPropertyChangeListener("validity", this);
        panel.buildSimpleBlockPanel();
        return panel;
    }

    @Override
    protected boolean canEditValues() {
        return false;
    }
}

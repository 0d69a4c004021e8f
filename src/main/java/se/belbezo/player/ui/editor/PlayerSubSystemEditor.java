/*
 * Subsystem editor that builds its properties panel as a PlayerPropertiesPanel in the simple block
 * layout.
 */
package se.belbezo.player.ui.editor;

import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.subsystem.SubSystemEditor;

public class PlayerSubSystemEditor extends SubSystemEditor {

    @Override
    protected PropertiesPanel buildPropertiesPanel() {
        PropertiesPanel panel = new PlayerPropertiesPanel();
        panel.buildSimpleBlockPanel();
        return panel;
    }
}

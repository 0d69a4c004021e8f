/*
 * Model interface editor that swaps in a PlayerPropertiesPanel in the simple block layout and
 * reports its validity changes to this editor.
 */
package se.belbezo.player.ui.editor;

import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ModelInterfaceBlockEditor;

public class PlayerModelInterfaceEditor extends ModelInterfaceBlockEditor {

	@Override
	protected PropertiesPanel createPropertiesPanel() {
		PropertiesPanel panel = new PlayerPropertiesPanel();
		panel.addPropertyChangeListener(
				"validity", this);
		panel.buildSimpleBlockPanel();
		return panel;
	}
}

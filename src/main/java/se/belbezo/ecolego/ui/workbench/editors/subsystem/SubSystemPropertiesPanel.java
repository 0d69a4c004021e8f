/*
 * Builds the properties form for a subsystem. The id panel sits top-left and the settings panel
 * top-right, with the info panel spanning the full width below them.
 */
package se.belbezo.ecolego.ui.workbench.editors.subsystem;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class SubSystemPropertiesPanel extends PropertiesPanel {
	
	public JPanel createView() {
		CellConstraints cc = new CellConstraints();
		// The middle column and the second row take the spare space, so the info panel stretches
		// vertically.
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref",
		"pref,3dlu,pref:grow");
		
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(true, false, true), cc.xy(1, 1, "f,f")); 
		panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(false), cc.xyw(1, 3, 5, "f,f"));

		// Typed spaces in the name field become underscores.
		nameTF.setReplaceSpaceWithUnderscore(true);

		return panelBuilder.getPanel();
	}

}

/*
 * Builds the Swing view for a block's properties by placing the inherited id, settings and info
 * sub-panels on a JGoodies form grid.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

/**
 * 
 * Panel to show properties of a block
 */
public class BlockPropertiesPanel extends PropertiesPanel {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * se.belbezo.facilialib.gui.component.AbstractPanel#
	 * createView()
	 */
	public JPanel createView() {
		CellConstraints cc = new CellConstraints();
		// Columns 1 and 5 keep their preferred width while column 3 takes spare width; row 3 takes
		// spare height, so the info panel stretches.
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");

		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();

		// The "f,f" alignment makes each sub-panel fill its whole cell.
		panelBuilder.add(buildIdPanel(true, true, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(true), cc.xy(5, 1, "f,f"));
		// Spans all five columns, so it sits under both top panels.
		panelBuilder.add(buildInfoPanel(true), cc.xyw(1, 3, 5, "f,f"));

		nameTF.setReplaceSpaceWithUnderscore(true);

		return panelBuilder.getPanel();
	}
}

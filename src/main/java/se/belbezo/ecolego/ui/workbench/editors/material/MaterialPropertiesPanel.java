/*
 * Builds a two-row properties form: ID and settings panels share the top row, and an info panel
 * fills the row below.
 */
package se.belbezo.ecolego.ui.workbench.editors.material;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class MaterialPropertiesPanel extends PropertiesPanel {

    public JPanel createView() {
        CellConstraints cc = new CellConstraints();
        // Column 3 is an empty growing gap that pushes the settings panel to the right edge, and
        // row 3 grows so the info panel takes any extra height.
        FormLayout layout = new FormLayout(
                // Cols
                "pref,3dlu,pref:grow,3dlu,pref",
                // Rows
                "pref,3dlu,pref:grow");

        PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
        panelBuilder.setDefaultDialogBorder();

        panelBuilder.add(buildIdPanel(false, false, false), cc.xy(1, 1, "f,f"));
        panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
        // Spans columns 1 to 5, so the info panel runs under both top panels.
        panelBuilder.add(buildInfoPanel(true), cc.xyw(1, 3, 5, "f,f"));

        return panelBuilder.getPanel();
    }

}

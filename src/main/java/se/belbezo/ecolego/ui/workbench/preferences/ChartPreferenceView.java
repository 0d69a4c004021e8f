/*
 * Edits the single chart preference that caps the number of data points, using one bounded integer
 * field. The field is created in the constructor, filled by readValues from the stored preference
 * or by revertToDefaults from the default, and written back by storeValues. buildPanel only lays
 * out that same field, so every panel it returns shares one field instance.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class ChartPreferenceView implements PreferencesNodeView {
    private BoundedIntegerTextField maxPointsTF;

    public ChartPreferenceView() {
        createContent();
    }
    
    private void createContent() {
        // Created once so that read, revert, store and layout all work on the same field; the
        // arguments give the allowed range 0 to 1000000.
        maxPointsTF = EcolegoComponentFactory.createBoundedIntegerTextField(0, 1000000);
    }
    
    public void readValues() {
        int maxPoints = Resources.getIntPreference("chart.max-datapoints");
        maxPointsTF.setValue(maxPoints);
    }
    
    public void storeValues() {
        String text = maxPointsTF.getText();
        // An empty field is skipped, so clearing it leaves the stored preference as it was instead
        // of writing an empty string.
        if (text!=null && text.length()>0) {
            // The text is stored as typed through the string setter, even though readValues reads
            // the key back as an int.
            Resources.putStringPreference("chart.max-datapoints", maxPointsTF.getText());
        }
    }
    
    public void revertToDefaults() {	    	
        int maxPoints = Resources.getDefaultInt("chart.max-datapoints");
        maxPointsTF.setValue(maxPoints);
    }
    
    public JPanel buildPanel() {
        // Columns are a right-aligned label, a 3dlu gap and a control at least 40dlu wide; rows
        // start empty and the builder adds them as items are appended.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref)", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.appendSeparator(EcolegoMessages.getString("ChartPreferenceView.ChartDataSeparator"));
        builder.append(EcolegoMessages.getString("ChartPreferenceView.MaxDataPointsLabel"), maxPointsTF);
        return builder.getPanel();
    }		
}

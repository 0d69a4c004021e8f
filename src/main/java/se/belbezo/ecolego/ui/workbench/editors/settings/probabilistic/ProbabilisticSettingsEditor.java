/*
 * Edits the probabilistic run settings in a three-tab dialog: a general tab with the number of
 * simulations, the seed and the sampling scheme, plus tabs handed to a parameter panel and a
 * correlation panel. createContent must run before readValues, because readValues fills the fields
 * and sub-panels that createContent builds. storeValues writes them back onto the same settings
 * object that readValues received. The two text fields report their validity changes to this
 * editor, which recomputes a combined validity and re-fires it so the hosting dialog can react.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;

public class ProbabilisticSettingsEditor extends AbstractEditor<DataModel, ProbabilisticSettings> implements PropertyChangeListener {
    private SettingTextField noOfSimulationsTF;
    private SettingTextField seedTF;
    private JComboBox samplingCB;
    private ProbabilisticParametersPanel parameterP;
    private ParameterCorrelationPanel correlationP;
    private JTabbedPane tabbedPane;

    public ProbabilisticSettingsEditor() {
        setSize(600, 500);
        setLocationRelativeTo(null);
        setTitle(EcolegoMessages.getString("ProbabilisticSettingsEditor.Title"));
    }
    
    @Override
    public JPanel createContent() {
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        tabbedPane = EcolegoComponentFactory.createTabbedPane();
        tabbedPane.addTab(EcolegoLabels.GENERAL, createProbabilisticPanel());
        // The mnemonic index points at the tab just added, so these indices follow the addTab
        // order; reordering the tabs means renumbering them.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_G);
        tabbedPane.addTab(EcolegoLabels.PARAMETERS, createParameterSelectionPanel());
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_P);
        tabbedPane.addTab(EcolegoLabels.CORRELATION, createCorrelationPanel());
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_C);
        panel.add(tabbedPane);
        return panel;
    }
    
    private JPanel createProbabilisticPanel() {
        final JLabel noSimL = EcolegoComponentFactory.createLabel(ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS.getName());
        final JLabel seedL = EcolegoComponentFactory.createLabel(ProbabilisticSettings.SETTING_SEED.getName());
        final JLabel samplingL = EcolegoComponentFactory.createLabel(EcolegoLabels.SAMPLING_SCHEME);
        noOfSimulationsTF = EcolegoComponentFactory.createSettingTextField(ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS);
        seedTF = EcolegoComponentFactory.createSettingTextField(ProbabilisticSettings.SETTING_SEED);
        // Only the "validity" property is observed, so propertyChange recomputes the combined
        // state whenever either field gains or loses an error.
        noOfSimulationsTF.addPropertyChangeListener("validity", this);
        seedTF.addPropertyChangeListener("validity", this);
        // These strings are the values storeValues puts under "sampling" and readValues selects
        // again, so stored values must match them exactly.
        samplingCB = EcolegoComponentFactory.createComboBox(new Object[] {"Monte Carlo", "Latin Hypercube"});
        // create the panel and return
        JPanel panel = new JPanel(new GridBagLayout()) {
            // Enabling or disabling the general tab toggles each label and input directly, so all
            // six controls follow the panel's state together.
            @Override
            public void setEnabled(boolean b) {
                noSimL.setEnabled(b);
                noOfSimulationsTF.setEnabled(b);
                seedL.setEnabled(b);
                seedTF.setEnabled(b);
                samplingL.setEnabled(b);
                samplingCB.setEnabled(b);
            }
        };
        // The label goes in the right-aligned first column, at least 40dlu wide, and its field in
        // the 70dlu column after the 3dlu gap; the last column takes any spare width.
        FormLayout layout = new FormLayout(
//                                    0       1      2      3      4      5      6      7      8
//                                    |       |      |      |      |      |      |      |      |
            "right:max(40dlu;pref), 3dlu, 70dlu, 3dlu, 30dlu, 3dlu, 30dlu, 3dlu, min:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        
        builder.appendSeparator(EcolegoLabels.SETTINGS);
        builder.nextLine();
        builder.append(noSimL, noOfSimulationsTF);
        builder.nextLine();
        builder.append(seedL, seedTF);
        builder.nextLine();
        builder.append(samplingL, samplingCB);
        return panel;
    }
    
    private JPanel createParameterSelectionPanel() {
        parameterP = new ProbabilisticParametersPanel();
        return parameterP.getView();
    }

    private JPanel createCorrelationPanel() {
        correlationP = new ParameterCorrelationPanel();
        return correlationP;
    }
    
    /**
     * The content is valid only when both text fields report no error message; the sampling combo
     * box never makes it invalid.
     */
    public boolean isContentValid() {
        return noOfSimulationsTF.getErrorMessage() == null && seedTF.getErrorMessage() == null;
    }
    
    @Override
    protected void setTitle(ProbabilisticSettings v) {
        setTitle(EcolegoMessages.getString("ProbabilisticSettingsEditor.Title"));
    }
    
    @Override
    public void readValues(DataModel model, ProbabilisticSettings settings) {
        // Model and settings are kept so storeValues can write back to the same objects later.
        setModel(model);
        setOriginal(settings);
        
        int noSims = settings.getNumberOfSimulations();
        noOfSimulationsTF.setValue(noSims);
        seedTF.setValue(settings.getSeed());
        // The stored scheme is read as a string and selected by equality with the combo items.
        samplingCB.setSelectedItem(settings.getString("sampling"));
        
        parameterP.readValues(settings);
        
        correlationP.readValues(settings);
    }
    
    @Override
    public boolean storeValues() {
        DataModel model = getModel();
        ProbabilisticSettings settings = getOriginal();
        
        Integer noSims = noOfSimulationsTF.getInteger();
        // An empty count falls back to 1 rather than passing null to the settings.
        if (noSims == null) noSims = 1;
        settings.setNumberOfSimulations(noSims);
        // The seed is passed as the field gives it, so it is null when the field is empty.
        settings.setSeed(seedTF.getInteger());
        settings.putSetting("sampling", samplingCB.getSelectedItem());

        parameterP.storeValues(settings);
        
        // now let's deal with the correlationP
        correlationP.storeValues(settings);
        
        // The current validation flag is saved and restored in finally, so validation comes back
        // on even if the put throws; while it is off, storing the correlation flag triggers no
        // model validation.
        boolean wasAdjusting = model.isValidationEnabled();
        model.setValidationEnabled(false);
        try {
            final Boolean isEnabled = correlationP.isCorrelationEnabled();
            settings.putSetting("correlation-enabled", isEnabled);
        }
        finally {
            model.setValidationEnabled(wasAdjusting);
        }

        // Always returns true; validity is reported separately through isContentValid and the
        // "validity" event.
        return true;
    }
    
    @Override
    public void disconnect() {
        super.disconnect();
        parameterP.disconnect();
        correlationP.disconnect();
    }
    
    /**
     * wasValid holds the validity sent with the last event; it starts false, so the first event
     * reports false as the old value.
     */
    boolean wasValid = false;
    boolean isValid = true;
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean isValid = isContentValid();
        boolean oldValid = wasValid;
        wasValid = isValid;
        // Listeners receive the previous and the new combined validity, for example false then
        // true once both fields lose their errors.
        firePropertyChange("validity", oldValid, isValid);
    }
}

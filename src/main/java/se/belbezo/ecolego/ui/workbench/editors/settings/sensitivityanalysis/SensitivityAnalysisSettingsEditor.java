/*
 * Editor window with two tabs, the method panel and the parameter panel, for one
 * SensitivityAnalysisSettings object. createContent builds both panels and forwards the parameter
 * panel's number-of-chosen-items property to the method panel, so the Sobol evaluation count
 * follows the selection. readValues and storeValues pass the settings to each panel in turn, and
 * storing runs with model validation turned off.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.sensitivityanalysis;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class SensitivityAnalysisSettingsEditor extends AbstractEditor<DataModel, SensitivityAnalysisSettings> {

    private SensitivityAnalysisMethodPanel methodP;
    private AnalysisParametersPanel parameterP;

    public SensitivityAnalysisSettingsEditor() {
        setTitle(EcolegoMessages.getString("SensitivityAnalysisSettingsEditor.Title"));
        setSize(600, 500);
        setLocationRelativeTo(null);
    }

    @Override
    public JPanel createContent() {
        JTabbedPane tabbedPane = EcolegoComponentFactory.createTabbedPane();

        methodP = createMethodPanel();
        parameterP = createParameterPanel();

        // The new value is cast to Integer; a null value reaches the method panel as an unknown
        // count, which blanks its evaluation field.
        parameterP.getView().addPropertyChangeListener("number-of-chosen-items", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                methodP.notifySelectedParametersChanged((Integer) evt.getNewValue());

            }
        });

        tabbedPane.addTab(EcolegoLabels.METHOD, methodP.getView());
        // Mnemonic indices match the order of the addTab calls, so adding or reordering tabs
        // requires updating them.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_M);
        tabbedPane.addTab(EcolegoLabels.PARAMETER_TYPE, parameterP.getView());
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_P);
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(tabbedPane);
        return panel;
    }

    /**
     * Factory methods that subclasses can override to supply other panel types.
     */
    protected SensitivityAnalysisMethodPanel createMethodPanel() {
        return new SensitivityAnalysisMethodPanel();
    }

    protected AnalysisParametersPanel createParameterPanel() {
        return new AnalysisParametersPanel();
    }

    @Override
    protected void setTitle(SensitivityAnalysisSettings settings) {
        setTitle(EcolegoMessages.getString("SensitivityAnalysisSettingsEditor.Title"));
    }

    @Override
    public void readValues(DataModel model, SensitivityAnalysisSettings settings) {
        setModel(model);
        setOriginal(settings);
        methodP.readValues(settings);
        parameterP.readValues(settings);
    }

    public void storeValues(DataModel model, SensitivityAnalysisSettings settings) {
        methodP.storeValues(settings);
        parameterP.storeValues(settings);
    }

    @Override
    public boolean storeValues() {
        DataModel model = getModel();
        // Validation stays off while both panels write their values, and the previous state is
        // restored in finally even if a store throws. The method always returns true.
        boolean wasAdjusting = model.isValidationEnabled();
        model.setValidationEnabled(false);
        try {
            storeValues(model, getOriginal());
        } finally {
            model.setValidationEnabled(wasAdjusting);
        }
        return true;
    }

    @Override
    public void disconnect() {
        // The superclass is disconnected before the panels, which then drop their settings
        // references and listeners.
        super.disconnect();
        methodP.disconnect();
        parameterP.disconnect();
    }
}

/*
 * Builds the Method tab: a combo box of analysis methods, a container holding the setting page for
 * the selected method, and a description pane. readValues fills the combo and builds the page for
 * the settings' method, with the silent flag holding off the combo listener. A later user
 * selection disposes the old page and builds a new one. For the custom Sobol method, edits to the
 * base sample size or order, and parameter counts reported through
 * notifySelectedParametersChanged, recompute the displayed number of model evaluations.
 * storeSettings writes the method and page values back, then disposes the page.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.sensitivityanalysis;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanel;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanelBuilder;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.stat.sensitivity.Sobol;

public class SensitivityAnalysisMethodPanel {

    DefaultComboBoxModel methodCBModel;
    JComboBox methodCB;
    JPanel settingPContainer;//Holds the current setting page panel
    SettingPagePanel settingP;//The component that is shown when a settingpage is selected
    SettingPagePanelBuilder settingPanelBuilder;
    SensitivityAnalysisSettings settings;
    JPanel view;
    JEditorPane descriptionEP; //An editorpane displaying a description of the settingpage.
    /**
     * True while readValues sets the combo selection, so the item listener does not build a second
     * setting page for the same change.
     */
    private boolean silent;
    /**
     * Last count reported by notifySelectedParametersChanged; while it is null, no evaluation
     * count is computed.
     */
    private Integer numberOfParameters;

    public SensitivityAnalysisMethodPanel() {
        buildView();
    }

    private void buildView() {
        settingPanelBuilder = new SettingPagePanelBuilder();
        methodCBModel = new DefaultComboBoxModel();
        initMethodComboBoxModel();
        methodCB = ComponentFactory.createComboBox(methodCBModel);
        methodCB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events act, because switching items also fires a DESELECTED event
                // for the old item.
                if (!silent && e.getStateChange() == ItemEvent.SELECTED) {
                    disposeSettingPanel();
                    readSettings((ISettingPage) methodCB.getSelectedItem());
                }
            }
        });
        settingPContainer = ComponentFactory.createPanel(new BorderLayout());
        descriptionEP = ComponentFactory.createEditorPane();

        // Three columns hold the label, the combo and the remaining space; the last row grows so
        // the description pane takes the spare height.
        FormLayout layout = new FormLayout(
                "right:max(40dlu;pref),3dlu,100dlu,3dlu,pref:grow",
                "pref,3dlu,pref,3dlu,pref,3dlu,0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(EcolegoLabels.METHOD, cc.xyw(1, 1, 5));


        builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 3));
        builder.add(methodCB, cc.xyw(3, 3, 3, "f,f"));
        builder.add(settingPContainer, cc.xyw(1, 5, 5, "r,f"));
        builder.addLabel(EcolegoLabels.DESCRIPTION, cc.xy(1, 7, "r,t"));
        builder.add(ComponentFactory.createScrollPane(descriptionEP), cc.xyw(3, 7, 3, "f,f"));

        view = builder.getPanel();
    }

    public JPanel getView() {
        return view;
    }

    private void initMethodComboBoxModel() {
        methodCBModel.removeAllElements();
        GUIUtil.copyInto(methodCBModel, AnalysisMethodInfo.getMethodInfos());
    }

    /**
     * The settings are kept in a field because storeSettings later writes into them rather than
     * into its argument.
     */
    public void readValues(final SensitivityAnalysisSettings settings) {
        this.settings = settings;
        silent = true;
        initMethodComboBoxModel();
        AnalysisMethodInfo info = settings.getMethod();
        methodCB.setSelectedItem(info);
        readSettings(info);
        silent = false;
    }

    /**
     * Builds a fresh page for the method and fills it from the stored settings. Callers dispose
     * any previous page first, because the old page is not removed here.
     */
    private void readSettings(ISettingPage info) {
        settingP = settingPanelBuilder.buildPanel(info);
        settingP.readValues(settings);
        // Identity comparison against the constant: only the custom Sobol page gets listeners on
        // its base sample size and order fields, and its evaluation count is filled right away.
        if (AnalysisMethodInfo.SOBOLCUSTOM == info) {
            SettingTextField field = (SettingTextField) settingP.getComponent(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE);
            field.getDocument().addDocumentListener(new NumberOfModelEvaluationsHandler());
            SettingTextField fieldOrder = (SettingTextField) settingP.getComponent(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER);
            fieldOrder.getDocument().addDocumentListener(new NumberOfModelEvaluationsHandler());
            readNumberOfModelEvalutations();
        }
        
        settingPContainer.add(settingP, BorderLayout.CENTER);
        if (info != null) {
            descriptionEP.setText(info.getDescription());
        }
        // Needed because the container's child changed after the view was laid out.
        view.revalidate();
    }

    public void storeValues(SensitivityAnalysisSettings settings) {
        storeSettings();
    }

    /**
     * Leaves settingP null, so another store needs readValues or a new combo selection first.
     */
    public void storeSettings() {
        settings.setMethod((AnalysisMethodInfo) methodCB.getSelectedItem());
        settingP.storeValues(settings);
        disposeSettingPanel();
    }

    private void disposeSettingPanel() {
        if (settingP != null) {
            settingPContainer.removeAll();
            settingP.removeAll();
            settingP = null;
        }
    }

    public void disconnect() {
        disposeSettingPanel();
        settings = null;
    }

    /**
     * Standalone launcher that installs the application defaults and shows the panel for default
     * settings.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        SensitivityAnalysisMethodPanel panel = new SensitivityAnalysisMethodPanel();
        panel.readValues(new SensitivityAnalysisSettings());
        GUIUtil.showPanel(panel.getView());
    }

    /**
     * Called by the editor when the count of chosen items on the parameter tab changes.
     */
    public void notifySelectedParametersChanged(final Integer newValue) {
        this.numberOfParameters = newValue;

        readNumberOfModelEvalutations();

    }
    /**
     * Fills the evaluation field with Sobol.getSampleSize(baseSampleSize, parameterCount, order).
     * It writes null when the page has no base sample size field, when no parameter count has been
     * reported, or when either field is empty. Pages without an evaluation field are left
     * untouched, and the order field is assumed to exist whenever the base sample size field does.
     */
    private void readNumberOfModelEvalutations() {
        if (settingP != null) {
            Integer val = null;
            SettingTextField tfIter = (SettingTextField) settingP.getComponent(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE);
            SettingTextField numberEvalsField = (SettingTextField) settingP.getComponent(AnalysisMethodParameterInfo.NUMBER_OF_MODEL_EVALUATIONS);
            if (tfIter != null) {
                Number nIter = tfIter.getValue();
                SettingTextField tfOrder = (SettingTextField) settingP.getComponent(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER);
                Number order = tfOrder.getValue();
                Integer nPars;
                if (numberOfParameters != null) {
                    nPars = numberOfParameters;
                } else {
                    nPars = 0;
                }
                if (numberOfParameters != null && nIter != null && order != null) {
                    val = Sobol.getSampleSize(nIter.intValue(), nPars, order.intValue());
                }
            }
            if (numberEvalsField != null) {
                numberEvalsField.setValue(val);
            }

        }
    }

    private class NumberOfModelEvaluationsHandler extends DocumentAdapter {

        @Override
        public void handleChange(DocumentEvent e) {
            readNumberOfModelEvalutations();

        }
    }
}

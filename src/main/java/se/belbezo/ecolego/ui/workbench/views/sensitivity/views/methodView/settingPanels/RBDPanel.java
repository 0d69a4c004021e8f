/*
 * Edits the RBD method's base sample size and its MI value, which is chosen from a fixed list of 1
 * to 12, plus the shared seed component. createView builds the widgets, writeImpl fills them from
 * the settings, and readImpl copies one widget back per key.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class RBDPanel extends AbstractSASettingsPanel
{

    private BoundedIntegerTextField tfSampleSize;
    private JComboBox cbFourier;

    public RBDPanel()
    {
        super(5, 2, AnalysisMethodInfo.RBD);
    }

    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        // Only the sample-size and MI keys are handled, and other keys leave the settings
        // unchanged.
        if (key == AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE)
        {
            Integer iter = tfSampleSize.getValue();
            sett.setBaseSampleSize(iter);
        }
        else if (key == AnalysisMethodParameterInfo.RBD_METHOD_MI)
        {
            sett.putSetting(key, cbFourier.getSelectedItem());
        }
    }

    @Override
    public void writeImpl()
    {
        tfSampleSize.setText(getSettings().getBaseSampleSize() + "");
        // The combo box model is rebuilt from the fixed list on every load, before the stored MI
        // integer is selected.
        cbFourier.setModel(new DefaultComboBoxModel<Integer>(forierValues()));
        cbFourier.setSelectedItem(getSettings()
                .getInteger(AnalysisMethodParameterInfo.RBD_METHOD_MI.getKey()));
    }

    @Override
    protected void createView() throws Exception
    {
        tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
        add(tfSampleSize, AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE);

        cbFourier = ComponentFactory.createComboBox(forierValues());
        add(cbFourier, AnalysisMethodParameterInfo.RBD_METHOD_MI);

        addSeedComponent();
    }

    /**
     * Returns a new array on each call, so each model gets its own copy of the values 1 to 12.
     */
    private Integer[] forierValues()
    {
        return new Integer[]
        { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    }

}

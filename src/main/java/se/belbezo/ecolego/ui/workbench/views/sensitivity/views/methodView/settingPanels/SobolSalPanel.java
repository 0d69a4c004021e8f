/*
 * Edits the settings for AnalysisMethodInfo.SOBOLSAL02: sampling type and base sample size, plus
 * the shared model-evaluation and seed components. createView registers the widgets, writeImpl
 * loads both values from the settings, and readImpl stores one widget back per key.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.math.common.ESamplingType;

public class SobolSalPanel extends AbstractSASettingsPanel
{
    private JComboBox cbMethod;
    private BoundedIntegerTextField tfSampleSize;

    public SobolSalPanel()
    {
        super(9, 2, AnalysisMethodInfo.SOBOLSAL02);
    }

    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        // The sample size uses the dedicated setter, while the sampling type is stored in the
        // generic map under the enum key. Other keys are ignored.
        if (key == AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE)
        {
            Integer iter = tfSampleSize.getValue();
            sett.setBaseSampleSize(iter);
        }
        else if (key == AnalysisMethodParameterInfo.SAMPLING_TYPE)
        {
            sett.putSetting(key, cbMethod.getSelectedItem());
        }
    }

    @Override
    public void writeImpl()
    {
        tfSampleSize.setText(getSettings().getBaseSampleSize() + "");
        cbMethod.setSelectedItem(getSettings().getSamplingMethod());
    }

    @Override
    protected void createView() throws Exception
    {
        // The combo box offers every ESamplingType constant, and writeImpl selects the stored one.
        cbMethod = ComponentFactory.createComboBox(ESamplingType.values());
        add(cbMethod, AnalysisMethodParameterInfo.SAMPLING_TYPE);

        tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
        add(tfSampleSize, AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE);
        addModelEvaluationComponent();
        addSeedComponent();

    }

}

/*
 * Edits the Jansen method's settings: a base sample size field and a sampling-type combo box, plus
 * the shared model-evaluation and seed components from the base class. createView builds each
 * widget and registers it under its parameter key. writeImpl pushes the current settings into the
 * widgets, and readImpl copies one widget back into the settings for the key it is given.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.math.common.ESamplingType;

public class JansenPanel extends AbstractSASettingsPanel
{

    private BoundedIntegerTextField tfSampleSize;
    private JComboBox cbMethod;

    public JansenPanel()
    {
        super(4, 2, AnalysisMethodInfo.JANSEN);
    }

    /**
     * Only the two keys registered in createView are handled, and any other key leaves the
     * settings unchanged. The sample size goes through the dedicated setter rather than the
     * generic settings map.
     */
    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        if (key == AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE)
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
        tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
        add(tfSampleSize, AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE);

        cbMethod = ComponentFactory.createComboBox(ESamplingType.values());
        add(cbMethod, AnalysisMethodParameterInfo.SAMPLING_TYPE);

        addModelEvaluationComponent();
        addSeedComponent();

    }

}

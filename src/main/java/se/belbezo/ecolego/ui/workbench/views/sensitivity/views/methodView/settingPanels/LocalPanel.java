/*
 * Edits the local method's single percentage setting, plus the shared model-evaluation component.
 * createView registers the field, writeImpl shows the stored percentage as text, and readImpl
 * stores the field's value back under the same key.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;

public class LocalPanel extends AbstractSASettingsPanel
{

    private BoundedDoubleTextField tfPerc;

    public LocalPanel()
    {
        super(2, 2, AnalysisMethodInfo.LOCAL);
    }

    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        // Only the percentage key is handled, and any other key leaves the settings unchanged.
        if (key == AnalysisMethodParameterInfo.LOCAL_METHOD_PERCENTAGE)
        {
            Double perc = tfPerc.getValue();
            sett.putSetting(key, perc);
        }

    }

    @Override
    public void writeImpl()
    {
        tfPerc.setText(getSettings().getDouble(AnalysisMethodParameterInfo.LOCAL_METHOD_PERCENTAGE.getKey())
                + "");
    }

    @Override
    protected void createView() throws Exception
    {
        // The field is created with 0 and 100 as its limits, matching a percentage.
        tfPerc = new BoundedDoubleTextField(0d, 100d);
        add(tfPerc, AnalysisMethodParameterInfo.LOCAL_METHOD_PERCENTAGE);
        addModelEvaluationComponent();
    }

}

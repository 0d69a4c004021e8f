/*
 * Edits the Morris settings stored under the R, P and quantiles keys, plus the shared
 * model-evaluation and seed components. createView registers each widget under its parameter key,
 * and readImpl copies one widget back into the settings per key. writeImpl loads all three values
 * and then checks every selected parameter for a minimum and a maximum. Because writeImpl can
 * change the quantiles setting itself, loading the panel can also write to the settings.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import java.util.Set;

import javax.swing.JCheckBox;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class MorrisPanel extends AbstractSASettingsPanel
{

    private BoundedIntegerTextField tfSampleSize;
    private JCheckBox cbQuantiles;
    private BoundedIntegerTextField tfLevels;

    public MorrisPanel()
    {
        super( AnalysisMethodInfo.MORRIS);
    }

    /**
     * Each key maps to one widget, and keys not listed here are ignored.
     */
    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        if (key == AnalysisMethodParameterInfo.MORRIS_METHOD_R)
        {
            Integer iter = tfSampleSize.getValue();
            sett.putSetting(key, iter);
        }
        else if( key == AnalysisMethodParameterInfo.MORRIS_METHOD_P ){
            sett.putSetting(key, tfLevels.getValue());
        }
        else if (key == AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES)
        {
            sett.putSetting(key, cbQuantiles.isSelected());
        }

    }

    @Override
    public void writeImpl()
    {
        tfSampleSize.setText(getSettings().getInteger(AnalysisMethodParameterInfo.MORRIS_METHOD_R.getKey())
                + "");

        cbQuantiles.setSelected(getSettings().getBoolean(
                AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES.getKey()));

        tfLevels.setText(getSettings().getInteger( AnalysisMethodParameterInfo.MORRIS_METHOD_P.getKey()) + "" );

        // Each selected parameter is resolved to its inventory, and its indices are mapped through
        // a scenario wrapper over the data model's parent before its min and max are read. The
        // loop stops at the first parameter that lacks either bound. With no selected parameters
        // the flag stays true.
        Set<InventoryReference> pars = getSettings().getSelectedParameters();
        boolean hasMinMax = true;
        for (InventoryReference r : pars)
        {
            EcolegoParameter p = (EcolegoParameter) r.getInventory();
            ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(getSettings().getDataModel()
                    .getParent());
            wrapper.setObject(p);

            Double min = PropertyHelper.getMinValue(p, wrapper.wrap(r.getIndices()));
            Double max = PropertyHelper.getMaxValue(p, wrapper.wrap(r.getIndices()));
            if (min == null || max == null)
            {
                hasMinMax = false;
                break;
            }
        }
        // If any parameter has no min or max, the checkbox is disabled. Quantiles are then forced
        // on in both the widget and the settings, so the user cannot switch them off.
        cbQuantiles.setEnabled(hasMinMax);
        if (!hasMinMax)
        {
            cbQuantiles.setSelected(true);
            getSettings().putSetting(AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES.getKey(), true);
        }

    }

    @Override
    protected void createView() throws Exception
    {
        tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
        add(tfSampleSize, AnalysisMethodParameterInfo.MORRIS_METHOD_R);

        cbQuantiles = ComponentFactory.createCheckBox();
        add(cbQuantiles, AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES);

        tfLevels = new BoundedIntegerTextField();
        add(tfLevels,  AnalysisMethodParameterInfo.MORRIS_METHOD_P);

        addModelEvaluationComponent();
        addSeedComponent();
    }

}

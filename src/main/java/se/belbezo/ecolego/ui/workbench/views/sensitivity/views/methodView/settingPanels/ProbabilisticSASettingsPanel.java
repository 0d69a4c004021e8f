/*
 * Edits the random method's settings: base sample size, sampling type and an order checkbox, plus
 * the shared seed component. createView registers the widgets under their parameter keys.
 * writeImpl loads them from the settings, and readImpl stores one widget back per key.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.math.common.ESamplingType;

public class ProbabilisticSASettingsPanel extends AbstractSASettingsPanel
{

    private JComboBox cbLHS;
    private BoundedIntegerTextField tfIter;
    private JCheckBox cbSecondOrder;

    public ProbabilisticSASettingsPanel()
    {
        super(9, 2, AnalysisMethodInfo.RANDOM);
    }

    @Override
    protected void createView() throws Exception
    {

        tfIter = new BoundedIntegerTextField();
        add(tfIter, AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE);

        // The combo box lists every ESamplingType constant.
        cbLHS = ComponentFactory.createComboBox(new DefaultComboBoxModel(ESamplingType.values()));
        add(cbLHS, AnalysisMethodParameterInfo.SAMPLING_TYPE);

        cbSecondOrder = ComponentFactory.createCheckBox("");

        add(cbSecondOrder, AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER);

        addSeedComponent();

    }

    @Override
    public void writeImpl()
    {
        tfIter.setText(getSettings().getBaseSampleSize() + "");
        cbLHS.setSelectedItem(getSettings().getSamplingMethod());
        // The checkbox is ticked only when the stored order equals 2. Any other order, including
        // 1, shows it unticked.
        cbSecondOrder.setSelected(getSettings().getOrder() == 2);
    }

    @Override
    public void readImpl(AnalysisMethodParameterInfo info)
    {
        SensitivityAnalysisSettings sett = getSettings();
        // The sample size goes through the dedicated setter. The other two keys are stored in the
        // generic map under their string key.
        if (info == AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE)
        {
            Integer iter = tfIter.getValue();
            sett.setBaseSampleSize(iter);
        }
        else if (info == AnalysisMethodParameterInfo.SAMPLING_TYPE)
        {
            sett.putSetting(info.getKey(), cbLHS.getSelectedItem());
        }
        else if (info == AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER)
        {
            // The checkbox state is turned back into an order: ticked stores 2 and unticked stores
            // 1.
            sett.putSetting(info.getKey(), cbSecondOrder.isSelected() ? 2 : 1);
        }

    }
}

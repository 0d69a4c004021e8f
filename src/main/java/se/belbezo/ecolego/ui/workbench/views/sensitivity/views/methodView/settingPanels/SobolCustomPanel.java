/*
 * Edits the custom Sobol method: sampling type, base sample size, analysis order and use of
 * parameter groups, plus the shared model-evaluation and seed components. The order choices depend
 * on how many parameters are selected. For that reason writeImpl rebuilds the order list from the
 * settings on each load before selecting the stored order. readImpl copies one widget back per key
 * and then refreshes the stored model-evaluation count.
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

public class SobolCustomPanel extends AbstractSASettingsPanel
{
    private JComboBox cbMethod;
    private BoundedIntegerTextField tfSampleSize;
    private JComboBox cbOrder;
    private JCheckBox cbUseGroups;

    public SobolCustomPanel()
    {
        super(6, 2, AnalysisMethodInfo.SOBOLCUSTOM);
    }

    @Override
    public void readImpl(AnalysisMethodParameterInfo key)
    {
        SensitivityAnalysisSettings sett = getSettings();
        if (key == AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE)
        {
            Integer iter = tfSampleSize.getValue();
            sett.setBaseSampleSize(iter);
        }
        else if (key == AnalysisMethodParameterInfo.SAMPLING_TYPE)
        {
            sett.putSetting(key, cbMethod.getSelectedItem());
        }
        else if (key == AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER)
        {
            sett.putSetting(key, cbOrder.getSelectedItem());
        }
        else if( key == AnalysisMethodParameterInfo.SOBOL_USE_GROUPS ){
            // Groups are stored through a setter that takes the method, not through the generic
            // map.
            sett.setCalculateGroups(AnalysisMethodInfo.SOBOLCUSTOM, cbUseGroups.isSelected() );
        }
        // This runs for every key, matched or not, so the stored evaluation count is refreshed
        // from getNumberOfSimulations after any read.
        sett.putSetting(AnalysisMethodParameterInfo.NUMBER_OF_MODEL_EVALUATIONS, sett.getNumberOfSimulations());
    }

    @Override
    public void writeImpl()
    {

        tfSampleSize.setText(getSettings().getBaseSampleSize() + "");
        cbMethod.setSelectedItem(getSettings().getSamplingMethod());
        Integer[] orders = numberOfOrders();
        // With fewer than two parameters the list is empty and the combo box is disabled.
        cbOrder.setEnabled(orders.length != 0);
        cbOrder.setModel(new DefaultComboBoxModel<Integer>(orders));
        cbOrder.setSelectedItem(getSettings().getOrder());
        cbUseGroups.setSelected( getSettings().getBoolean( AnalysisMethodParameterInfo.SOBOL_USE_GROUPS.getKey() ));
    }

    @Override
    protected void createView() throws Exception
    {
        cbMethod = ComponentFactory.createComboBox(ESamplingType.values());
        add(cbMethod, AnalysisMethodParameterInfo.SAMPLING_TYPE);

        tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
        add(tfSampleSize, AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE);
        addModelEvaluationComponent();

        // The combo box starts empty, and writeImpl fills in the real choices.
        cbOrder = ComponentFactory.createComboBox(new Object[0]);
        add(cbOrder, AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER);

        cbUseGroups = ComponentFactory.createCheckBox();
        add( cbUseGroups, AnalysisMethodParameterInfo.SOBOL_USE_GROUPS );

        addSeedComponent();

    }

    /**
     * Lists the selectable orders from 1 up to the parameter count. For example, 4 selected
     * parameters give {1, 2, 3, 4}, while 0 or 1 give an empty array.
     */
    private Integer[] numberOfOrders()
    {
        // get number of parameters
        int nPar = getSettings().getNumberOfParameters();
        if (nPar < 2)
        {
            return new Integer[0];
        }
        int n = Math.max(2, nPar);
        Integer[] v = new Integer[n];
        for (int k = 0; k < n; k++)
        {
            v[k] = k + 1;
        }

        return v;
    }

}

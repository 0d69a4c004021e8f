/*
 * Decides, row by row in a parameter list, whether the referenced parameter has every value the
 * chosen sensitivity analysis method needs. init reads the settings into an
 * AnalysisRequirementSelector and, when the settings resolve to a scenario, into a
 * ScenarioIndexWrapper. include maps the row's indices through that wrapper, then checks the
 * required value, PDF, or min and max. A parameter whose result link resolves to a probabilistic
 * output is kept even if those checks fail.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.sensitivityanalysis;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.domain.validation.AnalysisRequirementSelector;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * A row filter that removes inventories ({@link InventoryReference}) 
 * lacking the values required by the selected analysis method,
 * unless they are linked to a probabilistic result.
 */
public class SensitivityAnalysisEntriesFilter extends RowFilters.GeneralFilter {
    private AnalysisRequirementSelector selector;
    private ScenarioIndexWrapper wrapper;

    public SensitivityAnalysisEntriesFilter() {
        super(new int[0]);
    }
    
    /**
     * Must run before include can accept anything, because include rejects every row while
     * selector is null. Each call builds a new selector, so a changed method takes effect.
     */
    public void init(SensitivityAnalysisSettings source) {
        selector = new AnalysisRequirementSelector();
        selector.setSensitivityAnalysis(source);
        setScenario(DomainUtil.getScenarioForSettings(source));
    }

    @Override
    protected boolean include(Entry<? extends Object, ? extends Object> entry, int index) {
        InventoryReference value = (InventoryReference) entry.getValue(index);
        if (selector != null && value!=null) {
            EcolegoParameter p = (EcolegoParameter) value.getInventory();
            Object[] indices = value.getIndices();
            // With a scenario, the reference's indices are translated for that scenario before any
            // lookup; without one they are used as given.
            if (wrapper!=null) {
                wrapper.setObject(p);
                indices = wrapper.wrap(indices);
            }
            // Starts true and is ANDed with each required check, so a method that requires nothing
            // keeps every non-null row. Example: if min and max are required and only the min is
            // set, ok becomes false.
            boolean ok = true;
            if (selector.isValue()) {
                ok &= PropertyHelper.getValue((EcolegoParameter) value.getInventory(), indices)!=null;
            }
            if (selector.isPdf()) {
                ok &= PropertyHelper.getPDF((EcolegoParameter) value.getInventory(), indices)!=null;
            }
            if (selector.isMinMax()) {
                ok &= PropertyHelper.getMinValue((EcolegoParameter) value.getInventory(), indices)!=null;
                ok &= PropertyHelper.getMaxValue((EcolegoParameter) value.getInventory(), indices)!=null;
            }
            ResultLink link = PropertyHelper.getLink(p, indices);
            if (link != null) {
                OutputReference ref = link.getOutputReference();
                ResultModel resultModel = Util.getProject().getSimulationModel().getResultModel();
                OutputReference resolvedRef = resultModel.resolve(ref, indices);
                boolean isProbLink = resultModel.isProbabilistic(resolvedRef);
                // ORed in, so a probabilistic link overrides failed checks: the row with a missing
                // max is still kept when its link resolves to a probabilistic output.
                ok |= isProbLink;
            }
            return ok;
        }
        return false;
    }

    private void setScenario(Scenario scenarioForSettings) {
        if (scenarioForSettings!=null) {
            wrapper = new ScenarioIndexWrapper(scenarioForSettings, DataModel.getDataModel(scenarioForSettings));
        } else {
            wrapper=null;
        }
    }

}

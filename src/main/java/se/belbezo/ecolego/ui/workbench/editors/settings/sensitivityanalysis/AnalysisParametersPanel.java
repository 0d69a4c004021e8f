/*
 * Restricts the parameter chooser's list of available items to entries that pass both the search
 * filter and a SensitivityAnalysisEntriesFilter built from the current settings. readValues
 * registers one cached FilterHandler on the settings' method property, so changing the analysis
 * method rebuilds the filters. disconnect removes that same handler and drops the filter.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.sensitivityanalysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.ui.workbench.editors.settings.AbstractSelectedAnalysisParametersPanel;

/**
 * A panel for choosing parameters and PDFs used in sensitivity analysis.
 */
public class AnalysisParametersPanel extends AbstractSelectedAnalysisParametersPanel<SensitivityAnalysisSettings> {
    private SensitivityAnalysisEntriesFilter validEntriesFilter;
    /**
     * Created once by createFilterHandler, so add and remove get the same instance;
     * removePropertyChangeListener would not find a different object.
     */
    private PropertyChangeListener filterHandler;

    public class FilterHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            SensitivityAnalysisSettings source = (SensitivityAnalysisSettings) evt.getSource();
            initFilters();
            validEntriesFilter.init(getSettings());
        }
    }
    @Override
    public void disconnect() {
        if (getSettings() != null) {
            getSettings().removePropertyChangeListener("method", createFilterHandler());
            validEntriesFilter=null;
        }
        super.disconnect();
    }

    @Override
    public void readValues(SensitivityAnalysisSettings settings) {
        super.readValues(settings);
        if (settings != null) {
            settings.addPropertyChangeListener("method", createFilterHandler());
        }
    }

    private PropertyChangeListener createFilterHandler() {
        if (filterHandler == null) {
            filterHandler = new FilterHandler();
        }
        return filterHandler;
    }

    @Override
    protected void initFilters() {
        // Created lazily and then reused; disconnect sets it to null, so the next call builds a
        // new one.
        if (validEntriesFilter==null) {
            validEntriesFilter = new SensitivityAnalysisEntriesFilter();
        }
        validEntriesFilter.init(getSettings());
        // The two filters are combined with AND, so an entry shows only if it matches the search
        // text and meets the method's value requirements.
        chooseP.getAvailableList().setRowFilter(RowFilter.andFilter(
                Arrays.asList(
                        createSearchFilter(),
                        validEntriesFilter
                )));        
    }
}

/*
 * Restricts the available-parameters list of the shared settings panel to rows that pass both the
 * search filter and the probabilistic-entry filter.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic;

import java.util.Arrays;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.workbench.editors.settings.AbstractSelectedAnalysisParametersPanel;

public class ProbabilisticParametersPanel extends AbstractSelectedAnalysisParametersPanel<ProbabilisticSettings> {
	
	private ProbabilisticEntriesFilter validEntriesFilter;
	
	protected void initFilters() {
		// The entry filter is created once but gets the current settings' scenario on every call.
		if( validEntriesFilter == null ) {
			validEntriesFilter = new ProbabilisticEntriesFilter();
		}
		validEntriesFilter.setScenario( DomainUtil.getScenarioForSettings( getSettings() ) );
		chooseP.getAvailableList().setRowFilter( 
				RowFilter.andFilter( Arrays.asList( new RowFilters.GeneralFilter[] { createSearchFilter(), validEntriesFilter } ) ) );
	}

	/**
	 * Drops the filter, so the next initFilters call creates a new one.
	 */
	public void disconnect() {
		validEntriesFilter = null;
		super.disconnect();
	}
}

/*
 * Overrides createChart so the inherited correlation time chart action builds its chart through
 * the factory's createCorrelationTimeChart.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.workbench.actions.CreateCorrelationTimeChartAction;

public class CreateResultsCorrelationTimeChartAction extends
		CreateCorrelationTimeChartAction {

	/**
	 * Hands refs to the factory exactly as given.
	 */
	public Chart createChart(PresentationObjectFactory presentationObjectFactory, OutputReference[] refs) {
		return presentationObjectFactory.createCorrelationTimeChart(refs);
	}
	
}

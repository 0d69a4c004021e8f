/*
 * Keeps the charts of a presentation, with a quick-view time chart created first at index 0, and
 * relays every change of the simulation's result model to each chart it holds.
 */
package se.belbezo.ecolego.presentation.model;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class ChartModel extends DataObjectModel<Chart> implements ResultModelListener{

	PresentationModel parent;
	ResultModel resultModel;
	public ChartModel(PresentationModel parent) {		
		super();
		this.parent = parent;
		this.resultModel = parent.getParent().getSimulationModel().getResultModel();
		// Registering here means changeOccured runs for every result model change from
		// construction on.
		resultModel.addResultModelListener(this);
				
		Chart quickView = parent.getFactory().createTimeChart(PresentationObjectFactory.QUICK_VIEW);
		this.add(quickView);		
	}
	
	public boolean contains(Chart value){
		return list.contains(value);
	}
		
	/**
	 * Relies on the constructor having added the quick view first; setQuickView overwrites the
	 * same index 0.
	 */
	public Chart getQuickView() {
		return super.get(0);
	}
	
	public void setQuickView(Chart quickView) {
		super.set(0, quickView);		
	}
	
    public ResultModel getResultModel() {
		return resultModel;
	}

	@Override
	public PresentationModel getParent() {
		return parent;
	}
	
	@Override
	public void changeOccured(ResultModelEvent event) {
		for (Chart aChart : this) {
			aChart.notifyDataChanged(event);
		}
	}
}

/*
 * Holds the presentation's tables and passes every result-model event to each of them. The
 * constructor subscribes to the project's result model and adds a quick-view time table as the
 * first entry.
 */
package se.belbezo.ecolego.presentation.model;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class TablesModel extends DataObjectModel<Table> implements ResultModelListener {

    private final PresentationModel parent;
    private final ResultModel resultModel;

    public TablesModel(PresentationModel presentationModel) {
        parent = presentationModel;
        resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
        resultModel.addResultModelListener(this);
        // add our quick view table
        Table quickView = presentationModel.getFactory().createTimeTable(PresentationObjectFactory.QUICK_VIEW, 0);
        add(quickView);
    }

    public boolean contains(Table table) {
        return list.contains(table);
    }

    public Table getQuickView() {
        // Relies on the constructor adding the quick-view table before any other table.
        return get(0);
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
        // Each table receives every event and decides for itself whether the event concerns it.
        for (Table table : this) {
            table.notifyDataChanged(event);
        }
    }
}

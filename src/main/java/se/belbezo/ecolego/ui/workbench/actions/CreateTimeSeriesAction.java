/*
 * Supplies a time series block for AbstractCreateAction: create asks the given data model's
 * factory for a new time series in the given subsystem and returns it as an IBlock.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateTimeSeriesAction extends AbstractCreateAction<IBlock> {
    public CreateTimeSeriesAction() {
        ActionRepository.decorate(this, "CreateTimeSeriesAction");
    }

    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        return model.getFactory().createTimeSeries(subSystem);
    }
}

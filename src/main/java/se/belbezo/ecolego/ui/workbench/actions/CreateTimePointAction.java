/*
 * Supplies a time point for AbstractCreateAction: create asks the given data model's factory for a
 * new time point in the given subsystem and returns it as is.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateTimePointAction extends AbstractCreateAction<TimePoint> {
    public CreateTimePointAction() {
        ActionRepository.decorate(this, "CreateTimePointAction");
    }

    @Override
    public TimePoint create(DataModel model, ISubSystem subSystem) {
        return model.getFactory().createTimePoint(subSystem);
    }
}

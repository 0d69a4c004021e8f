/*
 * Creates a transport operation through the data model's factory, but only when the given
 * subsystem is a transport subsystem; for any other subsystem create returns null.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateTransportOperationAction extends AbstractCreateAction<TransportOperation>  {


    public CreateTransportOperationAction() {
        ActionRepository.decorate(this, "CreateTransportOperationAction");
    }

    @Override
    public TransportOperation create(DataModel model, ISubSystem subSystem) {
        // A null subsystem also fails the instanceof test, so it yields null too.
        if (subSystem instanceof TransportSubSystem) {
            return model.getFactory().createTransportOperation((TransportSubSystem)subSystem);
        }
        return null;
    }

}

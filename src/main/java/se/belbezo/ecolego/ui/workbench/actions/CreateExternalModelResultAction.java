/*
 * Supplies AbstractCreateAction with an external model result block built by the data model's
 * factory.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateExternalModelResultAction extends AbstractCreateAction<IBlock> {

    public CreateExternalModelResultAction() {
        super();
        ActionRepository.decorate(this, "CreateExternalModelResultAction");
    }

    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        // The sub system must be an ExternalSubSystem; any other kind makes the cast throw
        // ClassCastException.
        return model.getFactory().createExternalModelResult((ExternalSubSystem) subSystem);
    }

}

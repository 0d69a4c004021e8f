/*
 * Supplies AbstractCreateAction with a delay block built by the data model's factory inside the
 * given sub system.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateDelayAction extends AbstractCreateAction<IBlock> {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateDelayAction() {
        ActionRepository.decorate(this, "CreateDelayAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        // The sub system goes straight to the factory; this class neither checks it nor adds the
        // block anywhere.
        return model.getFactory().createDelay(subSystem);
    }
}

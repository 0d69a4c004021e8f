package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * This action adds a {@code Compartment} to the block model.
 */
public class CreateCompartmentAction extends AbstractCreateAction<IBlock> {

    /**
     * Sole constructor. Decorates this action.
     */
    public CreateCompartmentAction() {
        ActionRepository.decorate(this, "CreateCompartmentAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        // The new compartment is created in the given subsystem through the model's own factory.
        return model.getFactory().createCompartment(subSystem);
    }
}

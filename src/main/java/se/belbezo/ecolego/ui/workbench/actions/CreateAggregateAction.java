package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * This action adds an {@code Aggregate} to the block model.
 */
public class CreateAggregateAction extends AbstractCreateAction<Aggregate> {

    /**
     * Sole constructor. Decorates this action.
     */
    public CreateAggregateAction() {
        ActionRepository.decorate(this, "CreateAggregateAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Aggregate create(DataModel model, ISubSystem subSystem) {
        // The new aggregate is created in the given subsystem through the model's own factory.
        return model.getFactory().createAggregate(subSystem);
    }
}

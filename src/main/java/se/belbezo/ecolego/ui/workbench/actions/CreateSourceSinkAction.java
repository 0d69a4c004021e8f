/*
 * Supplies a source block for AbstractCreateAction: create asks the data model's factory for one
 * in the given subsystem. It is decorated under the key CreateSourceAction, not under its own
 * class name.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateSourceSinkAction extends AbstractCreateAction<IBlock> {
    public CreateSourceSinkAction() {
        ActionRepository.decorate(this, "CreateSourceAction");
    }

    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        return model.getFactory().createSource(subSystem);
    }
}

/*
 * Supplies AbstractCreateAction with a general variable, built by the data model's factory in the
 * given sub system; the return type is GeneralVariable rather than IBlock.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateGeneralVariableAction extends AbstractCreateAction<GeneralVariable> {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateGeneralVariableAction() {
        ActionRepository.decorate(this, "CreateGeneralVariableAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GeneralVariable create(DataModel model, ISubSystem subSystem) {
        return model.getFactory().createGeneralVariable(subSystem);
    }
}

/*
 * Workbench action whose create hook builds a subsystem under the given parent through the data
 * model's factory, passing null as the first argument. The constructor decorates the action under
 * its class-name key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateSubSystemAction extends AbstractCreateAction<IBlock>
{
    public CreateSubSystemAction()
    {
        ActionRepository.decorate( this, "CreateSubSystemAction" );
    }

    public IBlock create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createSubSystem( null, parent );
    }

}

/*
 * Workbench action whose create hook builds a group subsystem under the given parent through the
 * data model's factory, passing null as the factory's first argument. The constructor decorates
 * the action under its class-name key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateGroupSubSystemAction extends AbstractCreateAction<IBlock>
{
    public CreateGroupSubSystemAction()
    {
        ActionRepository.decorate( this, "CreateGroupSubSystemAction" );
    }

    public IBlock create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createGroupSubSystem( null, parent );
    }
}

/*
 * Workbench action whose create hook builds a min-max block under the given parent through the
 * data model's factory. The constructor decorates the action under its class-name key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateMinMaxAction extends AbstractCreateAction<IBlock>
{
    public CreateMinMaxAction()
    {
        ActionRepository.decorate( this, "CreateMinMaxAction" );
    }

    public IBlock create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createMinMax( parent );
    }
}

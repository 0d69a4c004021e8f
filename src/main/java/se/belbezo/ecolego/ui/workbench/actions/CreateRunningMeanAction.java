/*
 * Workbench action whose create hook builds a running-mean block under the given parent through
 * the data model's factory. Unlike its siblings it marks the hook with @Override.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateRunningMeanAction extends AbstractCreateAction<IBlock>
{
    public CreateRunningMeanAction()
    {
        ActionRepository.decorate( this, "CreateRunningMeanAction" );
    }

    @Override
    public IBlock create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createRunningMean( parent );
    }
}

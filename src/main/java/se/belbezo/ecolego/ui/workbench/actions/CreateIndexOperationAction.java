/*
 * Workbench action whose create hook builds an index operation through the data model's factory,
 * passing the given parent subsystem on to it. The constructor decorates the action under its
 * class-name key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateIndexOperationAction extends AbstractCreateAction<IndexOperation>
{
    public CreateIndexOperationAction()
    {
        ActionRepository.decorate( this, "CreateIndexOperationAction" );
    }

    public IndexOperation create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createIndexOperation( parent );
    }
}

/*
 * Workbench action whose create hook returns a new index list from the data model's factory. The
 * parent subsystem it receives is ignored, so the list is not tied to any parent here.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateIndexListAction extends AbstractCreateAction<EcolegoIndexList>
{
    public CreateIndexListAction()
    {
        ActionRepository.decorate( this, "CreateIndexListAction" );
    }

    public EcolegoIndexList create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createIndexList();
    }
}

/*
 * Workbench action whose create hook returns a new material from the data model's factory. The
 * parent subsystem argument is ignored, so the material is created without one.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateMaterialAction extends AbstractCreateAction<IMaterial>
{

    public CreateMaterialAction()
    {
        ActionRepository.decorate( this, "CreateMaterialAction" );
    }

    public IMaterial create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createMaterial();
    }
}

/*
 * Workbench action whose create hook builds a parameter under the given parent subsystem through
 * the data model's factory. The constructor decorates the action under its class-name key.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateParameterAction extends AbstractCreateAction<EcolegoParameter>
{
    public CreateParameterAction()
    {
        ActionRepository.decorate( this, "CreateParameterAction" );
    }

    public EcolegoParameter create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createParameter( parent );
    }

}

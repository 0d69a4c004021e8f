/*
 * Workbench action whose create hook returns a new scenario from the data model's factory. The
 * parent subsystem argument is ignored, so the scenario has no parent here.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateScenarioAction extends AbstractCreateAction<Scenario>
{

    public CreateScenarioAction()
    {
        ActionRepository.decorate( this, "CreateScenarioAction" );
    }

    public Scenario create( DataModel dataModel, ISubSystem parent )
    {
        return dataModel.getFactory().createScenario();
    }

}

/*
 * Table action whose createTable hook asks the presentation factory for a statistics table built
 * from the references. CreateTableAction handles the selection, the placement of the table and the
 * Tables view.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateStatisticsTableAction extends CreateTableAction
{
    public CreateStatisticsTableAction()
    {
        ActionRepository.decorate( this, "CreateStatisticsTableAction" );
    }

    public Table createTable( PresentationObjectFactory factory, OutputReference[] references )
    {
        return factory.createStatisticsTable( references );
    }
}

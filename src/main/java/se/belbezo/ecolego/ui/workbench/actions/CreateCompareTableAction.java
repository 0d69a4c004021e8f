/*
 * Supplies CreateTableAction with a compare table that uses at most the first two output
 * references.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateCompareTableAction extends CreateTableAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateCompareTableAction() {
        ActionRepository.decorate(this, "CreateCompareTableAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Table createTable(PresentationObjectFactory factory, OutputReference[] refs) {
        // Examples: three refs fill both slots with refs[0] and refs[1] and drop the third; one
        // ref fills only the first slot; none leaves both null. The first factory argument is null
        // in every branch.
        if (refs.length > 1) {
            return factory.createCompareTable(null, refs[0], refs[1]);
        } else if (refs.length > 0) {
            return factory.createCompareTable(null, refs[0], null);
        } else {
            return factory.createCompareTable(null, null, null);
        }
    }
}

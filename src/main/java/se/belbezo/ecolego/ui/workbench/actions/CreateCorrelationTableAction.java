/*
 * Supplies CreateTableAction with a correlation table built by the presentation factory.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateCorrelationTableAction extends CreateTableAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateCorrelationTableAction() {
        ActionRepository.decorate(this, "CreateCorrelationTableAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Table
            createTable(PresentationObjectFactory factory, OutputReference[] refs) {
        // Every reference is passed on unchanged with no cap on their number, unlike the compare
        // table, which keeps at most two.
        return factory.createCorrelationTable(refs);
    }
}

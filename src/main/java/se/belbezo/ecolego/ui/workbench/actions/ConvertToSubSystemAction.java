/*
 * Variant of the convert action whose target block is a plain sub system, built by the factory's
 * createSubSystem and handed back to the base class.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.model.DataObjectFactory;

public class ConvertToSubSystemAction extends AbstractConvertSubSystemAction {

    public ConvertToSubSystemAction() {
        super("ConvertToSubSystemAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubSystemBlock createSubSystem(DataObjectFactory factory) {
        return factory.createSubSystem();
    }
}

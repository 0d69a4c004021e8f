/*
 * Lets the convert action produce a group sub system by handing the base class the block that the
 * factory's createGroupSubSystem builds.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.model.DataObjectFactory;

public class ConvertToGroupAction extends AbstractConvertSubSystemAction {

    public ConvertToGroupAction() {
        super("ConvertToGroupAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubSystemBlock createSubSystem(DataObjectFactory factory) {
        return factory.createGroupSubSystem();
    }
}

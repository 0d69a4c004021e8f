package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * This action opens a dialog where the name, source and target of a
 * connection are selected. After confirming the dialog a new
 * connection is created.
 */
public class CreateConnectionAction extends AbstractCreateAction<IBlock> {
    /**
     * Package-private and kept between calls, so the dialog keeps its field contents from the last
     * use.
     */
    CreateConnectionDialog dialog;
    /**
     * Connection type preselected in the dialog each time it opens.
     */
    private final String type;

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     *
     * @param key key for the decoration
     * @param type <code>String</code> representing type of connection
     */
    public CreateConnectionAction(String key, String type) {
        super();
        ActionRepository.decorate(this, key);
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBlock create(DataModel model, ISubSystem subSystem) {
        // The dialog is created on first use only and reused afterwards.
        if (dialog == null) {
            dialog = new CreateConnectionDialog(Workbench.getFrame());
        }

        // The dialog is modal, so this call returns only after the user confirms or cancels. No
        // start source or target is given, so the name is never prefilled from here.
        dialog.showDialog(model, null, null, type);
        if (dialog.isOk()) {
            String name = dialog.getName();
            // This local shadows the field. The type read back from the dialog, not the
            // preselected one, picks the factory method.
            String type = dialog.getConnectionType();
            IComponent source = dialog.getSource();
            IComponent target = dialog.getTarget();

            if (CreateConnectionDialog.TYPE_INFLUENCE.equals(type)) {
                return model.getFactory().createInfluence(name, source, target);
            } else if (CreateConnectionDialog.TYPE_TRANSFER.equals(type)) {
                return model.getFactory().createTransfer(name, source, target);
            }
        }
        // Null when the user cancels or when the type matches neither constant.
        return null;
    }
}

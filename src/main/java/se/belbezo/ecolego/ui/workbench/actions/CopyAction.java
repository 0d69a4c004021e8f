/*
 * Copies the workbench selection to the system clipboard. When fired, it takes the selected
 * project and data objects from the selection manager and has the transfer manager wrap them in a
 * Transferable. That Transferable goes onto the clipboard as a copy operation.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * This action inserts a {@code Transferable} instance into the
 * system clipboard.
 */
public class CopyAction extends AbstractAction {

    public CopyAction() {
        ActionRepository.decorate(this, "CopyAction");
        // Starts disabled, so it does nothing until it is enabled elsewhere.
        setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        List<IDataObject> objects = EcolegoWorkbench.getSelectionManager().getSelectedDataObjects();
        Transferable trans = TransferManager.getInstance().createTransferable(project, objects);
        // A null Transferable leaves the clipboard untouched.
        if (trans != null) {
            TransferManager.getInstance().putInClipboard(trans, DnDConstants.ACTION_COPY);
        }
    }
}

/*
 * Dissolves each selected subsystem into its parent. For every subsystem in the selection it
 * removes the subsystem's model input and output blocks and moves the objects held by its node in
 * the matrix tree onto that node's matrix cell. It then moves every object the finder lists under
 * the subsystem into the parent and removes the subsystem block itself. Validation is switched off
 * for the whole batch and restored to its previous setting afterwards, even when a step throws.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixCellInfo;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class DestroySubSystemAction extends AbstractAction {

    public DestroySubSystemAction() {

        ActionRepository.decorate(this, "DestroySubSystemAction");

    }


    @Override
    public void actionPerformed(ActionEvent e) {

        List<ISubSystem> subs = new ArrayList<>();

        // Objects that are not subsystems are ignored; if the selection holds none, the action
        // does nothing.
        for (IDataObject d : Util.getObjects()) {
            if (d instanceof ISubSystem) {
                subs.add((ISubSystem) d);
            }
        }

        if (subs.size() > 0) {

            // The project, data model, finder and tree model come from the first subsystem and
            // serve every subsystem in the list.
            EcolegoProject project = EcolegoProject.getProject(subs.get(0));
            DataModel model = project.getDataModel();
            DataObjectFinder finder = model.getFinder();
            MatrixTreeConnectionModel treeModel = project.getPresentationModel().getTreeConnectionModel();

            boolean wasEnabled = model.isValidationEnabled();
            // With validation off, the model is not validated in the intermediate states between
            // removals and moves; the finally block puts back the saved flag rather than forcing
            // it on.
            model.setValidationEnabled(false);
            try {
                // For all the selected subsystems
                for (ISubSystem sub : subs) {

                    // The parent is read first because it is the destination for the subsystem's
                    // remaining objects.
                    ISubSystem parent = sub.getSubSystem();

                    // Remove input/ouput
                    ModelInput modelInput = finder.getModelInput(sub);
                    if (modelInput != null) {
                        model.getBlockModel().remove(modelInput);
                    }
                    ModelOutput modelOutput = finder.getModelOutput(sub);
                    if (modelOutput != null) {
                        model.getBlockModel().remove(modelOutput);
                    }

                    // Collect all the matrix objects
                    List<IDataObject> matrixObjects = new ArrayList<>();
                    // Only direct children of the subsystem's node are taken, and children with no
                    // user object are skipped.
                    DefaultMutableTreeNode subNode = treeModel.getTreeNodeFactory().getNodeForValue(sub);
                    if (subNode != null) {
                        for (int i = 0; i < subNode.getChildCount(); i++) {
                            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) subNode.getChildAt(i);
                            if (childNode.getUserObject() != null) {
                                matrixObjects.add((IDataObject) childNode.getUserObject());
                            }
                        }
                    }


                    // Move matrix objects
                    if (matrixObjects.size() > 0) {
                        // subNode is non-null here, since matrixObjects can only be filled when
                        // the node was found.
                        MatrixCellInfo targetInfo = new MatrixCellInfo(treeModel, subNode);
                        Transferable transferable = TransferManager.getInstance().createTransferable(project, matrixObjects);
                        TransferManager.getInstance().transfer(project, targetInfo, transferable, DnDConstants.ACTION_MOVE);
                    }

                    // Move all objects into parent
                    List<IDataObject> toMove = new ArrayList<>(finder.getBySubSystem(sub));
                    if (toMove.size() > 0) {
                        Transferable transferable = TransferManager.getInstance().createTransferable(project, toMove);
                        TransferManager.getInstance().transfer(project, parent, transferable, DnDConstants.ACTION_MOVE);
                    }

                    // Finally remove the subsystem
                    model.getBlockModel().remove(sub);



                }
            } finally {
                model.setValidationEnabled(wasEnabled);
            }


        }

    }

}

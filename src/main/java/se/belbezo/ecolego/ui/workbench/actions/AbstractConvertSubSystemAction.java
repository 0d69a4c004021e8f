package se.belbezo.ecolego.ui.workbench.actions;

import com.mxgraph.model.mxCell;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Replaces the first selected sub system with a block created by the subclass. Children, tree node
 * and graph cell are moved from the old block to the new one.
 */
public abstract class AbstractConvertSubSystemAction extends AbstractAction
{

  public AbstractConvertSubSystemAction(String key)
  {
    ActionRepository.decorate(this, key);
  }

  public void actionPerformed(ActionEvent e)
  {

    List<IDataObject> d = Util.getObjects();

    // only act when the first selected object is a sub system

    if (!CollectionUtil.isEmpty(d) && d.get(0) instanceof ISubSystem)
    {

      SubSystemBlock oldSub = (SubSystemBlock) d.get(0);
      SubSystemBlock newSub = null;

      EcolegoProject project = EcolegoProject.getProject(oldSub);
      DataModel dataModel = project.getDataModel();
      // Children are copied into a new list, so the loops below work on a fixed snapshot while
      // children are reassigned.
      List<IDataObject> children = new ArrayList<IDataObject>(dataModel.getFinder().getBySubSystem(
          oldSub));

      // Current states are saved so the finally block restores them instead of forcing them on.
      boolean wasTrackingChanges = project.isTrackingChanges();
      boolean wasValidating = dataModel.isValidationEnabled();

      MatrixTreeConnectionModel treeModel = project.getPresentationModel()
          .getTreeConnectionModel();
      MatrixTreeConnectionModel.CreationMode oldCreationMode = treeModel.getCreationMode();

      EcolegoGraph graph = project.getPresentationModel().getGraphModel();
      boolean wasGraphSilent = graph.isSilent();

      // turn off error checking and graph changes
      // values will be restored at the end
      dataModel.setValidationEnabled(false);
      project.setTrackChanges(false);
      graph.setSilent(true);

      // set no connections to be created when creating sub system
      treeModel.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);

      try
      {

        newSub = createSubSystem(dataModel.getFactory());
        newSub.update(oldSub);
        // Assigned after update, so the new block ends up with its own GUID whatever update
        // copied.
        newSub.setGUID(GUID.create());
        // rename the old so it gets a new name
        // this is to keep the block names unique
        oldSub.setName("Dummydommidooo");

        // add new sub system to model
        dataModel.getBlockModel().add(newSub);

        // All children are renamed before any is moved, while they still belong to the old block.
        for (IDataObject child : children)
        {
          TransferManager.renameForSubSystem(newSub, child);
        }

        // now set sub system for all children
        for (IDataObject child : children)
        {
          child.setSubSystem(newSub);
        }

        // The existing tree node is reused. Both the factory mapping and the node now point at the
        // new block.
        DefaultMutableTreeNode oldNode = treeModel.getTreeNodeFactory()
            .getNodeForValue(oldSub);
        treeModel.getTreeNodeFactory().setUserObject(oldNode, newSub);
        oldNode.setUserObject(newSub);

        // move the cell of the old sub system over to the new one
        mxCell oldCell = graph.getCell(oldSub);
        // The old cell is reused: it is removed under the old block, given the new GUID as id,
        // then registered for the new block.
        graph.notifyRemoved(oldSub);

        oldCell.setId(newSub.getGUID().toString());
        graph.notifyAdded(newSub, oldCell);
      }
      catch (Exception ex)
      {
        // Failures are only printed. The finally block still restores state, and the old block is
        // kept.
        ex.printStackTrace();
        return;
      }
      finally
      {
        // restore
        treeModel.setCreationMode(oldCreationMode);
        graph.setSilent(wasGraphSilent);
        dataModel.setValidationEnabled(wasValidating);
        project.setTrackChanges(wasTrackingChanges);

      }

      try
      {
        // remove the old sub system from the model
        dataModel.getBlockModel().remove(oldSub);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

    }
  }

  protected abstract SubSystemBlock createSubSystem(DataObjectFactory factory);

}

/*
 * Keeps a view's cut, copy and paste actions enabled only when the current selection and clipboard
 * allow them. It registers with the selection manager and the transfer manager on construction and
 * recomputes all three flags on any property change from either. dispose unregisters it and drops
 * the view.
 */
package se.belbezo.ecolego.ui.workbench;

import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.domain.common.IDataObject;

public class TransferActionHandler implements PropertyChangeListener
{

  private AbstractView view;

  public TransferActionHandler(AbstractView view)
  {
    this.view = view;
    EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(this);
    TransferManager.getInstance().addPropertyChangeListener(this);
  }

  public void dispose()
  {
    EcolegoWorkbench.getSelectionManager().removePropertyChangeListener(this);
    TransferManager.getInstance().removePropertyChangeListener(this);
    view = null;
  }

  public void validateActions()
  {

    EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();

    // All three flags stay false when no project is selected.
    boolean cut = false;
    boolean copy = false;
    boolean paste = false;

    if (project != null)
    {
      Transferable t = TransferManager.getInstance().getClipboardTransferable();

      if (t != null)
      {
        Object targetObject = null;
        if (view != null)
        {
          targetObject = view.getTransferTarget();
        }

        // if no target was found try to use the selected sub system
        if (targetObject == null)
        {
          targetObject = EcolegoWorkbench.getSelectionManager().getSubSystem();
        }

        int action = TransferManager.getInstance().getClipboardAction();

        paste = TransferManager.getInstance().isValidTransfer(project, targetObject, t, action);

      }

      List<IDataObject> objects = EcolegoWorkbench.getSelectionManager().getSelectedDataObjects();
      if (objects != null)
      {

        // Copy needs only a valid selection, while cut also needs every selected object to be
        // editable. With three valid objects of which one is not editable, copy is true and cut is
        // false. An empty list runs no loop, so cut then equals copy.
        cut = copy = TransferManager.getInstance().isValidSelection(project, objects);

        for (int i = 0; i < objects.size(); i++)
          cut &= objects.get(i).isEditable();

      }

    }

    view.getActionMap().get("cut").setEnabled(cut);
    view.getActionMap().get("copy").setEnabled(copy);
    view.getActionMap().get("paste").setEnabled(paste);

  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    validateActions();
  }
}

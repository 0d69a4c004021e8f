/*
 * Swing action that swaps the first selected subsystem for a library version. It reads the
 * workbench selection and passes only an `ISubSystem` on to
 * `GetFromLibraryDialog.replaceWithLibrary`, which does the replacing.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Action for the 'Replace with library' item in context menus.
 */
public class ReplaceWithLibraryAction extends AbstractAction {

  /**
   * Constructor for ReplaceWithLibraryAction.
   */
  public ReplaceWithLibraryAction() {
    // No name is passed to the superclass, so the constructor leaves all setup of this action to
    // `ActionRepository.decorate` under this key.
    ActionRepository.decorate(this, "ReplaceWithLibraryAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // The cast assumes the workbench selection manager is an `EcolegoSelectionManager`; any other
    // type fails here with a `ClassCastException`.
    List<IDataObject> selected = ((EcolegoSelectionManager) Workbench.getSelectionManager())
      .getSelectedDataObjects();
    if (!CollectionUtil.isEmpty(selected)) {
      // Only the first selected object is checked. If it is not a subsystem, the action does
      // nothing, even when later selections are subsystems.
      if (selected.get(0) instanceof ISubSystem) {
        ISubSystem toReplace = (ISubSystem) selected.get(0);
        GetFromLibraryDialog.replaceWithLibrary(toReplace);
      }
    }
  }
}

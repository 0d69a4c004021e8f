/*
 * Swing action that runs the script file behind a `ScriptInfo` the user has selected in the
 * workbench. It uses the shared `ScriptEnvironment` and reports any failure in a dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Action to run a project script.
 */
public class RunProjectScriptAction extends AbstractAction {

  /**
   * Unlike its sibling actions, this one is not decorated by `ActionRepository`; its label is
   * fixed in code.
   */
  public RunProjectScriptAction() {
    super("Run script...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    EcolegoSelectionManager manager = (EcolegoSelectionManager) Workbench.getSelectionManager();
    List<IDataObject> selections = manager.getSelectedDataObjects();
    // The size check runs first, so `get(0)` is never called on an empty list. Only the first
    // selection is considered, and nothing happens unless it is a `ScriptInfo`.
    if (selections.size() > 0 && selections.get(0) instanceof ScriptInfo) {
      ScriptInfo info = (ScriptInfo) selections.get(0);
      ScriptEnvironment environment = ScriptEnvironment.getInstance();
      try {
        // The script is run from the source file stored in the selected `ScriptInfo`.
        environment.runScript(info.getSourceFile());
      }
      catch (Throwable ex) {
        // `Throwable` is caught, so errors raised by the script are shown in the dialog as well as
        // exceptions.
        Dialogs.exception("Failed to run script", ex);
      }
    }
  }
}

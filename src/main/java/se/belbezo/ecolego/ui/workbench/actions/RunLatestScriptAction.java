/*
 * Swing action that reruns the latest script through the shared `ScriptEnvironment`. Any
 * `Exception` the run throws is shown to the user in an error dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * Run latest script action.
 */
public class RunLatestScriptAction extends AbstractAction {

  /**
   * Constructor.
   *
   */
  public RunLatestScriptAction() {
    ActionRepository.decorate(this, "RunLatestScriptAction");
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Which script counts as latest is tracked by this shared environment, not by the action.
    ScriptEnvironment environment = ScriptEnvironment.getInstance();
    try {
      environment.runLatestScript();
    }
    catch (Exception ex) {
      // Only `Exception` subclasses are caught here. Errors from the script run are not caught and
      // propagate to the caller.
      Dialogs.exception(EcolegoMessages.getString("RunLatestScriptAction.FailedToRunDialogMessage"), ex);
    }
  }
}

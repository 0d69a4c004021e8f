/*
 * Swing action that lets the user pick a file in an open dialog and runs it through the shared
 * `ScriptEnvironment`. Any `Throwable` from the run is reported in a dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.scripts.ScriptEnvironment;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Action to run a scripting engine script.
 *
 */
public class RunScriptAction extends AbstractAction {

  /**
   * Constructor.
   *
   */
  public RunScriptAction() {
    ActionRepository.decorate(this, "RunScriptAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The chooser is parented to the workbench frame and offers only the Java file filter.
    File file = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), new FileFilter[] {
      FileChooserUtil.JAVA_FILE_FILTER });
    // A null result, meaning no file was chosen, ends the action without running anything or
    // showing a message.
    if (file != null) {
      ScriptEnvironment environment = ScriptEnvironment.getInstance();
      try {
        environment.runScript(file);
      }
      catch (Throwable ex) {
        // `Throwable` is caught, so errors as well as exceptions from the script are shown to the
        // user.
        Dialogs.exception(EcolegoMessages.getString("RunScriptAction.FailToRunScriptDialogTitle"), ex);
      }
    }
  }
}

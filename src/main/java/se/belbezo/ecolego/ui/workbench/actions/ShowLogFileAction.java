/*
 * Swing action that opens the application's log file with `IOUtil.browse`. Failures are printed to
 * standard error and logged, not shown in a dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * Shows the log file.
 */
public class ShowLogFileAction extends AbstractAction {

  /**
   * Constructor for ShowLogFileAction.
   */
  public ShowLogFileAction() {
    ActionRepository.decorate(this, "ShowLogFileAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // The log file location comes from `Resources`, not from the action.
    File file = Resources.getLogFile();
    try {
      IOUtil.browse(file);
    }
    catch (Exception e) {
      e.printStackTrace();
      // The failure is both printed and written through `Resources.log`. The user gets no visible
      // message.
      Resources.log("Failed to open log file", e);
    }
  }
}

/*
 * Checkable action that switches change tracking on or off for the selected project. The selected
 * state calls `setTrackChanges(true)` and the unselected state calls `setTrackChanges(false)`.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ItemEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Action to toggle whether flow or block changes should be tracked.
 */
public class TrackChangesAction extends AbstractStateAction {

  public TrackChangesAction() {
    super("TrackChangesAction");
  }

  /**
   * This method runs when the toggle is selected and turns tracking on.
   */
  public void actionSelected(ItemEvent e) {
    // The cast assumes the selected project is an `EcolegoProject`. When no project is selected,
    // the toggle still changes state but no project is updated.
    EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
    if (project != null) {
      project.setTrackChanges(true);
    }
  }

  /**
   * This method mirrors `actionSelected` and turns tracking off.
   */
  public void actionUnselected(ItemEvent e) {
    EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
    if (project != null) {
      project.setTrackChanges(false);
    }
  }
}

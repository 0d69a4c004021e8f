/*
 * Swing action that flips graph visibility for the block objects in the current selection. It
 * filters out non-blocks, reads the first block's state on its project's graph model, and sets
 * every block to the opposite of that state.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Makes the selected blocks [in]visible on the graph.
 */
public class ToggleVisibleOnGraphAction extends AbstractAction {

  /**
   * Constructor for ToggleVisibleOnGraphAction.
   */
  public ToggleVisibleOnGraphAction() {
    ActionRepository.decorate(this, "ToggleVisibleOnGraphAction");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Non-block objects are dropped here, so a selection without any `IBlock` leaves the list
    // empty and the action does nothing.
    List<IDataObject> d = Util.getObjects().stream().filter(o -> o instanceof IBlock).collect(Collectors.toList());
    if (!CollectionUtil.isEmpty(d)) {
      // the first block decides the graph and the new visibility for all blocks
      IDataObject first = d.get(0);
      EcolegoProject project = EcolegoProject.getProject(first);
      EcolegoGraph graph = project.getPresentationModel().getGraphModel();
      // For example, if the blocks are A (visible), B (hidden) and C (visible), A gives `visible =
      // false`, and all three end up hidden.
      boolean visible = !graph.isVisible((IBlock) first);
      for (IDataObject block : d) {
        // Every block is set on the first block's graph, even if the selection holds blocks from
        // another project.
        graph.setVisible((IBlock) block, visible);
      }
    }
  }
}

/*
 * Shows a parameter's value with a borderless view and only two editing tools, value and PDF. It
 * also keeps the index-list chooser hidden.
 */
package se.belbezo.player.ui.view.parameter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import se.belbezo.ecolego.ui.workbench.editors.blocks.BlockValuePanel;

public class PlayerParameterValuePanel extends BlockValuePanel
{

   @Override
   public JPanel createView()
   {
      JPanel panel = super.createView();
      panel.setBorder(BorderFactory.createEmptyBorder());
      return panel;
   }
   
   @Override
   protected void addEditingTools()
   {
      editingToolContainer.addValueTool();
      editingToolContainer.addPDFTool();
   }
   
   @Override
   public void setCanChooseIndexList(boolean visible)
   {
      // Always passes false, whatever visible is.
      super.setCanChooseIndexList(false);
   }
}

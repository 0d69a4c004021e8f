/*
 * Edits the source or target cell of a connection table. Each time editing starts, it refills one
 * shared combo box with the components that the connection's BlockModel allows at that end,
 * sorted, and then hands over to DefaultCellEditor.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class SourceOrTargetTableCellEditor extends DefaultCellEditor {
   private DefaultComboBoxModel model;

   public SourceOrTargetTableCellEditor() {
      super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
      // The combo box model is kept so that each edit can refill the same combo box instead of
      // building a new one.
      this.model = (DefaultComboBoxModel) ((JComboBox) this.editorComponent).getModel();
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Clearing first stops candidates from the previously edited row from staying in the list.
      model.removeAllElements();

      JXTable jxTable = (JXTable) table;
      // getBeanAt and getColumnName work in model coordinates, so the view row and column are
      // converted before use. The converted values are also what is passed to the superclass.
      row = jxTable.convertRowIndexToModel(row);
      column = jxTable.convertColumnIndexToModel(column);

      final BeanTableModelAdapter adapter = (BeanTableModelAdapter) table.getModel();
      final IConnection con = (IConnection) adapter.getBeanAt(row);
      final BlockModel blockModel = (BlockModel) con.getParent();
      // Only the column named NAME_SOURCE counts as the source. Any other column edited with this
      // editor is treated as the target.
      final boolean editingSource = adapter.getColumnName(column).equals(BlockBeanModel.NAME_SOURCE);
      List<IComponent> candidates = null;
      if (editingSource) {
         candidates = blockModel.getAllowedSources(con);
      } else {
         candidates = blockModel.getAllowedTargets(con);

      }
      // Collections.sort sorts the candidate list returned by the BlockModel in place, using
      // IComponent's natural ordering.
      Collections.sort(candidates);
      GUIUtil.copyInto(model, candidates);
      ((JComboBox) this.editorComponent).setFont(table.getFont());

      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }
}

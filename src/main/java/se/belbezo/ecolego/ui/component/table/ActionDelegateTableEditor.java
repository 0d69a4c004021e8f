/*
 * Lets a table cell that holds a Swing Action act as a clickable button: the action runs when the
 * cell is clicked, and no value is changed. One shared button is rebound to the cell's action on
 * each edit request. The button is then restyled, and its border is hidden when it shows only an
 * icon. No value is ever handed back to the table.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.util.StringUtil;

public class ActionDelegateTableEditor extends AbstractCellEditor implements TableCellEditor {

   /**
    * One button serves every cell; each edit request rebinds it, so only the cell being edited has
    * a live action.
    */
   AbstractButton delegate;
   public ActionDelegateTableEditor() {
      delegate = ComponentFactory.createButton();
      delegate.putClientProperty("use-large-icon", false); //$NON-NLS-1$
      delegate.setContentAreaFilled(true);
      delegate.setBorderPainted(true);
      delegate.setFocusPainted(false);
   }

   /*************************************************************************************
    * @see javax.swing.CellEditor#getCellEditorValue()
    **************************************************************************************/
   @Override public Object getCellEditorValue() {
      // Nothing is written back to the model, because the cell only triggers its action.
      return null;
   }

   /*************************************************************************************
    * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
    **************************************************************************************/
   @Override public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
      // The cell value must be an Action or null; any other type throws ClassCastException here.
      final Action action = (Action)value;
      delegate.setAction(action);
      if (action != null) {
         // Decoration needs an action, so a null value leaves the button with no action and no
         // decoration.
         ComponentFactory.decorateButton(action, delegate);
      }

      // An icon with no text counts as tiny: blank text plus an icon gives true and hides the
      // border, while any text keeps it.
      final boolean tiny = StringUtil.isEmpty(delegate.getText()) && (delegate.getIcon() != null);
      delegate.setBorderPainted(!tiny);
      delegate.setContentAreaFilled(false);
      return delegate;
   }
}

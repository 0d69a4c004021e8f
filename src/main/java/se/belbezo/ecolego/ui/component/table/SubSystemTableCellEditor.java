/*
 * Edits a table cell holding a SubSystemBlock through a combo box whose choices are rebuilt at the
 * start of each edit. The one DefaultComboBoxModel is cleared, then filled by
 * GUIUtil.addSubSystems from the row's bean and the current value. The bean is found only when the
 * table model is a BeanTableModelAdapter. The superclass then puts the value into the combo box
 * and returns it as the editor.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;

public class SubSystemTableCellEditor extends DefaultCellEditor {

	private final DefaultComboBoxModel model;

	public SubSystemTableCellEditor() {
		super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
		// Keeps the combo box's model so each edit can clear and refill it in place; the cast
		// expects the created combo box to use the DefaultComboBoxModel passed to the factory.
		model = (DefaultComboBoxModel) ((JComboBox)editorComponent).getModel();
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// With a null value there is no subsystem to find the model by, so the list stays empty
		// rather than keeping the choices of the previous edit.
		model.removeAllElements();
		if (value != null) {
			SubSystemBlock currentSubSystem = (SubSystemBlock) value;
			TableModel tableModel = table.getModel();
			
			IDataObject bean = null;
			if (tableModel instanceof BeanTableModelAdapter) {
				// The view row differs from the model row once the table is sorted or filtered, so
				// it is converted before asking the adapter for the bean.
				final int modelRow = table.convertRowIndexToModel(row);
				bean = (IDataObject) ((BeanTableModelAdapter)tableModel).getBeanAt(modelRow);
			}
			// With any other table model the bean stays null, and only the current subsystem is
			// passed along.
			GUIUtil.addSubSystems(model, bean, currentSubSystem);
		}
		((JComboBox)editorComponent).setFont(table.getFont());
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}

}

/*
 * Edits unit cells with an editable UnitComboBox. The replaced delegate refills the combo box with
 * the units of the current type from UnitFactory each time a value is loaded. When the value is
 * read, typed text is turned back into a unit through UnitFactory.getUnit.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.UnitComboBox;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class UnitTableCellEditor extends DefaultCellEditor {

    private IUnit.UnitType type;

    /**
     * The type is read again at each setValue, so a changed type applies from the next edit on.
     */
    public void setType(IUnit.UnitType type) {
        this.type = type;
    }

    public UnitTableCellEditor() {
        this(null);
    }

    public UnitTableCellEditor(IUnit.UnitType type) {
        super(new UnitComboBox());

        JComboBox box = (JComboBox) editorComponent;
        box.setEditable(true);

        setType(type);

        delegate = new EditorDelegate() {
            @Override
            public void setValue(Object value) {
                JComboBox box = (JComboBox) editorComponent;
                DefaultComboBoxModel model = (DefaultComboBoxModel) box.getModel();
                // Clearing first keeps units from an earlier edit or an earlier type out of the
                // list.
                model.removeAllElements();
                GUIUtil.copyInto(model, UnitFactory.getInstance().getUnits(UnitTableCellEditor.this.type));
                box.setSelectedItem(value);
            }

            @Override
            public boolean stopCellEditing() {
                JComboBox box = (JComboBox) editorComponent;
                if (box.isEditable()) {
                    // Calling actionPerformed makes the combo box take the text in its editor as
                    // the selected item before editing stops, so typed text is not lost.
                    box.actionPerformed(new ActionEvent(UnitTableCellEditor.this, 0, ""));
                }
                return super.stopCellEditing();
            }

            @Override
            public Object getCellEditorValue() {
                JComboBox box = (JComboBox) editorComponent;
                // A combo box that is not editable leaves its editor item stale; it shows its selection.
                Object selected = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
                // Typed text arrives as a String and is converted; an item picked from the list is
                // returned unchanged.
                if (selected instanceof String) {
                    return UnitFactory.getUnit((String) selected);
                } else {
                    return selected;
                }
            }
        };
    }
}

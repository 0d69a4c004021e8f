/*
 * Table cell editor that shows boolean cells as a checkbox from the shared component factory,
 * aligned to the left of the cell.
 */
package se.belbezo.ecolego.ui.component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class BooleanTableCellEditor extends DefaultCellEditor {

    public BooleanTableCellEditor() {
        super(ComponentFactory.createCheckBox());
        JCheckBox checkBox = (JCheckBox) getComponent();
        checkBox.setHorizontalAlignment(JCheckBox.LEFT);
    }

}

/*
 * Edits a cell with a combo box listing the project's discrete events, rebuilt from the current
 * project each time editing starts.
 */
package se.belbezo.ecolego.ui.component.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class DiscreteEventTableCellEditor extends DefaultCellEditor {

    public DiscreteEventTableCellEditor() {
        super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
        // This delegate replaces DefaultCellEditor's own, so setting and reading the value go
        // through the methods below.
        delegate = new DefaultCellEditor.EditorDelegate() {

            @Override
            public void setValue(Object value) {
                JComboBox box = (JComboBox) editorComponent;
                DefaultComboBoxModel model = (DefaultComboBoxModel) box.getModel();
                model.removeAllElements();
                // The null entry makes an empty choice selectable, which getCellEditorValue then
                // returns.
                model.addElement(null);
                EcolegoProject project = Util.getProject();
                List<DiscreteEvent> events = new ArrayList<DiscreteEvent>(project.getDataModel().getFinder().getByType(DiscreteEvent.class));
                // Events are sorted by their natural ordering, so the list order does not depend
                // on the order the finder returns them in.
                Collections.sort(events);
                GUIUtil.copyInto(model, events);
                box.setSelectedItem(value);
            }

            @Override
            public Object getCellEditorValue() {
                JComboBox box = (JComboBox) editorComponent;
                return box.getSelectedItem();
            }
        };
    }
}

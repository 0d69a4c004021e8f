/*
 * Provides the editor panel for a TransportOperation: two combo boxes, one for the operation and
 * one for the argument option, each filled with every value of its enum. readValues loads the
 * object's current choices into the combos and listens for changes to its editable property.
 * storeValues copies the selections back, and release detaches the listener and drops the
 * references. The combos are enabled or disabled to match the object's editability, both when
 * values are read and whenever that property changes. release relies on readValues having set
 * editedObject; without that, release only clears the fields.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class TransportOperationValuePanel implements IValuePanel {
	
    protected JComboBox operationCB;

    protected JComboBox	argumentCB;

    /**
     * Set by readValues and cleared by release; EditableHandler reads it when the editable
     * property fires.
     */
    private EntryDataObject<?> editedObject;

    private DataModel dataModel;    

    private final JPanel view;
	
    /**
     * Created lazily and reused, so release removes the same listener instance that readValues
     * added.
     */
    private EditableHandler editableHandler;

    /** Constructs a new TransportOperationValuePanel. */
    public TransportOperationValuePanel() {
        // createContent must run first, because buildPanel places the combos it creates.
        createContent();
        view = buildPanel();
    }

    public JPanel getView() {
        return view;
    }

    public void readValues(DataModel model, IDataObject d) {
        editedObject = (EntryDataObject<?>) d;
        dataModel = model;
        // The cast assumes the edited object is a TransportOperation; any other EntryDataObject
        // throws ClassCastException.
        operationCB.setSelectedItem(((TransportOperation) editedObject).getOperation());
        argumentCB.setSelectedItem(((TransportOperation) editedObject).getArgumentOption());
        editedObject.addPropertyChangeListener("editable", createEditableHandler());
        // Applies the current editability immediately, since the listener reacts only to later
        // changes.
        this.setEditable(editedObject.isEditable());
    }

    /**
     * Writes to the object passed in, not the one stored by readValues, using the combos' current
     * selections.
     */
    public void storeValues(DataModel model, IDataObject editedObject) {
        ((TransportOperation) editedObject).setOperation((TransportOperation.Operation) operationCB.getSelectedItem());
        ((TransportOperation) editedObject).setArgumentOption((TransportOperation.OptionArgument) argumentCB.getSelectedItem());
    }

    public void release() {
    	if (editedObject != null) {
            // Removal goes through createEditableHandler, which returns the cached instance added
            // in readValues, so the listener is found and detached. This must happen before
            // editedObject is set to null.
            editedObject.removePropertyChangeListener("editable", createEditableHandler());
    	}
        editedObject = null;
        dataModel = null;
    }

    public void refresh() { }
    
    public JComponent getComponent() {
    	return this.argumentCB;
    }

    protected void createContent() {
        operationCB = EcolegoComponentFactory.createComboBox(TransportOperation.Operation.values());
        argumentCB = EcolegoComponentFactory.createComboBox(TransportOperation.OptionArgument.values());
    }

    protected JPanel buildPanel() {
        // Seven columns, with labels in column 1, combos in column 3 and 3dlu gaps between them.
        // Rows 1, 3 and 5 hold the separator, operation and argument, and the last row grows to
        // take spare height.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, pref, 3dlu, 50dlu, 3dlu, pref:grow", //$NON-NLS-1$
                "pref,3dlu,pref,3dlu,pref,3dlu,20dlu:grow"); //$NON-NLS-1$
    	PanelBuilder builder = new BelbezoPanelBuilder(layout);
          CellConstraints cc = new CellConstraints();
          builder.setDefaultDialogBorder();
          // The separator spans all seven columns.
          builder.addSeparator(EcolegoLabels.OPTIONS, cc.xyw(1, 1, 7));
          builder.addLabel(EcolegoLabels.OPERATION, cc.xy(1, 3));
          builder.add(operationCB, cc.xy(3, 3));
          builder.addLabel(EcolegoLabels.ARGUMENTS, cc.xy(1, 5));
          builder.add(argumentCB, cc.xy(3, 5));
 
          return builder.getPanel();
    }

    private PropertyChangeListener createEditableHandler() {
        if (editableHandler == null) {
        	editableHandler = new EditableHandler();
        }
        return editableHandler;
    }
	
    protected void setEditable(boolean editable) {
        operationCB.setEnabled(editable);
        argumentCB.setEnabled(editable);
    }

    private class EditableHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the editable flag from the object rather than from the event's new value, so
            // the combos match the object's current state.
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }
    }

}

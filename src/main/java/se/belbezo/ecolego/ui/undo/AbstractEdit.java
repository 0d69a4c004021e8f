/*
 * Base undoable edit that copies a change event's source, property name, old and new values and
 * index, for subclasses to write back on undo or redo.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.undo.AbstractUndoableEdit;

public class AbstractEdit extends AbstractUndoableEdit {

    Object source;
    
    String property;
    
    Object oldValue;
    
    Object newValue;
    
    int    index;
    
    
    public AbstractEdit( PropertyChangeEvent e ) {
        
        source     = e.getSource();
        property   = e.getPropertyName();
        oldValue   = e.getOldValue();
        newValue   = e.getNewValue();
        
        // Non-indexed events leave index at 0.
        if( e instanceof IndexedPropertyChangeEvent )
            index = ( ( IndexedPropertyChangeEvent ) e ).getIndex();
        
    }

}

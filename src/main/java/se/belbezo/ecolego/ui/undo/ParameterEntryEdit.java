/*
 * Undoable edit for a ParameterEntry change. Redo sets the new value and undo sets the old one via
 * the ParameterEntry overload, which covers pdf and value and passes other names to the value
 * container overload.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.belbezo.ecolego.domain.ParameterEntry;

public class ParameterEntryEdit extends AbstractEdit {
    
    public ParameterEntryEdit( PropertyChangeEvent e ) {
        
        super( e );
        
    }
    
    public void redo() throws CannotRedoException {
        
        UndoableEditUtil.setProperty( ( ParameterEntry ) source, property, newValue );
        
        super.redo();
        
    }
    
    
    public void undo() throws CannotUndoException {
        
        UndoableEditUtil.setProperty( ( ParameterEntry ) source, property, oldValue );
        
        super.undo();
        
    }
    
}

/*
 * Undoable edit for an EntryDataObject change. Redo writes the new value and undo writes the old
 * one through the indexed setProperty overload, which handles "elements" as a parameter entry put.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.belbezo.ecolego.domain.EntryDataObject;

public class EntryDataObjectEdit extends AbstractEdit {

    public EntryDataObjectEdit( PropertyChangeEvent e ) {
        
        super( e );
        
    }
    
    public void redo() throws CannotRedoException {

        UndoableEditUtil.setProperty( ( EntryDataObject<?> ) source, property, newValue, index );
        
        super.redo();
        
    }

    public void undo() throws CannotUndoException {
        
        UndoableEditUtil.setProperty( ( EntryDataObject<?> ) source, property, oldValue, index );
        
        super.undo();
        
    }

}

/*
 * Undoable edit for a DataObjectModel change, treating the model as a list: undo and redo swap the
 * old and new values through UndoableEditUtil.setIndex at the recorded index.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.belbezo.facilialib.domain.model.DataObjectModel;

public class DataObjectModelEdit extends AbstractEdit {

    public DataObjectModelEdit( PropertyChangeEvent e ) {
        
        super( e );
        
    }
    
    public void redo() throws CannotRedoException {
        
        UndoableEditUtil.setIndex( ( DataObjectModel ) source, property, 
                                   index, oldValue, newValue );
        
        // super.redo() and super.undo() flip the done state that the undo manager reads through
        // canUndo and canRedo.
        super.redo();
        
    }
    

    public void undo() throws CannotUndoException {
        
        UndoableEditUtil.setIndex( ( DataObjectModel ) source, property, 
                                   index, newValue, oldValue );
        
        super.undo();
        
    }

}

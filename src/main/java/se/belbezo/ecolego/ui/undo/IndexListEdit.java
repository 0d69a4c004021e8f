package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.belbezo.facilialib.domain.common.IDataObject;

public class IndexListEdit extends AbstractEdit {

    public IndexListEdit( PropertyChangeEvent e ) {
        
        super( e );
        
    }
    
    public void redo() throws CannotRedoException {

        // An "elements" change is replayed as an insert, removal or replacement at the recorded
        // index; any other property is set on the source as a data object.
        if( "elements".equals( property ) )
            UndoableEditUtil.setIndex( ( List ) source, property, index, oldValue, newValue );
        else
            UndoableEditUtil.setProperty( ( IDataObject ) source, property, newValue );
        
        super.redo();
        
    }
    
    
    public void undo() throws CannotUndoException {
        
        // Same routing as redo with the values swapped, so an insertion is undone by removing the
        // value.
        if( "elements".equals( property ) )
            UndoableEditUtil.setIndex( ( List ) source, property, index, newValue, oldValue );
        else
            UndoableEditUtil.setProperty( ( IDataObject ) source, property, oldValue );
        
        super.undo();
        
    }
    
}

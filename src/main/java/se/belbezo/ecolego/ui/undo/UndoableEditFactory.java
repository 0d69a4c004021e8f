/*
 * Chooses the undoable edit class for a property change from the runtime type of the event's
 * source.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;

import javax.swing.undo.UndoableEdit;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;

class UndoableEditFactory {

    public UndoableEdit createEdit( PropertyChangeEvent e ) {
        
        UndoableEdit edit   = null;
        Object       source = e.getSource();
        
        // Checks run in this order and the first match wins, so a source of several of these types
        // gets the earliest edit; an unmatched source yields null, which callers must skip.
        if( source instanceof DataObjectModel )
            edit = new DataObjectModelEdit( e );
        
        else if( source instanceof EntryDataObject )
            edit = new EntryDataObjectEdit( e );
            
        else if( source instanceof IIndexList )
            edit = new IndexListEdit( e );
        
        else if( source instanceof ParameterEntry )
            edit = new ParameterEntryEdit( e );
        
        return edit;
        
    }
    
}

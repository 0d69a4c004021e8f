/*
 * Undo manager that listens to every property change on the shared workspace. It gathers the
 * changes made between setUndoableEditStarted and setUndoableEditFinished into one named compound
 * edit. The listener turns each event into an edit through the factory and adds it to the open
 * compound; finishing closes the compound and adds it to the undo history. Undo and redo raise a
 * flag while they run so that the setter calls they make are not recorded.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import se.belbezo.facilialib.domain.workspace.Workspace;

public class WorkspaceUndoManager extends UndoManager {

    
    public boolean undoingOrRedoing;
    
    
    private final UndoableEditFactory factory;
    
    
    public CompoundEdit currentEdit;
    
    
    public WorkspaceUndoManager() {
        
        Workspace.getWorkspace().addPropertyChangeListener( new UndoPropertyHandler() );
        
        factory = new UndoableEditFactory();
        
    }

    
    
    public void setUndoableEditStarted( String actionName ) {
        
        // Replaces any compound still open; the edits it collected are dropped without reaching
        // the history.
        currentEdit = new InstanceEdit( actionName );
        
    }
    
    
    
    public void setUndoableEditFinished() {
        
        // currentEdit is not cleared here, so later changes go to the ended compound, whose
        // addEdit rejects them, until the next start.
        if( currentEdit != null ) {
            
            currentEdit.end();
            
            addEdit( currentEdit );
            
        }
        
    }
    

    
    
    private class InstanceEdit extends CompoundEdit {
        
        private final String displayName;

        public InstanceEdit(String text) {
          this.displayName = text;
        }


        public String getPresentationName() { 
            
            return displayName;
            
        }
        public String getRedoPresentationName() { 
            
            return "Redo " + getPresentationName();
            
        }
        public String getUndoPresentationName() { 
            
            return "Undo " + getPresentationName();
            
        }
        
    } 

    
    private class UndoPropertyHandler implements PropertyChangeListener {

        public void propertyChange( PropertyChangeEvent evt ) {
            
            evt.getPropertyName();
            
            // Changes made while undoing or redoing are not recorded again.
            if( !undoingOrRedoing && currentEdit != null ) {
                
                UndoableEdit edit = factory.createEdit( evt );
                
                if( edit != null )
                    currentEdit.addEdit( edit );
                
                
            }
            
        }

    }

    
    
    @Override
    public void undo() {
        
        undoingOrRedoing = true;
        
        // The finally block resets the flag even when super.undo() throws CannotUndoException, so
        // later changes are recorded again.
        try {
            super.undo();
        } finally {
            undoingOrRedoing = false;
        }
        
    }
    
    
    
    @Override
    public void redo() {
        
        undoingOrRedoing = true;
        
        try {
            super.redo();
        } finally {
            undoingOrRedoing = false;
        }
        
    }



}

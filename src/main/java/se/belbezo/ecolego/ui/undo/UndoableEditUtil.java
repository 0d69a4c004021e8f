/*
 * Static setters that write a recorded value back into a domain object by property name, used by
 * the edit classes to replay undo and redo. Each overload compares the name against known property
 * strings and calls the matching setter, with the value cast to that setter's type. Names it does
 * not know are ignored or handed to a more general overload. Setter exceptions from name and
 * sub-system changes are rethrown as unchecked IllegalArgumentException.
 */
package se.belbezo.ecolego.ui.undo;

import java.beans.PropertyVetoException;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;

public class UndoableEditUtil {

    
    
    
    public static void setProperty( IDataObject source, String property, Object value ) {
        
        // The "comment" property maps to setDescription.
        if( "author".equals( property ) )
            source.setAuthor( ( String ) value );
        
        else if( "comment".equals( property ) )
            source.setDescription( ( String ) value );
        
        else if( "enabled".equals( property ) )
            source.setEnabled( ( Boolean ) value );
        
        else if( "full-name".equals( property ) )
            source.setFullName( ( String ) value );
        
        else if( "name".equals( property ) )
            try {
                // Checked exceptions from renaming are wrapped so that undo and redo can throw
                // them without declaring them.
                source.setName( ( String ) value );
            } catch( Exception e ) {
                throw new IllegalArgumentException( e );
            }
        
        else if( "sub-system".equals( property ) )
            try {
                source.setSubSystem( ( ISubSystem ) value );
            } catch( PropertyVetoException e ) {
                throw new IllegalArgumentException( e );
            }
        
        else if( "url".equals( property ) )
            source.setURL( ( String ) value );
        
    }
        
    
    
    
        
    public static void setProperty( EntryDataObject<?> source, String property, Object value, int index ) {
        
        if( "elements".equals( property ) ) {
            
            // A non-negative index is turned into one index per index list of the parameter, and
            // the entry is put at that position; -1 puts it without indices.
            if( index > -1 ) {
                
                Object[] indices = IndexListIterator.getIndices( index, 
                                                                 ( ( EcolegoParameter ) source ).getIndexLists() );
                
                ( ( EcolegoParameter ) source ).put( ( ParameterEntry ) value, indices );
                
            }
            else
                ( ( EcolegoParameter ) source ).put( ( ParameterEntry ) value );
            
        }
        else
            setProperty( source, property, value );
    
    }
    
    
    
    
    
    public static void setProperty( ValueContainerEntry source, String property, Object value ) {
        
        if( "valueAuthor".equals( property ) )
            source.setValueAuthor( ( String ) value );
        
        else if( "valueComment".equals( property ) )
            source.setValueComment( ( String ) value );
        
        else if( "reference".equals( property ) )
            source.setReference( ( String ) value );
        
    }
    
    
    
        
    public static void setProperty( ParameterEntry source, String property, Object value ) {
        
        if( "pdf".equals( property ) )
            source.setPdf( ( PDF ) value );
        
        else if( "value".equals( property ) )
            source.setValue( ( Double ) value );

        else
            setProperty( ( ValueContainerEntry ) source, property, value );
        
    }
    
    
    
    
    
    
    // Moves the list from oldValue to newValue: removal, insertion or replacement.
    public static void setIndex( List source, String property, int index, Object oldValue, Object newValue ) {
        
        // Only whether each value is null picks the case. Old X with new null removes the first
        // element equal to X. Old null with new Y inserts Y at index. Anything else, including
        // both null, replaces the element at index.
        if( newValue == null && oldValue != null )
            source.remove( oldValue );
        
        else if( newValue != null && oldValue == null )
            source.add( index, newValue );
        
        else
            source.set( index, newValue );
        
    }
    
    
    
}

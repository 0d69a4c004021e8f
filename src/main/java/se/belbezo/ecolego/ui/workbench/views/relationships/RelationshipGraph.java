/*
 * A read-only graph that reads its edge cells as Relation values and collects them into sets,
 * either all of them or those between one ordered pair of objects, and keeps a set of base objects
 * given by code in the same package.
 */
package se.belbezo.ecolego.ui.workbench.views.relationships;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import se.belbezo.ecolego.presentation.model.BlockGraph;
import se.belbezo.facilialib.domain.common.IDataObject;

public class RelationshipGraph
    extends BlockGraph
{

    
    
    /**
     * Stays null until setBaseObjects is called, and the getter turns null into an empty set.
     */
    Set<IDataObject> baseObjects;
    
    public RelationshipGraph()
    {
        super();
        setCellsEditable(false);
        setKeepEdgesInBackground(true);
        setKeepEdgesInForeground(false);
    }
    
    
    public Set<Relation> getRelationships()
    {
    	
    	Set<Relation> relationships = new HashSet<Relation>();
        Object parent = getDefaultParent();
        // The two flags ask for edges but not vertices, and only direct children of the default
        // parent are returned.
        Object edges [] = mxGraphModel.getChildCells(getModel(),parent,false,true);
        for(Object edge: edges)
        {
            
            Relation r = (Relation) ((mxCell) edge).getValue();
            relationships.add(r);
        }
        return relationships;
    }
    
    
    public Set<Relation> getRelationships(IDataObject from,IDataObject to)
    {
        Set<Relation> relationships = new HashSet<Relation>();
        Object parent = getDefaultParent();
        Object edges [] = mxGraphModel.getChildCells(getModel(),parent,false,true);
        for(Object edge: edges)
        {
            
            Relation r = (Relation) ((mxCell) edge).getValue();
            // Objects are matched by identity and direction, so a relation from the target back to
            // the source is not included.
            if(r.getFrom() == from && r.getTo() == to)
            relationships.add(r);
        }
        
        return relationships;
    }
    
    

    
    
    public Set<IDataObject> getBaseObjects()
    {
        // The setter stores the caller's set as it is, so later changes to that set show through
        // this read-only view.
        return baseObjects == null ? Collections.<IDataObject> emptySet() : Collections
                .unmodifiableSet(baseObjects);
    }

    
    
    void setBaseObjects(Set<IDataObject> baseObjects)
    {
        this.baseObjects = baseObjects;
    }
    
    

    
    @Override
    public boolean isValidDropTarget(Object cell, Object[] cells)
    {
        // Returning false for every cell stops cells from being dropped into other cells.
        return false;
    }
}

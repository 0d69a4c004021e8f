/*
 * Keeps a map from each cell's value to its cell, so cells can be looked up by value and two cells
 * cannot share a non-null value. cellAdded and cellRemoved keep the map in step as cells enter and
 * leave the model. valueForCellChanged rejects a value already held by another cell and re-keys
 * the map. Each accessor creates the map lazily.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EcolegoGraphModel extends mxGraphModel {

    /**
     * A HashMap allows a null key, so all null-valued cells share one entry, which the last one
     * added overwrites.
     */
    private Map<Object, mxCell> byValue;

    public EcolegoGraphModel(Object root) {
        super(root);
    }

    public EcolegoGraphModel() {
        this(null);
    }

    private Map<Object, mxCell> createByValue() {
        if (null == byValue)
            byValue = new HashMap<Object, mxCell>();

        return byValue;
    }

    public boolean getEndingUpdate() {
        return endingUpdate;
    }

    protected void cellAdded(Object cell) {
        super.cellAdded(cell);
        if (cell instanceof mxCell) {
            final Object userObject = ((mxCell) cell).getValue();
            Map<Object, mxCell> byValue = createByValue();

            if (userObject != null && byValue.containsKey(userObject)) {
                throw new IllegalArgumentException("The same value cannot be used for more than one cell in the graph.");
            }
            byValue.put(userObject, (mxCell) cell);
        }
    }

    protected void cellRemoved(Object cell) {
        super.cellRemoved(cell);
        if (cell instanceof mxCell) {
            final Object userObject = ((mxCell) cell).getValue();
            Map<Object, mxCell> byValue = createByValue();

            // The two-argument remove deletes the entry only if it still maps to this cell, so
            // another cell's entry under the same key survives.
            byValue.remove(userObject, cell);
        }
    }

    public Map<Object, mxCell> getValues() {
        // Returns a live, read-only view, so callers see later changes but cannot change the map.
        return Collections.unmodifiableMap(byValue);
    }

    protected Object valueForCellChanged(Object cell, Object value) {
        Map<Object, mxCell> byValue = createByValue();
        // The old value is taken from super first. A non-null value held by another cell is
        // rejected before the change.
        if (value != null && byValue.containsKey(value) && byValue.get(value) != cell) {
            throw new IllegalArgumentException("The same value cannot be used for more than one cell in the graph.");
        }
        Object oldValue = super.valueForCellChanged(cell, value);
        // The old value is dropped only if it still points to this cell; then the new value is
        // mapped to it.
        byValue.remove(oldValue, cell);
        byValue.put(value, (mxCell) cell);
        return oldValue;
    }

    public mxCell getByValue(Object value) {
        Map<Object, mxCell> byValue = createByValue();
        return byValue.get(value);
    }


}

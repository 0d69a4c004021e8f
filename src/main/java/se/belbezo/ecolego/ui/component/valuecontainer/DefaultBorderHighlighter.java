/*
 * Highlighter that draws black lines around the default rows and columns of a multi-dimensional
 * value table, so a default row or column stands apart from the rest.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class DefaultBorderHighlighter extends AbstractHighlighter {
    public DefaultBorderHighlighter() {
        super(new Predicate());
    }

    /**
     * The predicate has already picked the cells in a default row or column, so at least one
     * border branch applies to every cell that reaches this method.
     */
    protected Component doHighlight(Component component, ComponentAdapter adapter) {

		JComponent renderer = (JComponent)component;
    	// The table's model must be a MultiDimensionalValueContainerEntryModel, or this cast
    	// throws.
    	MultiDimensionalValueContainerEntryModel<?> model = 
    		(MultiDimensionalValueContainerEntryModel<?>)((JTable)adapter.getComponent()).getModel();
    	
    	// View indices are converted to model indices, so the borders stay on the right cells when
    	// the table is sorted or its columns are moved.
    	boolean row = model.isDefaultRow(adapter.convertRowIndexToModel(adapter.row));
    	boolean col = model.isDefaultColumn(adapter.convertColumnIndexToModel(adapter.column));
    	
    	// A default row gets a bottom line and a default column gets a right line; a cell in both
    	// gets both lines.
    	if(row && col)
    		renderer.setBorder(BorderFactory.createMatteBorder(0,0,1,1,Color.black));
    	else if(row)
    		renderer.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.black));
    	else if(col)
    		renderer.setBorder(BorderFactory.createMatteBorder(0,0,0,1,Color.black));

        return renderer;
    }

    /**
     * Selects the cells in a default row or a default column, using the same index conversion as
     * doHighlight.
     */
    private static class Predicate implements HighlightPredicate {

		public boolean isHighlighted(Component renderer,
				ComponentAdapter adapter) {
	    	MultiDimensionalValueContainerEntryModel<?> model = 
	    		(MultiDimensionalValueContainerEntryModel<?>)((JTable)adapter.getComponent()).getModel();
	    	return model.isDefaultRow(adapter.convertRowIndexToModel(adapter.row)) ||
	    		model.isDefaultColumn(adapter.convertColumnIndexToModel(adapter.column));
		}
    }
}

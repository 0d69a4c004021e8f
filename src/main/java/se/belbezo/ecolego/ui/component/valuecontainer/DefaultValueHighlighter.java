/*
 * Highlighter that colours the text blue in the table cells whose value the model reports as a
 * default.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class DefaultValueHighlighter extends AbstractHighlighter {
    
    public DefaultValueHighlighter() {
        super(new Predicate());
    }

    protected Component doHighlight(Component component, ComponentAdapter adapter) {
       	JComponent renderer = (JComponent)component;
    	// Only the foreground is changed, so the borders set by other highlighters stay as they
    	// are.
    	renderer.setForeground(Color.blue);
        return renderer;
    }
    
    private static class Predicate implements HighlightPredicate {
		public boolean isHighlighted(Component renderer,
				ComponentAdapter adapter) {
	    	MultiDimensionalValueContainerEntryModel<?> model = 
	    		(MultiDimensionalValueContainerEntryModel<?>)((JTable)adapter.getComponent()).getModel();
	    	// View indices are converted to model indices before asking the model, so sorting or
	    	// column moves do not shift the highlight.
	    	return model.isDefault(adapter.convertRowIndexToModel(adapter.row),adapter.convertColumnIndexToModel(adapter.column));
		}
    }
}

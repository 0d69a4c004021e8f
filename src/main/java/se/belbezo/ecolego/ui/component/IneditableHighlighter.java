/*
 * Draws cells whose model cell is not editable with the renderer disabled, while JLabel renderers
 * that carry an icon are left as they are.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Component;

import javax.swing.JLabel;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.EnabledHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class IneditableHighlighter extends EnabledHighlighter{
	
    public IneditableHighlighter() {
		super(new HighlightPredicate() {
                    public boolean isHighlighted(
                                                                 Component renderer, ComponentAdapter adapter) {
			// View indices are mapped to model indices because sorting or moving columns changes
			// positions, while editability belongs to the model cell.
			int row = adapter.convertRowIndexToModel(adapter.row);
			int col = adapter.convertColumnIndexToModel(adapter.column);
			if (renderer instanceof JLabel && ((JLabel) renderer).getIcon() != null) {
				return false;
			}
			boolean editable = adapter.isCellEditable(row, col);
			return !editable;
                    }
		}, false);
	}
    
   
	
	
}

/*
 * Renders list entries in bold when they are inventory references whose inventory's subsystem is
 * the very object in localSubSystem, and in the normal font otherwise.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class LocalHighlighter extends AbstractHighlighter {
    public ISubSystem localSubSystem;
    private Font localFont;
    private Font originalFont;

    @Override
    protected Component doHighlight(Component renderer,
	    ComponentAdapter adapter) {
	// Both fonts are taken from the first renderer seen and then reused, so every later entry
	// shares that base font.
	if(localFont == null) {
	    originalFont = renderer.getFont();
	    localFont = originalFont.deriveFont(Font.BOLD);
	}
	Object o = adapter.getValue();
	boolean highlighted = false;
	if(o instanceof SearchItem) {
	    Object item = ((SearchItem)o).getItem();
	    if(item instanceof InventoryReference) {
                // Identity comparison: only the same subsystem object matches, not an equal one.
                highlighted = ((InventoryReference)item).
                    getInventory().getSubSystem() == localSubSystem;
	    }
	}
	if(highlighted) {
	    renderer.setFont(localFont);
	} else {
	    // The font must be reset because renderers are reused from one entry to the next.
	    renderer.setFont(originalFont);
	}
	return renderer;
    }

    public void setSubSystem(ISubSystem subSystem) {
	this.localSubSystem = subSystem;
    }
}

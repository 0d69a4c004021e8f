/*
 * Renders search-result table cells with the SwingX default renderer, taking text from
 * SearchItemStringValue and icons from SearchItemIconValue.
 */
package se.belbezo.ecolego.ui.component;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

public class SearchItemCellRenderer extends DefaultTableRenderer {

	public SearchItemCellRenderer() {
		super(new SearchItemStringValue(), new SearchItemIconValue());
	}
}

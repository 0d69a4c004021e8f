/*
 * Table renderer that shows a SearchItem with the text from SearchItemStringValue and the icon
 * from SearchItemIconValue.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

public class SearchItemCellRenderer extends DefaultTableRenderer {

	public SearchItemCellRenderer() {
		super(new SearchItemStringValue(), new SearchItemIconValue());
	}
	
}

/*
 * Turns a SearchItem into display text. A null value yields an empty string, a wrapped data object
 * its id, and any other wrapped value the text from RendererUtil. A wrapper holding nothing yields
 * a single space.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;

public class SearchItemStringValue implements StringValue {

	public String getString(Object value) {
		
		if (value == null) {
			return "";
		}
		
		Object item = ((SearchItem)value).getItem();
		
		if (item instanceof IDataObject) {
			return ((IDataObject)item).getId();
		} 
		
		if (item != null) {
			return RendererUtil.getText(item, false, false);
		}
				
		return " ";
	}

}

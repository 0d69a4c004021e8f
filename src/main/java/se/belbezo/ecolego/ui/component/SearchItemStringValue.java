package se.belbezo.ecolego.ui.component;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;

public class SearchItemStringValue implements StringValue {
	/**
	 * Returns the id of this object if applicable, otherwise returns its
	 * rendered text.
	 * 
	 * @see IDataObject#getId()
	 */
	@Override
	public String getString(Object value) {
		if (value == null) {
			return " ";
		}
		// The value must be a SearchItem, or a ClassCastException follows. A null value or null
		// item renders as a single space.
		Object item = ((SearchItem) value).getItem();
		if (item instanceof IDataObject) {
			return ((IDataObject) item).getId();
		} else if (item != null) {
			return RendererUtil.getText(item, false, false);
		} else {
			return " ";
		}
	}

}

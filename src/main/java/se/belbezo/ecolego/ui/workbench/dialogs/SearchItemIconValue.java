/*
 * Supplies the icon shown beside a SearchItem in tables and combo boxes. Glossary, function and
 * database items get fixed icons, checked in that order. Any other item gets the icon that
 * DataObjectFactory names for the class of its wrapped object. A null value, a class with no icon
 * name or a failed image load all give no icon.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import javax.swing.Icon;

import org.jdesktop.swingx.renderer.IconValue;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;

public class SearchItemIconValue implements IconValue {

	/**
	 * Loaded once, when this instance is created.
	 */
	private final Icon dbIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/DatabaseImport16.png");
	private final Icon glossaryIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Glossary16.png");
	private final Icon functionIcon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Function16.png");
	
	public Icon getIcon(Object value) {
		
		SearchItem item = (SearchItem)value;
		if (item != null) {
			
			if (item.isGlossary()) {
				return glossaryIcon;
			}
			
			if (item.isFunction()) {
				return functionIcon;
			}
						
			if (item.isDatabase()) {
				return dbIcon;
			}			
			
			Class<?> clazz;
			
			Object i = item.getItem();
			// A reference is shown with the icon of the inventory it points to rather than one for
			// the reference itself.
			if (i instanceof InventoryReference) {
				clazz = ((InventoryReference)i).getInventory().getClass();
			} else {
				clazz = i.getClass();
			}			
			
			String text = DataObjectFactory.getExpandedTreeIcon(clazz);
			if (text != null) {
				try {
					return Resources.getImageIcon(text);
				} catch (Exception e) {
					return null;
				}
			}
		}
		
		return null;
	}

}

/*
 * Chooses the icon for a search result. Glossary, function and database items get fixed icons that
 * are loaded once per instance. Any other item gets an icon path that is looked up from the class
 * of its wrapped object.
 */
package se.belbezo.ecolego.ui.component;

import javax.swing.Icon;

import org.jdesktop.swingx.renderer.IconValue;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.resources.Resources;

public class SearchItemIconValue implements IconValue {
	private final Icon dbIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/DatabaseImport16.png");
	private final Icon glossaryIcon = Resources
			.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Glossary16.png");
	private final Icon functionIcon = Resources
			.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Function16.png");

	public Icon getIcon(Object value) {
		SearchItem item = (SearchItem) value;
		if (item != null) {
			// The checks run in this order, so an item flagged as more than one kind gets the
			// first matching icon.
			if (item.isGlossary()) {
				return glossaryIcon;
			}
			if (item.isFunction()) {
				return functionIcon;
			}
			if (item.isDatabase()) {
				return dbIcon;
			} else {
				Object i = item.getItem();
				Class<?> clazz;
				// A reference is resolved to its inventory, so the icon follows the referenced
				// object's class rather than the reference's class.
				if (i instanceof InventoryReference) {
					clazz = ((InventoryReference) i).getInventory().getClass();
				} else {
					clazz = i.getClass();
				}
				String text = DataObjectFactory.getExpandedTreeIcon(clazz);
				if (text != null) {
					// If the path fails to load, no icon is shown instead of the exception
					// propagating.
					try {
						return Resources.getImageIcon(text);
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}
}

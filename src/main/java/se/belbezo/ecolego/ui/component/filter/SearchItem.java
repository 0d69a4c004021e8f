package se.belbezo.ecolego.ui.component.filter;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;

/**
 * An entry of the search and glossary lists: wraps a glossary item, function, entry (as an
 * inventory reference), index, data object or database item together with the name it is listed
 * and inserted by. Items sort by name, ignoring case.
 */
public class SearchItem implements Comparable<SearchItem> {
	private final Object item;
	private final String name;

	private SearchItem(Object item, String name) {
		this.item = item;
		this.name = name != null ? name : "";
	}

	public SearchItem(GlossaryItem item) {
		this(item, item.getName());
	}

	public SearchItem(IFunction function) {
		this(function, function.getName());
	}

	public SearchItem(EntryDataObject<?> entry) {
		this(new InventoryReference(entry), entry.getId());
	}

	public SearchItem(IIndex index) {
		this(index, index.getName());
	}

	public SearchItem(IDataObject dataObject) {
		this(dataObject, dataObject.getName());
	}

	public SearchItem(DatabaseDefinition definition) {
		this(definition, definition.getName());
	}

	public SearchItem(DatabaseInstance instance) {
		this(instance, instance.getDefinition().getName());
	}

	public Object getItem() {
		return item;
	}

	public String getName() {
		return name;
	}

	public boolean isGlossary() {
		return item instanceof GlossaryItem;
	}

	public boolean isFunction() {
		return item instanceof IFunction;
	}

	public boolean isDatabase() {
		return item instanceof DatabaseDefinition || item instanceof DatabaseInstance;
	}

	@Override
	public int compareTo(SearchItem other) {
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}

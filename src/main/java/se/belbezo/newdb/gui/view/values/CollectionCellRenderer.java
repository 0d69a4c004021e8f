package se.belbezo.newdb.gui.view.values;

import javax.swing.table.DefaultTableCellRenderer;

import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;

/**
 * Shows a vector as its numbers and a lookup table as its number of points.
 */
@SuppressWarnings("serial")
public class CollectionCellRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		if (value instanceof DatabaseCollection) {
			DatabaseCollection collection = (DatabaseCollection) value;
			if (collection.getType() == DatabaseCollectionType.MAP)
				setText("Lookup table (" + collection.getXValues().size() + " points)");
			else
				setText(String.valueOf(collection.getXValues()));
		} else {
			setText(value != null ? value.toString() : "");
		}
	}
}

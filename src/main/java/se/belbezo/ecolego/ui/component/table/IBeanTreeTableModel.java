/*
 * Tree-table model contract adding empty values, per-column prototypes and default visibility, and
 * row-to-bean lookup.
 */
package se.belbezo.ecolego.ui.component.table;

import org.jdesktop.swingx.treetable.TreeTableModel;

public interface IBeanTreeTableModel<V> extends TreeTableModel {

	public V createEmptyValue();
	public Object getPrototypeValue(int column);
	public boolean isVisibleByDefault(int column);
	public Object getBean(Object row);
	
}

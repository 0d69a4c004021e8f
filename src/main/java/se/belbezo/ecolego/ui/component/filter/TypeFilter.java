/*
 * Keeps rows or tree nodes whose type name equals a chosen type. Strings are compared directly,
 * and IDataObjects are compared through their factory type name. The ALL_TYPES sentinel, also set
 * in place of null, turns filtering off.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * All rows are filtered based on whether the value in table column matches the type.
 * 
 * A special value of {@link #ALL_TYPES} (set when <code>null</code> is given) accepts all entries.
 * 
 */
public class TypeFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {
	
	/**
	 * Checked by identity (==) in test and toString. A different String with the same text is
	 * therefore treated as an ordinary type name.
	 */
	public static final String ALL_TYPES = EcolegoMessages.getString("TypeFilter.AllTypes");
	
	/**
	 * Starts unfiltered, so every row passes until a type is set.
	 */
	protected String type = ALL_TYPES;
	
	public TypeFilter(int col) {
		super(new int[] { col });
	}
	
	/**
	 * A null type maps to ALL_TYPES, so clearing the selection shows everything.
	 */
	public void setType(String type) {
		if (type == null) {
			type = ALL_TYPES ;
		}
		this.type = type;
	}
	
	public String getType() {
		return type;
	}

	public void release() {
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return test(object);
	}

	protected boolean test(Object object) {
		// For example, with type "X", the value "X" passes, an IDataObject whose type name is "X"
		// passes, and null or any other kind of value fails.
		if (type == ALL_TYPES) {
			return true;
		} else if (object instanceof String) {
			return type.equals(object) ;
		} else if (object instanceof IDataObject) {
			return type.equals(DataObjectFactory.getTypeName((IDataObject) object));
		} else {
			return false;
		}
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean showHidden) {
		// Tree nodes are judged by their user object, using the same test as table rows.
		return TypeFilter.this.test(node.getUserObject());
	}
	
	@Override
	public String toString() {
		// Empty while not filtering; otherwise the type label, a colon and the chosen type.
		if (type == ALL_TYPES) {
			return "";
		}
		return new StringBuilder(Labels.TYPE).append(Labels.COLON).append(type).toString();
	}
}

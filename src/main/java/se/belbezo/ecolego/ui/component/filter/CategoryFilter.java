/*
 * Row and tree-node filter that keeps entries of one category. The ALL_CATEGORIES sentinel, which
 * is also the initial value, turns filtering off. An entry's value may be the category itself or a
 * data object whose category is compared with equals.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public class CategoryFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

	/**
	 * Compared by identity, so only this instance means no filtering.
	 */
	public static final ICategory ALL_CATEGORIES = new DefaultCategory(
			EcolegoMessages.getString( "CategoryFilter.AllCategoriesLabel" ) );

	ICategory category = ALL_CATEGORIES;

	public CategoryFilter(int col) {
		super(new int[] { col });
	}

	public void setCategory(ICategory type) {
		// null is mapped to the sentinel, so a cleared selection shows everything.
		if (type == null) {
			type = ALL_CATEGORIES;
		}
		this.category = type;
	}

	public ICategory getCategory() {
		return category;
	}

	public void release() {
		category = null;
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return check(object);
	}

	/**
	 * When a specific category is chosen, a null value or a null category is excluded. Any value
	 * that isn't a category is cast to IDataObject.
	 */
	private boolean check(Object object) {
		if (category == CategoryFilter.ALL_CATEGORIES) {
			return true;
		} else if (object != null) {
			ICategory category;
			if (object instanceof ICategory) {
				category = (ICategory) object;
			} else {
				category = ((IDataObject) object).getCategory();
			}
			if (category != null) {
				return category.equals(this.category);
			}
		}
		return false;
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
		return check(node.getUserObject());
	}

	@Override
	public String toString() {
		if (category == ALL_CATEGORIES) {
			return "";
		} else {
			// Builds the category label, a colon and the category's string form; it is empty when
			// all categories are shown.
			return new StringBuilder(Labels.CATEGORY).append(Labels.COLON).append(category).toString();
		}
	}

}

package se.belbezo.ecolego.ui.component.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

/**
 * Accepts a tree node only when every filter accepts it, checking the varargs array first and then
 * the list, and stopping at the first refusal. Null entries in the array are skipped. With no
 * filters at all, every node is accepted.
 */
public class AndFilter<T> implements TreeModelTransformer.Filter<T> {

	private final List<TreeModelTransformer.Filter<T>> filters;
	private final TreeModelTransformer.Filter<T>[] builtInFilters;

	public AndFilter(final TreeModelTransformer.Filter<T>... builtInFilters) {
		// The list is empty, so only the varargs filters apply.
		this(Collections.<TreeModelTransformer.Filter<T>>emptyList(), builtInFilters);
	}
	
	public AndFilter(final List<TreeModelTransformer.Filter<T>> filters, final TreeModelTransformer.Filter<T>... builtInFilters) {
		this.filters = filters;
		this.builtInFilters = builtInFilters;
	}
	
	@Override
	public boolean acceptNode(final TreePath parent, final T node, final boolean leaf) {
		for (TreeModelTransformer.Filter<T> filter : builtInFilters) {
			if (filter != null && !filter.acceptNode(parent, node, leaf)) {
				return false;
			}			
		}
		for (TreeModelTransformer.Filter<T> filter : filters) {
			if (!filter.acceptNode(parent, node, leaf)) {
				return false;
			}
		}
		return true;
	}
}

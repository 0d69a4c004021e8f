package se.belbezo.newdb.gui.view.values;

import java.util.Collections;
import java.util.List;

/**
 * The ids of the comments, references or attachments of a table cell.
 */
public abstract class AbstractRef {

	private final List<Integer> refs;

	protected AbstractRef(List<Integer> refs) {
		this.refs = refs != null ? refs : Collections.<Integer> emptyList();
	}

	public List<Integer> getRefs() {
		return refs;
	}

	public int getCount() {
		return refs.size();
	}
}

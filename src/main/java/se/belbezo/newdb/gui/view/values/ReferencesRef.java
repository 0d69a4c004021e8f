/*
 * Tags a cell's ids as references, rendered with the first reference's name.
 */
package se.belbezo.newdb.gui.view.values;

import java.util.List;

public class ReferencesRef extends AbstractRef {

	public ReferencesRef(List<Integer> refs) {
		super(refs);
	}
}

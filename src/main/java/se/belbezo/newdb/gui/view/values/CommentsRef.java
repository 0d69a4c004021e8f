/*
 * Tags a cell's ids as comments, rendered with the first comment's text.
 */
package se.belbezo.newdb.gui.view.values;

import java.util.List;

public class CommentsRef extends AbstractRef {

	public CommentsRef(List<Integer> refs) {
		super(refs);
	}
}

/*
 * Tags a cell's ids as attachments; RefCellRenderer picks its icon by type.
 */
package se.belbezo.newdb.gui.view.values;

import java.util.List;

public class AttachmentsRef extends AbstractRef {

	public AttachmentsRef(List<Integer> refs) {
		super(refs);
	}
}

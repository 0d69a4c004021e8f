package se.belbezo.newdb.gui.view.values;

import java.util.List;

public class AttachmentsRef extends PuckoRef {

	public AttachmentsRef(List<Integer> refs) {
		super(refs);
	}
}

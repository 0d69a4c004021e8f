/*
 * Writes a ChangeTracker's edit list as a history element, with one edit element per entry in list
 * order. storeEdit first writes the fields common to all edits. For a compound edit it then
 * recurses into the children, so they nest inside their parent's element; for an indexed edit it
 * adds the index list instead.
 */
package se.belbezo.ecolego.io.writers.history;

import java.io.Writer;
import java.util.List;

import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.ChangeTracker.CompoundEdit;
import se.belbezo.ecolego.domain.model.ChangeTracker.Edit;
import se.belbezo.ecolego.domain.model.ChangeTracker.IndexedEdit;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.util.StringUtil;

public class HistoryXMLPersistence extends BasicXMLPersistence<ChangeTracker> {

	public HistoryXMLPersistence(Writer writer) {
		super(writer);
	}

	@Override
	public void store(ChangeTracker history) {
		startTag("history");
		List<Edit> list = history.getEdits();
		for (Edit edit : list) {
			storeEdit(edit);
		}
		endTag("history");
	}

	private void storeEdit(Edit edit) {
		// The attribute set is shared and storeEdit recurses, so it is cleared first. A plain edit
		// therefore gets no type attribute.
		clearAttributes();
		if (edit instanceof CompoundEdit) {
			setAttribute("type", "compound");
		} else if (edit instanceof IndexedEdit) {
			setAttribute("type", "indexed");
		}
		startTag("edit", attr); // Basic edit info
		{
			fullTag("time", edit.getTime());
			fullTag("property", edit.getProperty());
			fullCDATATag("message", edit.getMessage());
			fullTag("old-value", edit.getOldValue());
			fullTag("new-value", edit.getNewValue());
			// This type element holds the edit's own type name. It is separate from the type
			// attribute, which marks the edit's class.
			if (edit.getType() != null) {
				fullTag("type", edit.getType().name());
			}
			if (edit.getSource() != null) {
				fullTag("source", edit.getSource().toString());
			}

			// Compound edits store their child edits nested inside this element
			if (edit instanceof CompoundEdit) {
				for (Edit e : ((CompoundEdit) edit).getEdits()) {
					storeEdit(e);
				}
			} else if (edit instanceof IndexedEdit) {
				fullTag("indices", StringUtil.toString(((IndexedEdit) edit).getIndices()));
			}
		}
		endTag("edit");
	}
}

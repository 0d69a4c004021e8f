/*
 * Lets the user pick a set of tags. showDialog preselects the given tags in a tag panel, confirm
 * keeps the panel's selection for getTags, and cancel sets it to null.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.editors.instances.DatabaseEditTagPanel;

class SelectTagsDialog extends AbstractDialog {

	private DatabaseEditTagPanel tagP;
	private Set<String> tags;

	public SelectTagsDialog() {
		getDialog().setTitle(EcolegoMessages.getString("SelectTagsDialog.Title")); //$NON-NLS-1$
	}

	public void cancel() {
		tags = null;
		super.cancel();
	}

	public void confirm() {
		tags = tagP.getSelectedItems();
		super.confirm();
	}

	protected void createComponents() {
		tagP = new DatabaseEditTagPanel(null);
	}

	protected JComponent createView() {
		return tagP.getView();
	}

	protected void release() {
	}

	public void showDialog(List<String> tags) {
		// The old selection is cleared first, so tags from an earlier call do not remain; a null
		// list adds none.
		tagP.clearSelection();
		if (tags != null) {
			for (String tag : tags) {
				tagP.addItem(tag);
			}
		}
		super.showDialog();
	}

	public Set<String> getTags() {
		return tags;
	}

	/**
	 * Needs tagP, so it works only after createComponents has run.
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		tagP.setDatabaseModel(databaseModel);
	}

}

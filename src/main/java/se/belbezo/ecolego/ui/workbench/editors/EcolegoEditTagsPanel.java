package se.belbezo.ecolego.ui.workbench.editors;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.ecolego.domain.model.AnnotationModel;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.newdb.gui.editors.instances.AbstractEditTagPanel;

/**
 * A class that handles the tags for parameters.
 */

public class EcolegoEditTagsPanel extends AbstractEditTagPanel {

	private AnnotationModel annotationModel;

	// ************************************************************************
	// PUBLIC METHODS
	// ************************************************************************
	/**
	 * Sets the annotation model that provides the available tags and refreshes
	 * the combo box.
	 * 
	 * @param annotationModel
	 */
	public void setAnnotationModel(AnnotationModel annotationModel) {
		this.annotationModel = annotationModel;
		// The selection is cleared first because refreshModel checks each tag against the current
		// selection.
		clearSelection();
		refreshModel();
	}

	protected void refreshModel() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) getComboBox().getModel();
		if (annotationModel == null) {
			clearSelection();
			model.removeAllElements();
		} else {
			Collection<ITag> tags = annotationModel.getAllTags();
			// Names that the current model does not have are no longer offered.
			Set<String> names = new HashSet<String>();
			for (ITag t : tags) {
				names.add(t.getName());
			}
			for (int i = model.getSize() - 1; i >= 0; i--) {
				if (!names.contains(model.getElementAt(i))) {
					model.removeElementAt(i);
				}
			}
			for (ITag t : tags) {
				String tag = t.getName();				
				// Listed tags are removed if selected, and unlisted ones are added only if
				// unselected, so the box offers unselected tags.
				if (model.getIndexOf(tag) != -1) {
					if (isSelectedItem(tag))
						model.removeElement(tag);
				} else {
					if (!isSelectedItem(tag))
						model.addElement(tag);
				}
			}
		}
	}

	public void clearBox() {
		getComboBox().setSelectedIndex(-1);
	}

}

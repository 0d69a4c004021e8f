/*
 * Keeps a combo box of tag names in step with an annotation model. Setting a model clears the
 * selection before refreshModel rebuilds the list, which first prunes stale names and then adds or
 * removes each model tag by its selected state.
 */
package se.belbezo.ecolego.ui.component;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.ecolego.domain.model.AnnotationModel;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.newdb.gui.editors.instances.AbstractEditTagPanel;

public class EcolegoEditTagsPanel extends AbstractEditTagPanel {
	
	private AnnotationModel annotationModel;

	public EcolegoEditTagsPanel() {
		super();
	}

	public void setAnnotationModel(AnnotationModel annotationModel) {
		this.annotationModel = annotationModel;
		clearSelection();
		refreshModel();
	}

	// Offers the model's tags that are not already selected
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
			// Walks backward so that each removal shifts only indexes already checked.
			for (int i = model.getSize() - 1; i >= 0; i--) {
				if (!names.contains(model.getElementAt(i))) {
					model.removeElementAt(i);
				}
			}
			for (ITag t : tags) {
				String tag = t.getName();
				// A listed name is dropped once it is selected, and an unlisted one is added only
				// while unselected.
				if (model.getIndexOf(tag) != -1) {
					if (isSelectedItem(tag)) {
						model.removeElement(tag);
					}
				} else {
					if (!isSelectedItem(tag)) {
						model.addElement(tag);
					}
				}
			}
		}
	}

	public void clearBox() {
		// Index -1 leaves no item selected but keeps every entry.
		getComboBox().setSelectedIndex(-1);
	}

}

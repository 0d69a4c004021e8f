/*
 * Lets the user choose tags from a data model's annotation model. The combo box lists the tags not
 * yet chosen. A chosen tag moves out of the combo into the inherited item panel, and a removed one
 * returns to its sorted place. A property listener on the annotation model keeps the combo in step
 * when tags are added or deleted.
 */
package se.belbezo.ecolego.ui.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.gui.components.AbstractItemPanel;

public class EcolegoTagPanel extends AbstractItemPanel<ITag> implements PropertyChangeListener{

	private DataModel dataModel;

	public EcolegoTagPanel() {
		super(EcolegoMessages.getString("EcolegoTagPanel.AllTagsLabel")); //$NON-NLS-1$
	}
	
	public void setDataModel(DataModel dataModel) {
		// Setting the same model again does nothing; otherwise the listener moves from the old
		// model to the new one, so only one model is observed.
		if (this.dataModel != dataModel) {
			if (this.dataModel != null) {
				this.dataModel.getAnnotationModel().removePropertyChangeListener(this);			
			}
			
			this.dataModel = dataModel;
			// The selection is cleared before reading, so the reload below may list every tag.
			clearSelection();

			if (this.dataModel != null) {
				dataModel.getAnnotationModel().addPropertyChangeListener(this);
				readValues();
			}
			else {
				@SuppressWarnings("unchecked")		
				DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
				model.removeAllElements();
			}
		}
	}

	private void readValues() {
		Collection<ITag> tagSet = dataModel.getAnnotationModel().getAllTags();
		readValues(tagSet);		
	}

	/**
	 * Refills the combo with the given tags sorted by DATA_OBJECT_COMPARATOR. It does not check
	 * the current selection, so tags already chosen are listed again. An empty collection empties
	 * the combo.
	 */
	public void readValues(Collection<ITag> tagSet) {
		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
		model.removeAllElements();
		
		ITag[] tags = new ITag[tagSet.size()];
		tags = tagSet.toArray(tags);
		Arrays.sort(tags, DomainUtil.DATA_OBJECT_COMPARATOR);
		GUIUtil.copyInto(model, tags);
	}

	@Override
	public void addItem(ITag object) {
		super.addItem(object);
		
		@SuppressWarnings("unchecked")		
		DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
		// A chosen tag leaves the combo so it is not offered a second time.
		model.removeElement(object);		
	}
	
	@Override
	public void removeItem(ITag object) {
		super.removeItem(object);
		
		@SuppressWarnings("unchecked")		
		DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
		// The insertion index uses the comparator from readValues, so the combo stays in sorted
		// order.
		int idx = GUIUtil.findIndex(model, object,DomainUtil.DATA_OBJECT_COMPARATOR);
		model.insertElementAt(object,idx);
	}
	

	public void refreshModel() {
		
	}
	
	public void configure() {
		
	}

	public void notifyDataChanged() {
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		  	if (evt.getPropertyName().equals("elements")) {
		  		
				// An "elements" event carries a new tag as its new value and a deleted tag as its
				// old value.
				if( evt.getNewValue() instanceof ITag) {
					@SuppressWarnings("unchecked")		
					DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
					ITag tag = (ITag)evt.getNewValue();
					int idx = GUIUtil.findIndex(model, tag,DomainUtil.DATA_OBJECT_COMPARATOR);					
					model.insertElementAt(tag,idx);
				} else if( evt.getOldValue() instanceof ITag) {
					@SuppressWarnings("unchecked")		
					DefaultComboBoxModel<ITag> model = (DefaultComboBoxModel<ITag>)getComboBox().getModel();
					model.removeElement(evt.getOldValue());
					// Calls super.removeItem rather than this class's override, which would put
					// the deleted tag back into the combo.
					super.removeItem((ITag) evt.getOldValue());
				}
		  	}	
	}
	
	/**
	 * @return the selected tags
	 */
	public Set<ITag> getSelectedTags() {
		return getSelectedItems();
	}

	/**
	 * @return true if tags are selected
	 */
	public boolean hasSelectedTags() {
		// True while the inherited buttons collection is non-empty.
		return !buttons.isEmpty();
	}
	
}

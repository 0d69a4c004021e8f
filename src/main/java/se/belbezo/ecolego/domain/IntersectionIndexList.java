/*
 * Index list holding clones of the indices whose names appear in both a source and a target index
 * list, kept in step as either list changes. Each setter detaches this object's handler from the
 * previous list, attaches one to the new list and calls regenerate to rebuild the contents.
 * IndexListHandler then applies element events (add, remove, replace, swap), renames and enabled
 * changes from either list one at a time. Its name joins the two list names, and the root list and
 * type come from the source list.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.EventUtil;

public class IntersectionIndexList extends EcolegoIndexList {

	private EcolegoIndexList sourceIndexList;
	private EcolegoIndexList targetIndexList;
	
	private IndexListHandler sourceIndexListHandler;
	private IndexListHandler targetIndexListHandler;
	
	public IntersectionIndexList() {
		this(null,null);
	}
	
	public IntersectionIndexList(EcolegoIndexList sourceIndexList,EcolegoIndexList targetIndexList) {
		// The empty name is not used by getName, which builds it from the two lists. The first
		// setter call runs while the target is still null, so it clears; the second fills the
		// list.
		super("");
		setSourceIndexList(sourceIndexList);
		setTargetIndexList(targetIndexList);
	}
	
	public EcolegoIndexList getSourceIndexList() {
		return sourceIndexList;
	}

	public void setSourceIndexList(EcolegoIndexList sourceIndexList) {
		EcolegoIndexList old = this.sourceIndexList;
		if (old != null) {
			old.removePropertyChangeListener(sourceIndexListHandler);
		}
		this.sourceIndexList = sourceIndexList;
		if (this.sourceIndexList != null) {
			if (sourceIndexListHandler == null) {
				sourceIndexListHandler = new IndexListHandler();
			}
			sourceIndexList.addPropertyChangeListener(sourceIndexListHandler);
		}
		regenerate(sourceIndexList, targetIndexList);
	}

	public EcolegoIndexList getTargetIndexList() {
		return targetIndexList;
	}

	public void setTargetIndexList(EcolegoIndexList targetIndexList) {
		EcolegoIndexList old = this.targetIndexList;
		if (old != null) {
			old.removePropertyChangeListener(targetIndexListHandler);
		}
		this.targetIndexList = targetIndexList;
		if (this.targetIndexList != null) {
			if (targetIndexListHandler == null) {
				targetIndexListHandler = new IndexListHandler();
			}
			targetIndexList.addPropertyChangeListener(targetIndexListHandler);
		}
		regenerate(targetIndexList, sourceIndexList);
	}

	public void regenerate(EcolegoIndexList newList,EcolegoIndexList otherList) {
		if (otherList == null || newList == null) {
			clear();
		} else {
			// Removals are gathered first so the list is not changed while this loop iterates it.
			List<IIndex> toRemoveList = new ArrayList<IIndex>();
			for (IIndex oldIndex : this) {
				if (newList.getByName(oldIndex.getName()) == null) {
					IIndex toRemove = getByName(oldIndex.getName());
					toRemoveList.add(toRemove);
				}
			}
			for (IIndex toRemove : toRemoveList) {
				remove(toRemove);
			}
			// Example: newList {a, b, c} and otherList {b, c, d} give clones of b and c, in
			// newList order, skipping names already held.
			for (IIndex sourceIndex : newList) {
				if (otherList.getByName(sourceIndex.getName()) != null && getByName(sourceIndex.getName()) == null) {
					IIndex toAdd = DataObjectFactory.clone(sourceIndex);
					add(toAdd);
				}
			}
		}
	}
	
	@Override
	public EcolegoIndexList getRootIndexList() {
		// Requires a non-null source list.
		return sourceIndexList.getRootIndexList();
	}
	
	private class IndexListHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof EcolegoIndexList && "elements".equals(evt.getPropertyName())) {
				IIndex oldIndex = (IIndex) evt.getOldValue();
				IIndex newIndex = (IIndex) evt.getNewValue();
				if (EventUtil.isAdded(evt)) {
					String name = newIndex.getName();
					// Both lists are checked, since an index added to one list belongs here only
					// if the other already has that name.
					if (sourceIndexList.getByName(name) != null && targetIndexList.getByName(name) != null) {
						add(DataObjectFactory.clone(newIndex));
					}
				} else if (EventUtil.isRemoved(evt)) {
					// Removal from either list drops the shared name.
					IIndex toRemove = getByName(oldIndex.getName());
					if (toRemove != null) {
						remove(toRemove);
					}
				} else if (EventUtil.isReplace(evt)) {
					String oldName = oldIndex.getName();
					IIndex toReplace = getByName(oldName);
					if (toReplace != null) {
						String newName = newIndex.getName();
						// The replacement keeps the old position only when its new name is in both
						// lists; otherwise the old copy is simply dropped.
						if (sourceIndexList.getByName(newName) != null && targetIndexList.getByName(newName) != null) {
							set(indexOf(toReplace),DataObjectFactory.clone(newIndex));
						} else {
							remove(toReplace);
						}
					}
				} else if (EventUtil.isSwap(evt)) {
					String nameA = oldIndex.getName();
					String nameB = newIndex.getName();
					IIndex a = getByName(nameA);
					IIndex b = getByName(nameB);
					if (a != null && b != null) {
						swap(a, b);
					}
				}
			} else if ("name".equals(evt.getPropertyName())) {
				//handle name change only if both lists contain an index with the new name
				String oldName = (String) evt.getOldValue();
				String newName = (String) evt.getNewValue();
				IIndex toUpdate = getByName(oldName);
				if (toUpdate != null && sourceIndexList.getByName(newName) != null && targetIndexList.getByName(newName) != null) {
					try {
						toUpdate.setName(newName);
					} catch (Exception e) {
						Resources.log("Failed to update index name",e);
						e.printStackTrace();
					}
				}
			} else if ("enabled".equals(evt.getPropertyName())) {
				// The event source is an index, and its copy here is enabled only when the index
				// is enabled in both lists.
				String name = ((IIndex)evt.getSource()).getName();
				IIndex toUpdate = getByName(name);
				if (toUpdate != null ) {
					IIndex sourceIndex = sourceIndexList.getByName(name);
					IIndex targetIndex = targetIndexList.getByName(name);
					if (sourceIndex != null && targetIndex != null) {
						toUpdate.setEnabled(sourceIndex.isEnabled() && targetIndex.isEnabled());
					}
				}
			}
		}
		
	}
	
	@Override
	public String getName() {
		// Example: a source named x and a target named y give x_y; a missing source gives y, and a
		// missing target gives x_.
		StringBuilder builder = new StringBuilder();
		if (sourceIndexList != null) {
			builder.append(sourceIndexList.getName());
			builder.append("_");
		}
		if (targetIndexList != null) {
			builder.append(targetIndexList.getName());
		}
		return builder.toString();
	}
	
	@Override
	public PredefinedType getType() {
		//use the target's type when the source is the root index list
		return sourceIndexList.isRootIndexList() ? targetIndexList.getType() : sourceIndexList.getType();
	}
	
	public void destroy() {
		// Detaches both handlers; the first call also empties the list because regenerate clears
		// on a null list.
		setSourceIndexList(null);
		setTargetIndexList(null);
	}
	
}

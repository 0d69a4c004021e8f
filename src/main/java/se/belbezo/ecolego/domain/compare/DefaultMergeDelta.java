/*
 * Base merge delta that stores the changed resource, its old and new values and a change type, and
 * links deltas into a tree. addChildDelta and removeChildDelta keep the child's parent pointer in
 * step with the child list. Prerequisite deltas are a separate flat list with no back link. Both
 * lists are created lazily, and their getters return an empty list until then. Subclasses supply
 * commit.
 */
package se.belbezo.ecolego.domain.compare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DefaultMergeDelta implements IMergeDelta {

	Object resource;
	
	IMergeDelta parent;
	List<IMergeDelta> childDeltas;
	List<IMergeDelta> preRequisiteDeltas;
	Object oldValue;
	Object newValue;
	Type type;
	
	public DefaultMergeDelta(Object resource, Object oldValue, Object newValue, Type type) {
		this.resource = resource;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.type = type;
	}

	public IMergeDelta getParentDelta() {
		return parent;
	}

	public boolean isCommitted() {
		// Always false here, whether or not commit has run.
		return false;
	}
	
	public void setParentDelta(IMergeDelta parent) {
		this.parent = parent;
	}
	
	public DefaultMergeDelta(Object resource) {
		// A delta built this way has no old or new value and is typed CHANGED.
		this(resource, null, null, Type.CHANGED);
	}

	public List<IMergeDelta> getChildDeltas() {
		// The empty list returned when there are no children is immutable. The real list is
		// returned live.
		return childDeltas == null ? Collections.<IMergeDelta>emptyList() : childDeltas;
	}

	public Object getResource() {
		return resource ;
	}


	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}


	public Type getType() {
		return type;
	}


	public void addChildDelta(IMergeDelta delta) {
		if(childDeltas == null) childDeltas = new ArrayList<IMergeDelta>();
		// Sets this as the child's parent before adding, so a child added to a second parent moves
		// its pointer there but stays in the first parent's list.
		delta.setParentDelta(this);
		childDeltas.add(delta);
	}

	public void removeChildDelta(IMergeDelta delta) {
		if(childDeltas == null) return;
		// Clears the parent pointer even when the delta was not in this list.
		delta.setParentDelta(null);
		childDeltas.remove(delta);
	}


	public void addPreRequisiteDelta(IMergeDelta delta) {
		if(preRequisiteDeltas == null) preRequisiteDeltas = new ArrayList<IMergeDelta>();
		preRequisiteDeltas.add(delta);
	}
	
	public List<IMergeDelta> getPreRequisiteDeltas() {
		return preRequisiteDeltas == null ? Collections.<IMergeDelta>emptyList() : preRequisiteDeltas;
	}

	public void removePreRequisiteDelta(IMergeDelta delta) {
		if(preRequisiteDeltas == null) return;
		if(preRequisiteDeltas.contains(delta)) preRequisiteDeltas.remove(delta);
	}


	@Override
	public String toString() {
		// Prints the resource and type, then one indented line per child and, after a "requires:"
		// label, each prerequisite, e.g. "Block1 Changed" followed by its children.
		StringBuilder buffer = new StringBuilder(resource.toString()).append(" ").append(type).append("\n");
		if(childDeltas != null) {
			for(IMergeDelta delta : childDeltas) buffer.append(" ").append(delta.toString()).append("\n");		
		}
		if(preRequisiteDeltas != null) {
			buffer.append("      requires:");
			for(IMergeDelta delta : preRequisiteDeltas) {
				buffer.append(" ").append(delta.toString()).append("\n");
						
			}
		}
		return buffer.toString();
	}

	public String getName() {
		// Uses the type's display name in lower case, e.g. resource "Block1" with CHANGED gives
		// "Block1 changed".
		return getResource() + " " + type.toString().toLowerCase();
	}

}

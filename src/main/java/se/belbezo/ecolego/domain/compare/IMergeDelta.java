/*
 * Contract for one node in a tree of merge changes. A node exposes the resource it changes, its
 * old and new values, its type, its children, its parent and its prerequisite deltas, and commit
 * applies the change. Type also classifies a pair of values into a change kind.
 */
package se.belbezo.ecolego.domain.compare;

import java.util.List;

public interface IMergeDelta {

	/**
	 * The type of change, added, removed, replaced or changed
	 *
	 */
		public enum Type {
		ADDED("Added"),
		REPLACED("Replaced"),
		REMOVED("Removed"),
		CHANGED("Changed");
		
		String name;
		Type(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
		
		public static  Type getType(Object oldValue, Object newValue) {
			// Two nulls give null, not a Type.
			if(oldValue == null && newValue == null) return null;
			if(oldValue == null && newValue != null) return ADDED;
			if(oldValue != null && newValue == null) return REMOVED;
			
			// Uses equals, e.g. "a" and "b" give REPLACED, and two equal non-null values give
			// CHANGED.
			if(!oldValue.equals(newValue)) return REPLACED;
			
			return CHANGED;
		}
	}


	/**
	 * Returns the resource that this constitutes a change to.
	 */
	public Object getResource();

	public Type getType();

	
	public List<IMergeDelta> getChildDeltas() ;

	public void addChildDelta(IMergeDelta delta) ;

	public void removeChildDelta(IMergeDelta delta);

	
	public Object getOldValue();

	public Object getNewValue();	

	public IMergeDelta getParentDelta();
	
	public void setParentDelta(IMergeDelta parent);

	public List<IMergeDelta> getPreRequisiteDeltas();
	
	public void removePreRequisiteDelta(IMergeDelta delta);

	public boolean isCommitted();
	
	public void commit();
	
	public String getName();

}

package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

public class GroupModel<TElement> {
	public static final String PROPERTY_ELEMENTS = "elements";
	public static final String PROPERTY_GROUPS = "groups";

	/**
	 * Insertion order matters: getGroups, getMapping and getGrps all rely on it.
	 */
	LinkedHashMap<String, List<TElement>> groupMapping = new LinkedHashMap<String, List<TElement>>();

	BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport( this );

	/**
	 * Adds an object to a group, this will be a PropertyChangeEvent sent to registered listeners.
	 *
	 * @param group the group name to add the element to.
	 * @param ref the element to add to the group.
	 */
	public void addElement( String group,
			TElement ref ) {
		/*
		 * add the object to the list
		 * inform listeners
		 */
		List<TElement> currContent = groupMapping.get( group );
		// A group event fires only when the group is created.
		if ( currContent == null ) {
			currContent = new ArrayList<TElement>();
			groupMapping.put( group, currContent );
			support.firePropertyChange( PROPERTY_GROUPS, null, group );
		}
		// Duplicates are ignored, so the element event fires only on an actual addition.
		if ( currContent.indexOf( ref ) == -1 ) {
			currContent.add( ref );
			support.firePropertyChange( PROPERTY_ELEMENTS, null, ref );
		}
	}

	/**
	 * Removes an object from a group
	 *
	 * @param group the group name to remove the object from.
	 * @param ref the element to remove
	 */
	public void removeElement( String group,
			TElement ref ) {
		/*
		 * Remove the object
		 * if last object in group also remove group
		 * inform listeners
		 */
		List<TElement> currContent = groupMapping.get( group );
		if ( currContent != null ) {
			currContent.remove( ref );
			// The element event fires even if ref was not in the group. An emptied group is
			// dropped.
			support.firePropertyChange( PROPERTY_ELEMENTS, null, ref );
			if ( currContent.isEmpty() ) {
				groupMapping.remove( group );
				support.firePropertyChange( PROPERTY_GROUPS, null, group );
			}
		}
	}

	private void printGroups() {
		for ( String g : groupMapping.keySet() ) {
			System.out.println( g + "   " );
			for ( TElement t : groupMapping.get( g ) ) {
				System.out.println( t + "; " );
			}
			System.out.println();
		}
	}

	/**
	 * Returns the live member list, which changes the model if mutated. An unknown group gives a
	 * fresh empty list.
	 */
	public List<TElement> getMembers( String group ) {
		List<TElement> mem = groupMapping.get( group );
		return mem != null ? mem : new ArrayList<TElement>();
	}

	public ArrayList<String> getGroups() {
		ArrayList<String> allGroups = new ArrayList<String>();
		allGroups.addAll( groupMapping.keySet() );
		return allGroups;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		support.addPropertyChangeListener( listener );
	}

	/**
	 * Membership uses equals via indexOf.
	 */
	public String[] getGroups( TElement object ) {
		ArrayList<String> groups = new ArrayList<String>();
		for ( String g : getGroups() ) {
			int index = groupMapping.get( g ).indexOf( object );
			if ( index > -1 ) {
				groups.add( g );
			}
		}

		return groups.toArray( new String[ 0 ] );
	}

	/**
	 * The "elements" event fires once, even if the object was in no group.
	 */
	public void removeElement( TElement object ) {
		String[] gruops = getGroups( object );
		for ( String g : gruops ) {
			groupMapping.get( g ).remove( object );
			if ( groupMapping.get( g ).size() == 0 ) {
				removeGroup( g );
			}
		}
		support.firePropertyChange( "elements", null, object );

	}

	public void removeGroup( String g ) {
		groupMapping.remove( g );
		support.firePropertyChange( "groups", null, g );

	}

	public boolean hasGroup( TElement el ) {
		String[] groups = getGroups( el );
		return groups != null && groups.length > 0;
	}

	public void removePropertyChangeListener( PropertyChangeListener listener ) {
		support.removePropertyChangeListener( listener );
	}

	/**
	 * The result holds only this group and has no listeners of its own.
	 */
	public GroupModel<TElement> getGroup( String name ) {
		GroupModel<TElement> gp =
				new GroupModel<TElement>();
		for ( TElement el : getMembers( name ) ) {
			gp.addElement( name, el );
		}

		return gp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> groups = getGroups();
		for ( int k = 0; k < groups.size(); k++ ) {
			sb.append( groups.get( k ) );
			if ( k < groups.size() - 1 ) {
				sb.append( ", " );
			}
		}
		return sb.toString();
	}

	/**
	 * @param analysisParameters The entire set of parameters.
	 * @return A mapping where all parameters are represented. Parameters which are not part of the group model will be in single groups.
	 */
	public LinkedHashMap<String, List<TElement>> getMapping( List<TElement> analysisParameters ) {
		// Group lists are shared with this model, not copied.
		LinkedHashMap<String, List<TElement>> extendedMap = new LinkedHashMap<String, List<TElement>>();
		for ( Map.Entry<String, List<TElement>> entry : groupMapping.entrySet() ) {
			extendedMap.put( entry.getKey(), entry.getValue() );
		}
		for ( TElement element : analysisParameters ) {
			if ( !hasGroup( element ) ) {
				List<TElement> singleton = new ArrayList<TElement>();
				singleton.add( element );
				// The name comes from toString, with a counter added on clashes: "a" taken gives
				// "a1", then "a2".
				extendedMap.put( getUniqueGroupName( extendedMap, element.toString() ), singleton );
			}
		}

		return extendedMap;
	}

	private String getUniqueGroupName( LinkedHashMap<String, List<TElement>> map, String start ) {

		String key = start;
		int suffix = 1;
		while ( map.containsKey( key ) ) {
			key = start + suffix++;
		}
		return key;
	}

	/**
	 * An element in several groups gets the index of its first group. Ungrouped elements are
	 * numbered after all groups. Example: groups [g0, g1] with params [x in g1, y, z] give [1, 2,
	 * 3].
	 */
	public int[] getGrps( List<TElement> analysisParameters ) {
		int[] grps = new int[ analysisParameters.size() ];
		int unGroupedIndex = getGroups().size();
		for ( int k = 0; k < grps.length; k++ ) {
			String[] groups = getGroups( analysisParameters.get( k ) );
			if ( groups != null && groups.length > 0 ) {
				int ind = getGroups().indexOf( groups[ 0 ] );
				grps[ k ] = ind;
			} else {
				grps[ k ] = unGroupedIndex++;
			}
		}

		return grps;
	}

	/**
	 * Shares the same map, so later changes through either model affect both.
	 */
	public void copy( GroupModel<TElement> groupModel ) {
		this.groupMapping = groupModel.groupMapping;
	}

}

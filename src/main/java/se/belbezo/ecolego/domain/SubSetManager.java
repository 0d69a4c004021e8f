/*
 * Mirrors changes of a superset index list onto a subset list: the constructor registers an inner
 * listener on the superset, and each event it gets is matched to the subset by index name.
 * Removals, replacements and swaps act on the matching subset entries, renames and enabled flags
 * are copied onto them, and additions are ignored, so the subset never grows from here. destroy
 * unregisters the listener; until then the superset holds a reference to this manager through it.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.EventUtil;

/**
 * Keeps a subset of indices in step with its superset: removals, replacements,
 * swaps, renames and enabled changes in the superset are applied to the
 * matching indices of the subset.
 */
public class SubSetManager {

	private final EcolegoIndexList subSet;
	private final EcolegoIndexList original;
	private final IndexHandler indexHandler;

	/**
	 * The listener goes on the superset only; the subset gets no listener and is changed only from
	 * here.
	 */
	public SubSetManager( EcolegoIndexList superSet, EcolegoIndexList subSet ) {
		this.subSet = subSet;
		this.original = superSet;
		indexHandler = new IndexHandler();
		original.addPropertyChangeListener( indexHandler );
	}

	public EcolegoIndexList getSubSet() {
		return this.subSet;
	}

	public EcolegoIndexList getSuperSet() {
		return original;
	}

	public void destroy() {
		if ( original != null ) {
			original.removePropertyChangeListener( indexHandler );
		}
	}

	private class IndexHandler implements PropertyChangeListener {
		public void propertyChange( PropertyChangeEvent evt ) {
			// Events whose source is a list describe structural changes, while events whose source
			// is an index describe a change to one member.
			if ( evt.getSource() instanceof EcolegoIndexList ) {
				if ( EventUtil.isRemoved( evt ) ) {
					IIndex oldIndex = ( IIndex ) evt.getOldValue();
					IIndex subSetIndex = subSet.getByName( oldIndex.getName() );
					if ( subSetIndex != null ) {
						subSet.remove( subSetIndex );
					}
				} else if ( EventUtil.isAdded( evt ) ) {
					// added indices are not copied to the subset
				} else if ( EventUtil.isReplace( evt ) ) {
					DefaultIndex oldIndex = ( DefaultIndex ) evt.getOldValue();
					// The subset entry is found by the old name because it is a separate object;
					// its position decides where the copy goes, and -1 leaves the subset
					// unchanged.
					DefaultIndex oldSubSetIndex = ( DefaultIndex ) subSet.getByName( oldIndex.getName() );

					DefaultIndex newIndex = ( DefaultIndex ) evt.getNewValue();
					int pos = subSet.indexOf( oldSubSetIndex );
					if ( pos != -1 ) {
						// A copy is stored, so the subset does not hold the superset's own index
						// object.
						DefaultIndex newIndexClone = new DefaultIndex( newIndex );
						subSet.set( pos, newIndexClone );
					}
				} else if ( EventUtil.isSwap( evt ) ) {
					IIndex a = ( IIndex ) evt.getOldValue();
					IIndex b = ( IIndex ) evt.getNewValue();
					IIndex subSetA = subSet.getByName( a.getName() );
					IIndex subSetB = subSet.getByName( b.getName() );
					// The swap happens only when both indices are in the subset; if just one is,
					// the subset order stays as it is.
					if ( subSetA != null && subSetB != null ) {
						subSet.swap( subSetA, subSetB );
					}
				}
			} else if ( evt.getSource() instanceof IIndex ) {
				if ( "name".equals( evt.getPropertyName() ) ) {
					// The lookup uses the old name because the subset entry still carries it, e.g.
					// renaming "a" to "b" in the superset finds subset entry "a" and renames it
					// "b".
					IIndex index = subSet.getByName( ( String ) evt.getOldValue() );
					if ( index != null ) {
						try {
							index.setName( ( String ) evt.getNewValue() );
						} catch ( PropertyVetoException e ) {
							Resources.log( "Failed to update index name", e );
							e.printStackTrace();
						}
					}
				} else if ( "implicitlyEnabled".equals(evt.getPropertyName()) ) {
					// Here the name is read from the source index itself, since an enabled change
					// leaves the name as it was.
					IIndex index = subSet.getByName( ((IIndex)(evt.getSource())).getName() );
					if ( index != null) {
						index.setEnabled( (Boolean)evt.getNewValue() );
					}
				}
			}

		}
	}

}

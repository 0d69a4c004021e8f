/*
 * Computes the index lists of a transfer from its two ends: it listens for "index-lists" property
 * changes and rebuilds them through setupIndexLists. When one end is a source/sink, the other
 * end's lists are used as they are; between two compartments each dimension gets the shared list
 * or an IntersectionIndexList of both. sortTargetList is shared with Transfer.canAddTransfer, so
 * both line up target lists with source lists the same way.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.util.DomainUtil;

public class TransferIndexListHandler implements PropertyChangeListener {

    Transfer con;

    public TransferIndexListHandler( Transfer con ) {
        this.con = con;
    }

    /**
     * Legality is checked first; for an illegal pair the current lists are kept, but the transfer
     * is still invalidated at the end.
     */
    void setupIndexLists() {
        IComponent source = con.getSource();
        IComponent target = con.getTarget();
        boolean legalSourceAndTarget = Transfer.canAddTransfer( source, target );
        EcolegoIndexList[] indexLists = null;
        if ( legalSourceAndTarget ) {
            if ( source instanceof SourceSink ) {
                indexLists = DomainUtil.getIndexListsForScenario( ( EntryDataObject<?> ) target );
            } else if ( target instanceof SourceSink ) {
                indexLists = DomainUtil.getIndexListsForScenario( ( EntryDataObject<?> ) source );
            } else {
                // both source and target must be compartments
                EntryDataObject<?> sedo = ( EntryDataObject<?> ) source;
                // An sDim of 0 gives an empty array, which still replaces the transfer's lists.
                int sDim = sedo.getDimensionForScenario();
                indexLists = new EcolegoIndexList[ sDim ];
                if ( sDim > 0 ) {
                    EntryDataObject<?> tedo = ( EntryDataObject<?> ) target;
                    EcolegoIndexList[] sLists = DomainUtil.getIndexListsForScenario( sedo );
                    EcolegoIndexList[] tLists = DomainUtil.getIndexListsForScenario( tedo );
                    // Reordering is only needed with two or more dimensions and differing arrays;
                    // canAddTransfer has already checked that every slot then finds a matching
                    // root.
                    if ( sDim > 1 && !Arrays.equals( sLists, tLists ) ) {
                        tLists = sortTargetList( sLists, tLists );
                    }
                    for ( int i = 0; i < sLists.length; i++ ) {
                        final EcolegoIndexList s = sLists[ i ];
                        final EcolegoIndexList t = tLists[ i ];
                        // since the sDim == tDim, we already know that the index
                        // lists are compatible
                        if ( s != t ) {
                            // Two distinct lists with one root are combined into an
                            // IntersectionIndexList instead of taking either side alone.
                            indexLists[ i ] = new IntersectionIndexList( s, t );
                        } else {
                            // same list on both sides
                            indexLists[ i ] = s;
                        }
                    }
                }
            }
        }

        if ( indexLists != null ) {
            con.setIndexLists( indexLists );
        }
        con.invalidate();
    }

    static EcolegoIndexList[] sortTargetList( EcolegoIndexList[] sLists, EcolegoIndexList[] tLists ) {
        // sort the target list after source list
        EcolegoIndexList[] sorted = new EcolegoIndexList[ tLists.length ];
        // Each target list goes to the slot of the source list with the same root, e.g. source [A,
        // B] and target [B2, A2], where A2 shares A's root, gives [A2, B2]; a target with no match
        // leaves its slot null.
        for ( int i = 0; i < sorted.length; i++ ) {
            EcolegoIndexList list = tLists[ i ];
            for ( int s = 0; s < sLists.length; s++ ) {
                if ( sLists[ s ].getRootIndexList() == list.getRootIndexList() ) {
                    sorted[ s ] = list;
                    break;
                }
            }
        }
        return sorted;
    }

    public void propertyChange( PropertyChangeEvent evt ) {
        // Only this property name triggers a rebuild; all other events are ignored.
        if ( "index-lists".equals( evt.getPropertyName() ) ) {
            setupIndexLists();
        }
    }

}

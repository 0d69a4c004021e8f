/*
 * A connection whose entries are TransferEntry values; a transfer built from a name starts with
 * one entry whose multiply-with-donor flag is true. It accepts compartments and source/sink blocks
 * at either end, and the static canAddTransfer decides whether a given pair may be joined,
 * checking that two compartments have compatible index lists in each dimension. Its index lists
 * are kept up to date by a TransferIndexListHandler that is created on first request.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.util.Arrays;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class Transfer extends AbstractEntryConnection<TransferEntry> implements IConnection {

	private static final long serialVersionUID = -7145095352759427049L;

	public static final Color DEFAULT_COLOR = new Color( 192, 255, 192 );
	public static final String DEFAULT_IMAGE_FILE_NAME = "Transfer.gif";

	/**
	 * Constructs a transfer.
	 * 
	 * @param tf
	 *            the object to copy
	 */
	public Transfer( Transfer tf ) {
		super( tf );
	}

	public Transfer( String displayName ) {
		this( displayName, null );
	}

	/**
	 * Creates a Transfer with a default entry.
	 * 
	 * @param displayName
	 *            my display name
	 * @param subSystem
	 *            the sub system of this object
	 */
	public Transfer( String displayName, ISubSystem subSystem ) {
		super( displayName, subSystem );
		// The default entry has no equation and no event but multiplies with the donor, whereas
		// createDefaultEntry below yields an entry with all three unset.
		put( new TransferEntry( null, Boolean.TRUE, null ) );
	}

	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}

	public TransferIndexListHandler getIndexListHandler() {
		// Built on first call and reused, so later calls return the same handler.
		if ( indexListHandler == null ) {
			indexListHandler = new TransferIndexListHandler( this );
		}
		return this.indexListHandler;
	}

	@Override
	public boolean isValidSource( IComponent source ) {
		// A null end is accepted, so a transfer can exist before it is attached.
		return source == null || source instanceof Compartment || source instanceof SourceSink;
	}

	@Override
	public boolean isValidTarget( IComponent target ) {
		return target == null || target instanceof Compartment || target instanceof SourceSink;
	}

	public static boolean canAddTransfer( IDataObject source, IDataObject target ) {
		// Unlike isValidSource and isValidTarget, a missing end makes the pair invalid here.
		if (source == null || target == null) {
		    return false;
		}
        if (source instanceof Compartment && target instanceof Compartment) {
            EntryDataObject<?> sedo = (EntryDataObject<?>) source;
            EntryDataObject<?> tedo = (EntryDataObject<?>) target;
            int sDim = sedo.getDimensionForScenario();
            final int targetDimensionForScenario = tedo.getDimensionForScenario();
            // Compartments of different dimension can't be joined, e.g. a 2-dimensional source and
            // a 1-dimensional target.
            if (sDim != targetDimensionForScenario) {
                return false;
            } else if (sDim > 0) {
                /*
                 * Check if dimensions are compatible, root index lists match.
                 */
                EcolegoIndexList[] sLists = DomainUtil.getIndexListsForScenario(sedo);
                EcolegoIndexList[] tLists = DomainUtil.getIndexListsForScenario(tedo);
                // With more than one dimension the target lists are reordered to follow the source
                // by root list; a target with no matching root leaves a null slot, which the loop
                // below rejects.
                if (sDim > 1 && !Arrays.equals(sLists, tLists)) {
                    tLists = TransferIndexListHandler.sortTargetList(sLists, tLists);
                }
                for (int i = 0; i < sLists.length; i++) {
                    final EcolegoIndexList s = sLists[i];
                    final EcolegoIndexList t = tLists[i];
                    // A pair passes when it is the same list, or when both have one root list and
                    // at least one is a subset; two distinct full lists, or lists with different
                    // roots, fail.
                    if (s == null || t == null) {
                        return false;
                    } else if (s != t
                            && ((!s.isSubSet() && !t.isSubSet()) || s.getRootIndexList() != t.getRootIndexList())) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Mixed compartment and source/sink pairs pass with no index check; any other pairing,
        // such as two source/sink blocks, fails.
        return source instanceof Compartment && target instanceof SourceSink || 
               source instanceof SourceSink && target instanceof Compartment;
	}

	@Override
	public TransferEntry createDefaultEntry() {
		return new TransferEntry();
	}
}

/*
 * Holds the per-entry data of a transfer: an optional transfer equation, an optional
 * multiply-with-donor flag and an optional event equation, on top of what ValueContainerEntry
 * holds. While an equation is set the entry owns it: the setters detach the old one (relay
 * listener, notify state, parent) and attach the new one, so changes inside the equation are
 * relayed through this entry. Each setter invalidates the entry and fires a property event only on
 * a real change, and changing the flag or the event also invalidates the transfer equation.
 * addNotify, removeNotify and accept pass through to whichever equations are set.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class TransferEntry extends ValueContainerEntry {

    public static final String PROPERTY_TRANSFER_EQUATION = "transferEquation";
    public static final String PROPERTY_MULTIPLY_WITH_DONOR = "multiplyWithDonor";
    public static final String PROPERTY_TRANSFER_EVENT = "transferEvent";

    /**
     * Each descriptor pairs a property name with its label, value type and a localized
     * description; the names are the ones the setters fire.
     */
    @SuppressWarnings("unchecked")
    public static final PropertyInfo<Equation> TRANSFER_EQUATION = new PropertyInfo( PROPERTY_TRANSFER_EQUATION,
            EcolegoLabels.EQUATION, Equation.class, EcolegoMessages
                    .getString( "TransferEntry.PropertyTransferEntry.PropertyTransferEquationDescription" ) );
    @SuppressWarnings("unchecked")
    public static final PropertyInfo<Boolean> MULTIPLY_WITH_DONOR = new PropertyInfo( PROPERTY_MULTIPLY_WITH_DONOR,
            EcolegoLabels.TC, Boolean.class, EcolegoMessages
                    .getString( "TransferEntry.PropertyTransferEntry.PropertyMultiplyWithDonorDescription" ) );
    @SuppressWarnings("unchecked")
    public static final PropertyInfo<Equation> TRANSFER_EVENT = new PropertyInfo( PROPERTY_TRANSFER_EVENT,
            EcolegoLabels.EVENT, Equation.class, EcolegoMessages
                    .getString( "TransferEntry.PropertyTransferEntry.PropertyTransferEventDescription" ) );

    /**
     * Package-visible; code that writes these fields directly skips the parent, listener and
     * notify wiring the setters do.
     */
    Equation transferEquation;
    Boolean multiplyWithDonor;
    Equation transferEvent;

    @Override
    public boolean isEmpty() {
        // An entry is empty only when the inherited part is empty and none of the three fields is
        // set.
        return super.isEmpty() && transferEquation == null && multiplyWithDonor == null && transferEvent == null;
    }

    public TransferEntry() {
        this( ( Equation ) null );
    }

    public TransferEntry( Equation equation ) {
        this( equation, null );
    }

    public TransferEntry( Equation equation, Boolean multiplyWithDonor ) {
        this( equation, multiplyWithDonor, null );
    }

    /**
     * Values go through the setters, so any equation given here is parented and listened to from
     * the start.
     */
    public TransferEntry( Equation equation, Boolean multiplyWithDonor, Equation event ) {
        setTransferEquation( equation );
        setMultiplyWithDonor( multiplyWithDonor );
        setTransferEvent( event );
    }

    /**
     * Constructs a new transfer entry by copying from an existing.
     * 
     * @param entry
     *            the entry to copy
     */
    public TransferEntry( TransferEntry entry ) {
        // Equations are copied with the Equation copy constructor, so the new entry holds its own
        // equation objects; the Boolean flag is immutable and is shared.
        super( entry );
        if ( entry.getTransferEquation() != null ) {
            setTransferEquation( new Equation( entry.getTransferEquation() ) );
        }
        setMultiplyWithDonor( entry.isMultiplyWithDonor() );
        if ( entry.getTransferEvent() != null ) {
            setTransferEvent( new Equation( entry.getTransferEvent() ) );
        }
    }

    public ETimeDependence getTimeDependence() {
        // Without a transfer equation the time dependence is UNKNOWN; otherwise it is the
        // equation's own.
        return transferEquation == null ? ETimeDependence.UNKNOWN : transferEquation.getTimeDependence();
    }

    public Equation getTransferEquation() {
        return transferEquation;
    }

    public void setTransferEquation( Equation equation ) {
        // When EventUtil.hasChanged reports no change, nothing is detached, invalidated or fired.
        if ( EventUtil.hasChanged( equation, transferEquation ) ) {
            Equation old = transferEquation;
            // The old equation is released before the field is overwritten, so it stops relaying
            // to this entry and no longer names it as parent.
            if ( old != null ) {
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            transferEquation = equation;
            if ( equation != null ) {
                // Parent first, then addNotify, then the relay listener; the event equation is
                // wired in the same order.
                transferEquation.setParent( this );
                transferEquation.addNotify();
                transferEquation.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            invalidate();
            firePropertyChange( PROPERTY_TRANSFER_EQUATION, old, equation );
        }
    }

    public Boolean isMultiplyWithDonor() {
        return multiplyWithDonor;
    }

    public void setMultiplyWithDonor( Boolean multiplyWithDonor ) {
        if ( EventUtil.hasChanged( multiplyWithDonor, this.multiplyWithDonor ) ) {
            Boolean old = this.multiplyWithDonor;
            this.multiplyWithDonor = multiplyWithDonor;
            invalidate();
            // The flag change invalidates the transfer equation as well as the entry.
            if ( transferEquation != null ) {
                transferEquation.invalidate();
            }
            firePropertyChange( PROPERTY_MULTIPLY_WITH_DONOR, old, multiplyWithDonor );
        }
    }

    public Equation getTransferEvent() {
        return transferEvent;
    }

    public void setTransferEvent( DiscreteEvent discreteEvent ) {
        if ( discreteEvent != null ) {
            // The event is stored as an equation holding its id as text, e.g. an event with id 7
            // becomes the equation "7".
            setTransferEvent( new Equation( "" + discreteEvent.getId() ) );
        } else {
            setTransferEvent( ( Equation ) null );
        }
    }
    public void setTransferEvent( Equation transferEvent ) {
        if ( EventUtil.hasChanged( transferEvent, this.transferEvent ) ) {
            Equation old = this.transferEvent;
            if ( old != null ) {
                old.removePropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
                old.removeNotify();
                old.setParent( null );
            }
            this.transferEvent = transferEvent;
            if ( this.transferEvent != null ) {
                this.transferEvent.setParent( this );
                this.transferEvent.addNotify();
                this.transferEvent.addPropertyChangeListener( lazilyCreatePropertyChangeRelayer() );
            }
            invalidate();
            // Changing the event also invalidates the transfer equation, not just the entry.
            if ( transferEquation != null ) {
                transferEquation.invalidate();
            }
            firePropertyChange( PROPERTY_TRANSFER_EVENT, old, transferEvent );
        }
    }

    @Override
    public String toString() {
        // "<empty>" is shown whenever no transfer equation is set, even if an event is.
        return transferEquation == null ? "<empty>" : transferEquation.toString();
    }

    @Override
    public void accept( IVisitor v ) {
        // The entry is visited first, then each equation that is set, in the order transfer
        // equation, event.
        v.visit( this );
        if ( transferEquation != null ) {
            v.visit( transferEquation );
        }
        if ( transferEvent != null ) {
            v.visit( transferEvent );
        }
    }

    @Override
    public void addNotify() {
        // Only equations that are set receive the notification.
        if ( transferEquation != null ) {
            transferEquation.addNotify();
        }
        if ( transferEvent != null ) {
            transferEvent.addNotify();
        }
    }

    @Override
    public void removeNotify() {
        if ( transferEquation != null ) {
            transferEquation.removeNotify();
        }
        if ( transferEvent != null ) {
            transferEvent.removeNotify();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the inherited hash and folds in the three fields with factor 31, a null
        // field counting as 0.
        int result = super.hashCode();
        result = prime * result + ( ( multiplyWithDonor == null ) ? 0 : multiplyWithDonor.hashCode() );
        result = prime * result + ( ( transferEquation == null ) ? 0 : transferEquation.hashCode() );
        result = prime * result + ( ( transferEvent == null ) ? 0 : transferEvent.hashCode() );
        return result;
    }

    @Override
    public boolean deepEquals( Object obj ) {
        if ( this == obj )
            return true;
        // The inherited part is compared first; then the exact class must match and the flag,
        // transfer equation and event must be equal, with null matching only null.
        if ( !super.deepEquals( obj ) )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        TransferEntry other = ( TransferEntry ) obj;
        if ( multiplyWithDonor == null ) {
            if ( other.multiplyWithDonor != null )
                return false;
        } else if ( !multiplyWithDonor.equals( other.multiplyWithDonor ) )
            return false;
        if ( transferEquation == null ) {
            if ( other.transferEquation != null )
                return false;
        } else if ( !transferEquation.equals( other.transferEquation ) )
            return false;
        if ( transferEvent == null ) {
            if ( other.transferEvent != null )
                return false;
        } else if ( !transferEvent.equals( other.transferEvent ) )
            return false;
        return true;
    }
}

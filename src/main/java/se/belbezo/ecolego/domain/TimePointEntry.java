/*
 * An entry of a TimePoint block that holds one optional TimePointValue alongside the
 * value-container data from its superclass. Writes go through setTimePointValue, which turns a
 * wrapper with no inner value into null and only invalidates and fires "timePointValue" when the
 * value actually changed. Equality and hashing add this value to the superclass results.
 */
package se.belbezo.ecolego.domain;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.math.common.PropertyInfo;

public class TimePointEntry extends ValueContainerEntry {
    
    public static final String PROPERTY_TIME_POINT_VALUE = "timePointValue";
    
    public static final PropertyInfo<TimePointValue> TIME_POINT_VALUE =
    		new PropertyInfo<TimePointValue>(PROPERTY_TIME_POINT_VALUE,
            EcolegoLabels.TIME_POINT, TimePointValue.class, EcolegoLabels.TIME_POINT);

	
	TimePointValue value;
	
	@Override
	public boolean isEmpty(){
	    // Empty only when the superclass fields are empty and no time point is set; a wrapper
	    // holding null is never stored, see setTimePointValue.
	    return super.isEmpty() && value == null;
	}
	
    //-----------------------------------------------------------------------
    public TimePointEntry( IUnit unit ) {
        setValueUnit( unit );
    }

    public TimePointEntry( TimePointValue value ) {
        setTimePointValue( value );
    }
    /**
     * A null Long gives a wrapper with a null inner value, which setTimePointValue then stores as
     * null.
     */
    public TimePointEntry( Long value ) {
        this( new TimePointValue(value) );
    }
    
    public TimePointEntry() {
        // The cast picks the TimePointValue overload; a bare null would be ambiguous among the
        // single-argument constructors.
        this( (TimePointValue)null );
    }

    public TimePointEntry( TimePointEntry other ) {
        super( other );
        setTimePointValue( other.getTimePointValue() );
    }
    
	public TimePointEntry( GUID dbGUID ) {
        setDBGUID( dbGUID );
    }
    
    @Override
	public TimePoint getParent() {
        return (TimePoint)super.getParent();
    }

	public TimePointValue getTimePointValue(){
		return value;
	}
	
    public void setTimePointValue( TimePointValue value ) {
    	// Normalizing here keeps isEmpty, deepEquals and hashCode from telling an empty wrapper
    	// apart from no value.
    	if( value != null && value.getValue() == null ) {
    		value = null;
    	}
        // Invalidation and the event are skipped when EventUtil.hasChanged reports no change
        // between new and old.
        if( EventUtil.hasChanged( value, this.value ) ){
        	TimePointValue old = this.value;
            this.value = value;
            invalidate();
            firePropertyChange( PROPERTY_TIME_POINT_VALUE, old, value );
        }
    }

	@Override
	public void accept( IVisitor v ) {
		v.visit( this );
	}

    @Override
    public String toString() {
        return "Value:" + value + " " + getValueUnit() + " author:" + getValueAuthor() + " ref:" + getReference();
    }

    @Override
    public void addNotify() {
    }

    @Override
    public void removeNotify() {
    }
    
    @Override
    public <T> void setProperty( PropertyInfo<T> info, T value ) {
        super.setProperty( info, value );
    }
    

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean deepEquals( Object obj ) {
		if( this == obj ) {
			return true;
		}
		// The superclass comparison runs first; only if it passes are the class and the time point
		// value compared.
		if( !super.deepEquals( obj ) ) {
			return false;
		}
		if( getClass() != obj.getClass() ) {
			return false;
		}
		TimePointEntry other = (TimePointEntry)obj;
		if( value == null ) {
			if( other.value != null ) {
				return false;
			}
		} else if( !value.equals( other.value ) ) {
			return false;
		}
		return true;
	}
}

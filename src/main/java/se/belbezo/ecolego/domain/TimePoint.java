/*
 * Block whose entries hold time points, with a mode such as DATE, HOUR or DAY_OF_MONTH that is
 * kept alongside them. Changing the mode through setTimePointMode clears every entry, then
 * invalidates the block and fires a "timePointMode" change. getUnit maps the current mode to a
 * unit, taking the simulation time unit from the data model for DATE.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.time.ETimePointMode;

public class TimePoint extends AbstractEntryBlock<TimePointEntry> implements IComponent, ITimePointBlock {

    public static final Color DEFAULT_COLOR = new Color( 160, 255, 160 );
    public static final String DEFAULT_IMAGE_FILE_NAME = "Parameter.png";

    /**
     * Package-visible; new blocks start in DATE mode, and a null mode makes getUnit return null.
     */
    ETimePointMode mode;
	
	//-----------------------------------------------------------------------
	
	public TimePoint( TimePoint other ) {
        super( other );
    }

    public TimePoint(String name, ISubSystem subSystem, EcolegoIndexList... indices ) {
        this( null, name, subSystem, indices );
    }

    public TimePoint(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices ) {
        super( guid, name, subSystem, indices );
        mode = ETimePointMode.DATE;
    }

    //-----------------------------------------------------------------------
    
    @Override
    //TODO consider move to BB
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }
    
    @Override
    //TODO consider move to BB
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }
    
    
	@Override
    public TimePointEntry createDefaultEntry(){
        return new TimePointEntry();
    }

	@Override
    public ETimePointMode getTimePointMode() {
        return mode;
    }

    public void setTimePointMode( ETimePointMode mode ) {
        // Reference comparison is enough for enum constants, so setting the same mode again leaves
        // the entries untouched.
        if( this.mode != mode ) {
            ETimePointMode old = this.mode;
            this.mode = mode;
            // Entries are cleared before the event fires, so listeners already see the emptied
            // block.
            updateTimePoints( old, mode );
            invalidate();
            firePropertyChange( "timePointMode", old, mode );
        }
    }
    
    private void updateTimePoints( ETimePointMode old, ETimePointMode newMode ){
        // Both mode arguments are ignored; any mode change, e.g. DATE to HOUR, removes every
        // entry.
        clear();
    }
    
    public void setTimeDependent(ETimeDependence timeDependence) {
    	//not valid for this data type
    }
    
    /**
     * Always reported as not time dependent, and setTimeDependent above ignores its argument, so
     * this cannot change.
     */
    @Override
    public ETimeDependence getTimeDependence(){
		return ETimeDependence.NOT_TIME_DEPENDENT;
	}

    public boolean isGridSupported() {
        return true;
    }

    @Override
	public void update( Object update ) throws PropertyVetoException {
    	// The mode is applied before super.update, so the clearing a mode change causes runs first
    	// rather than after the superclass has updated the block.
    	if( update instanceof TimePoint ) {
    		setTimePointMode( ((TimePoint)update).getTimePointMode() );
    	}
	    super.update( update );
	}
    
    public IUnit getUnit(Object... indices){
        // A null mode, a mode with no case here, or DATE without a data model all end at the final
        // return null.
        if( mode != null ) {
            switch( mode ){
                case DATE:
                    // DATE follows the model's simulation time unit, so the result changes if the
                    // simulation settings change.
                    DataModel dataModel = DataModel.getDataModel( this );
                    if( dataModel != null ){
	                    return dataModel.getSimulationSettings().getTimeUnit(); 
                    }
                    break;
                case MINUTE:
                    return UnitFactory.MINUTE() ;
                case HOUR:
                    return UnitFactory.HOUR();
                case DAY_OF_WEEK:
                case DAY_OF_YEAR:
                // All three day-of modes share the day unit.
                case DAY_OF_MONTH:
                    return UnitFactory.DAY();
                case MONTH:
                    return UnitFactory.MONTH();
                case YEAR:
                    return UnitFactory.YEAR();
                case SECOND:
                    return UnitFactory.SECOND();
            }
        }
        return null;
    }
}

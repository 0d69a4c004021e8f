/*
 * Lookup-table block whose entries are TimeSeriesEntry rows, with an interpolation setting, a time
 * point mode and an optional list of arguments. isUseArgumentAsLookup reports true exactly when
 * that list is non-empty, and setUseArgumentAsLookup switches between an empty list and a single
 * fresh "X" argument. Each mode change fires "timePointMode", and a listener registered by every
 * constructor clears all entries in response. Argument edits replace the whole list through
 * setArguments, which rejects duplicate names, fires "expression-arguments" and invalidates the
 * block.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import com.jgoodies.validation.ValidationResult;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;
import se.belbezo.math.common.PropertyInfo;

public class TimeSeries extends AbstractEntryBlock<TimeSeriesEntry> implements IComponent, IArgumentable, ITimePointBlock {

    public static enum Interpolation {
    	NONE( Labels.NONE ), LINEAR("Linear");
    
    	String name;
    	private Interpolation( String name ) {
    		this.name = name;
    	}
    	@Override public String toString() {
    		return name;
    	}
    	
    	/**
    	 * Matches the display label exactly and case-sensitively; an unknown label, or a null
    	 * name, gives null.
    	 */
    	public static Interpolation getByName( String name ) {
    		for( Interpolation o : Interpolation.values() ) {
    			if( o.name.equals( name ) ){
    				return o;
    			}
    		}
    		return null; // if none of the values match
    	};
    }
    
    public static enum OptionArgument {
    	LOOKUPKEY_CURRENTTIME( Labels.TIME ),
    	LOOKUPKEY_ARGUMENT( Labels.ARGUMENT );

    	String name;
    	private OptionArgument( String name ) {
    		this.name = name;
    	}
    	@Override public String toString() {
    		return name;
    	}
    	
    	/**
    	 * Same lookup as Interpolation.getByName: exact label match, otherwise null.
    	 */
    	public static OptionArgument getByName( String name ) {
    		for( OptionArgument o : OptionArgument.values() ) {
    			if( o.name.equals( name ) ){
    				return o;
    			}
    		}
    		return null; // if none of the values match
    	};
    }
    
    
    public static final String PROPERTY_INTERPOLATION = "interpolation";
    
    public static final PropertyInfo<Interpolation> INTERPOLATION =
    		new PropertyInfo<Interpolation>( PROPERTY_INTERPOLATION,
            EcolegoLabels.INTERPOLATION, TimeSeries.Interpolation.LINEAR, EcolegoLabels.INTERPOLATION);

	private static final long serialVersionUID = -3057537353268599998L;

    public static final String DEFAULT_IMAGE_FILE_NAME = "LookupTable.gif";
    public static final Color DEFAULT_COLOR = new Color( 192, 255, 128 );

	/**
	 * The single argument "X" installed when lookup by argument is switched on. Each series gets
	 * its own copy of this argument.
	 */
	private static final List<FunctionParameterMetadata<Double>> defaultArguments = Arrays.asList(
			new FunctionParameterMetadata<Double>( "X", "X", "") );

    /**
     * arguments stays null until set; isUseArgumentAsLookup, getArguments and getNumberOfArguments
     * treat null and empty alike.
     */
    private Interpolation option;
    ETimePointMode mode;
    private List<FunctionParameterMetadata<Double>> arguments;
    
	//-----------------------------------------------------------------------
	
    public TimeSeries( TimeSeries other ) {
        super( other );
        // The copy gets its own mode listener; without it a mode change on the copy would not
        // clear its entries.
        installListeners();
    }

    public TimeSeries(String name, ISubSystem subSystem, EcolegoIndexList... indices ) {
        this( name, subSystem, (ETimePointMode)null, indices );
    }
    
    public TimeSeries(String name, ISubSystem subSystem, ETimePointMode mode, EcolegoIndexList... indices ) {
        this( null, name, subSystem, mode, indices );
    }
    
    public TimeSeries(GUID guid, String name, ISubSystem subSystem, ETimePointMode mode, EcolegoIndexList... indices ) {
        super( guid, name, subSystem, indices );
        // A new series starts with one default entry, LINEAR interpolation and DATE mode when none
        // is given; arguments are left null.
        TimeSeriesEntry defaultEntry = new TimeSeriesEntry();
		put( defaultEntry );
        option = Interpolation.LINEAR;
        this.mode = (mode != null ? mode : ETimePointMode.DATE);
        installListeners();
    }

    private void installListeners() {
    	// Whenever the time point mode is changed we have to update the time series
        addPropertyChangeListener( "timePointMode", 
        		evt -> updateTimePoints((ETimePointMode)evt.getOldValue(), (ETimePointMode)evt.getNewValue()));
	}

    public void setInterpolation( Interpolation options ) {
        Interpolation old = this.option;
        // No equality check: the block is invalidated and firePropertyChange called even when the
        // same interpolation is set again.
        this.option = options;
        invalidate();
        firePropertyChange( PROPERTY_INTERPOLATION, old, options );
    }

	public Interpolation getInterpolation() {
        return option;
    }

    @Override
    public ETimePointMode getTimePointMode() {
        return mode;
    }

    public void setTimePointMode( ETimePointMode mode ) {
        if( this.mode != mode ) {
            ETimePointMode old = this.mode;
            this.mode = mode;
            // Entries are cleared by the listener from installListeners during the event below,
            // after the new mode is stored and the block invalidated.
            invalidate();
            firePropertyChange( "timePointMode", old, mode );
        }
    }
    
    private void updateTimePoints( ETimePointMode old, ETimePointMode newMode ){
        clear();
    }
    
    //TODO consider move to BB
    @Override
    public Color getDefaultBlockColor() {
        return DEFAULT_COLOR;
    }
    
    //TODO consider move to BB
    @Override
    public String getDefaultImageFileName() {
        return DEFAULT_IMAGE_FILE_NAME;
    }
    
	@Override
	public void update( Object object ) throws PropertyVetoException {
		if( object instanceof TimeSeries ) {
			// Mode goes first, so the entry clearing it may trigger happens before super.update
			// rather than afterwards.
			setTimePointMode( ((TimeSeries)object).mode );
		}
		super.update( object );
		
		if( object instanceof TimeSeries ) {
			TimeSeries other = (TimeSeries)object;
			setInterpolation( other.option );
			// Each argument is rebuilt with the FunctionParameterMetadata copy constructor, so a
			// later setArgumentName on one series does not alter the other's argument objects.
			List<FunctionParameterMetadata<Double>> args = new ArrayList<FunctionParameterMetadata<Double>>();
			for( FunctionParameterMetadata<Double> arg : other.getArguments() ) {
				args.add( new FunctionParameterMetadata<Double>( arg ) );
			}
			setArguments( args );
		}
	}

	@Override
    public TimeSeriesEntry createDefaultEntry(){
        return new TimeSeriesEntry();
    }
	
	@Override
	public ETimeDependence getTimeDependence(){
		return ETimeDependence.TIME_DEPENDENT;
	}
	
	public void setTimeDependent(ETimeDependence timeDependence) {
    	//not valid for this data type
    }


    public boolean isUseArgumentAsLookup() {
        return arguments != null && arguments.size() > 0;
    }

    public void setUseArgumentAsLookup( boolean b ) {
        if( b ) {
            // The template only supplies key and name; a new object is built each time so renaming
            // one series' argument never touches the shared static list.
            FunctionParameterMetadata<Double> template = defaultArguments.get( 0 );
            setArguments( Arrays.asList( new FunctionParameterMetadata<Double>(
                    template.getKey(), template.getName(), "" ) ) );
        }
        else {
            // Turning lookup off stores an empty list rather than null.
            setArguments( Collections.emptyList());
        }
    }
    
    public void setArguments( List<FunctionParameterMetadata<Double>> arguments ) {
        // Validation runs first, so a rejected list leaves the old arguments in place and fires
        // nothing.
        checkNames( arguments );
    	List<FunctionParameterMetadata<Double>> old = this.arguments;
        this.arguments = arguments;
        // The caller's list is stored as is; the add and remove helpers below pass fresh ArrayList
        // copies.
        firePropertyChange( "expression-arguments", old, arguments );
        invalidate();
    }

    private void checkNames( List<FunctionParameterMetadata<Double>> candidates ) {
        // Compares display names pairwise, not keys; e.g. two arguments both named "X" throw
        // IllegalArgumentException with "X" formatted into the message.
        if( candidates != null && candidates.size() > 1 ) {
            for( int i = 0; i < candidates.size(); i++ ) {
                for( int j = i+1; j < candidates.size(); j++ ) {
                    if( candidates.get( i ).getName().equals( candidates.get( j ).getName() ) ) {
                        throw new IllegalArgumentException( String.format(
                                EcolegoMessages.getString("DataObjectModel.IdNotUniqueErrorMessage")
                                , candidates.get( i ).getName()) );
                    }
                }
            }
        }
    }
    
    /**
     * Checks a proposed key for position pos: first its syntax via NameValidator, then that no
     * argument at another index already has that key. Skipping pos lets an argument keep its own
     * key; with keys [X, Y], renaming index 0 to "X" passes but to "Y" throws.
     */
    private void checkName( int pos, String name ) {
        ValidationResult result = new ValidationResult();
        NameValidator.validateDataEntryObjectName( result, name );
        if( !result.isEmpty() ) {
            throw new IllegalArgumentException(
                String.format( EcolegoMessages.getString("LookupTable.ArgumentNameInvalidErrorMessage"),
                    result.getMessagesText()));
        }
		if( !CollectionUtil.isEmpty( arguments ) ) {
			for( int i = 0; i < arguments.size(); i++ ) {
				if( i != pos ) {
					if( arguments.get( i ).getKey().equals( name ) ) {
						throw new IllegalArgumentException(
								String.format( EcolegoMessages.getString( "LookupTable.ArgumentNameInUseErrorMessage" ), name ) );
					}
				}
			}
		}
    }

	public List<FunctionParameterMetadata<Double>> getArguments() {
        // Returns the stored list itself when set, not a copy, or an immutable empty list when
        // null.
        return arguments == null ? Collections.emptyList() : arguments;
    }
    
    @Override
    public FunctionParameterMetadata<Double> getArgument( int i ) {
        // Null when no list is set; an out-of-range index on a set list throws from List.get.
        return arguments != null ? arguments.get( i ) : null;
    }
    
    public void removeArgument( String name ) {
    	// Matches on key; an unknown name gives null, nothing is removed, but setArguments still
    	// runs and fires an event with an equal copy.
    	FunctionParameterMetadata<Double> argument = getArgument( name );
    	removeArgument( argument );
    }
    
    private void removeArgument( FunctionParameterMetadata<Double> argument ){
    	// Copied because the stored list may be immutable, e.g. the empty list or the fixed-size
    	// one from setUseArgumentAsLookup; remove drops only the first equal element.
    	List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>( getArguments() );
    	arguments.remove( argument );
    	setArguments( arguments );
    }
    
    @Override
	public void removeArgument( int i ) {
    	removeArgument( getArgument( i ) );
    }
    
    @Override
	public FunctionParameterMetadata<Double> getArgument( String name ) {
    	for( FunctionParameterMetadata<Double> arg : getArguments() ) {
    		if( arg.getKey().equals( name ) ) {
    			return arg;
    		}
    	}
    	return null;
    }
    
	@Override
	public int getNumberOfArguments() {
        return arguments != null ? arguments.size() : 0;
    }

	@Override
	public boolean getSupportsArguments() {
        return arguments != null && arguments.size() > 0;
    }
	
    public List<String> getArgumentNames() {
        if( arguments != null ) {
            List<String> args = new ArrayList<String>( arguments.size() );
            for( FunctionParameterMetadata<Double> arg : arguments ) {
                args.add( arg.getName() );
            }
            return args;
        }
        else {
            return Collections.emptyList();
        }
    }

    @Override
    public void setArgumentName( int pos, String name )
            throws PropertyVetoException {
        // Both checks throw before the veto event, and the veto event can still throw before the
        // key is changed, so a rejected rename leaves the argument as it was.
        checkName( pos, name );
        FunctionParameterMetadata<Double> arg = arguments.get( pos );
		String old = arg.getKey();
		fireVetoableChange( "argument-name", old, name );
		// Only the key is changed, in place inside the current list; the display name returned by
		// getArgumentNames stays the same.
		arg.setKey( name );
	    firePropertyChange( "argument-name", old, name );
        invalidate();
    }
    
	@Override
	public int getArgumentPosition( FunctionParameterMetadata<Double> argument ) {
		return arguments.indexOf( argument );
	}
    
    @Override
    public void addArgument( String name) {
    	// The given string becomes both key and display name.
    	addArgument( new FunctionParameterMetadata<Double>( name, name, "") );
    }
    
    @Override
    public void addArgument( FunctionParameterMetadata<Double> argument) {
    	// Copied into an ArrayList since getArguments may return an immutable or fixed-size list
    	// that rejects add.
    	List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>( getArguments() );
		arguments.add( argument );
		setArguments( arguments );
    }

	public boolean isGridSupported() {
		return true;
	}
}

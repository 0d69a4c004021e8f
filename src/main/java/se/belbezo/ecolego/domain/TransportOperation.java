/*
 * Defines a block that holds an Operation (point, sum or mean) and a list of named Double
 * arguments, and fires a property-change event when either changes. setArgumentOption picks the
 * argument list: none, one ("point") or two ("from", "to"). getArgumentOption works the option
 * back out from the list size alone. Adding or removing an argument builds a new list and passes
 * it through setArguments, which rejects duplicate names, swaps the list in, fires the event and
 * invalidates the block. Renaming goes through setArgumentName, which validates the name and lets
 * vetoable listeners refuse it before the key changes.
 */
package se.belbezo.ecolego.domain;

import com.jgoodies.validation.ValidationResult;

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
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;

public class TransportOperation extends 
        AbstractEntryBlock<ValueContainerEntry> implements IComponent, IArgumentable {
    public static final Color DEFAULT_COLOR = new Color(224, 224, 192);
    public static final String DEFAULT_IMAGE_FILE_NAME = "IndexOperation.gif";
    public static final String PROPERTY_OPERATION = "operation";
    
    /**
     * toString returns the Labels text each constant was built with, not the constant's own name.
     */
    public enum Operation {
    	POINT(Labels.POINT),
        SUM(Labels.SUM), 
        MEAN(Labels.MEAN);
        String name;
        Operation(String name) {
            this.name = name;
        }
        public String toString() {
            return name;
        }
    }
    /**
     * Each constant matches one template list in setArgumentOption: ALL has no arguments, POINT
     * has one and RANGE has two.
     */
    public enum OptionArgument {
    	ALL(Labels.ALL),
    	POINT(Labels.POINT),
    	RANGE(Labels.RANGE);
    	String name;
    	OptionArgument(String name) {
    		this.name = name;
    	}
    	public String toString() {
    		return name;
    	}
    }    
    /**
     * The named constructors set this to MEAN. Afterwards only setOperation and update change it,
     * and both go through the event-firing setter.
     */
    private Operation operation;
    
    /**
     * getArgumentOption compares the argument count with these three shared lists. So the option
     * is read from the list's size and is never stored. setArgumentOption gives each block its own
     * copies of the arguments, so renaming one changes no other block. addArgument and
     * removeArgument also work on copies.
     */
    private static final List<FunctionParameterMetadata<Double>> NO_ARGUMENTS = Collections.emptyList();
    private static final List<FunctionParameterMetadata<Double>> POINT_ARGUMENT = 
    		Arrays.asList(
    			new FunctionParameterMetadata<Double>("point", Labels.POINT, 0.5, ""));
    /**
     * Both range bounds start at 0.5, the same default as the single point argument.
     */
    private static final List<FunctionParameterMetadata<Double>> RANGE_ARGUMENTS = 
    		Arrays.asList(
    				new FunctionParameterMetadata<Double>("from", Labels.FROM, 0.5, ""),
    				new FunctionParameterMetadata<Double>("to", Labels.TO, 0.5, ""));
    /**
     * Held by reference, exactly as given to setArguments, and may be null. The getters treat null
     * as no arguments.
     */
    private List<FunctionParameterMetadata<Double>> arguments;
    
    
    
    public TransportOperation(TransportOperation other) {
        super(other);
    }

    public TransportOperation(String name, TransportSubSystem subSystem,
            EcolegoIndexList... indices
    ) {
        // Delegates with a null GUID; what the superclass does with it is decided there.
        this(null, name, subSystem, indices);
    }
    
    public TransportOperation(GUID guid, String name, 
            TransportSubSystem subSystem, EcolegoIndexList... indices) {
        super(guid, name, subSystem, indices);
        // A new block is a mean over no arguments, so getArgumentOption reports ALL for it.
        operation = Operation.MEAN;
        arguments = NO_ARGUMENTS;
    }
    
    public Operation getOperation() {
        return operation;
    }
    
    /**
     * The block is invalidated before the event fires, so listeners already see it marked invalid.
     */
    public void setOperation(Operation operation) {
        Operation old = this.operation;
        this.operation = operation;
        invalidate();
        firePropertyChange(PROPERTY_OPERATION, old, operation);
    }

	@Override
	public ValueContainerEntry createDefaultEntry() {
		return new ValueContainerEntry();
	}

	@Override
	public void update(Object other) throws PropertyVetoException {
		// Superclass state is copied first. The cast throws ClassCastException if other is not a
		// TransportOperation.
		super.update(other);
		TransportOperation that = (TransportOperation) other;
		setOperation( that.getOperation());
		// Copy into a new ArrayList of copied entries, so neither block renames the other's.
		setArguments(copyOf(that.arguments));
	}

	public Color getDefaultBlockColor() {
	    return DEFAULT_COLOR;
	}
	public String getDefaultImageFileName() {
	    return DEFAULT_IMAGE_FILE_NAME;
	}
	@Override
	public TransportSubSystem getSubSystem() {
		return (TransportSubSystem) super.getSubSystem();
	}
    /**
     * ALL reuses the shared empty list because it has nothing to rename, while POINT and RANGE get
     * fresh copies. A null option throws NullPointerException at the switch. Each call fires and
     * invalidates, even when the option is unchanged.
     */
    public void setArgumentOption(OptionArgument option) {
		switch ( option) {
		case ALL: setArguments(NO_ARGUMENTS); break;
		case POINT: setArguments(copyOf(POINT_ARGUMENT)); break;
		case RANGE: setArguments(copyOf(RANGE_ARGUMENTS)); break;
		}
    }

    /**
     * Builds a new ArrayList, sized to the source, that holds each entry passed through the
     * FunctionParameterMetadata copy constructor. A null list throws NullPointerException.
     */
    private static List<FunctionParameterMetadata<Double>> copyOf(List<FunctionParameterMetadata<Double>> arguments) {
        List<FunctionParameterMetadata<Double>> copy = new ArrayList<FunctionParameterMetadata<Double>>(arguments.size());
        for (FunctionParameterMetadata<Double> argument : arguments) {
            copy.add(new FunctionParameterMetadata<Double>(argument));
        }
        return copy;
    }
    
    /**
     * Only the size is checked: 0 gives ALL, 1 gives POINT, 2 gives RANGE, and any other size
     * gives null. For example, RANGE plus addArgument("x") has 3 entries and gives null. Then
     * removeArgument("from") leaves 2 entries and gives RANGE again, even though the names are now
     * "to" and "x".
     */
    public OptionArgument getArgumentOption() {
    	if (arguments == null) {
    		return null;
    	} else if (NO_ARGUMENTS.size() == arguments.size()) {
    		return OptionArgument.ALL;
    	} else if (POINT_ARGUMENT.size() == arguments.size()) {
    		return OptionArgument.POINT;
    	} else if (RANGE_ARGUMENTS.size() == arguments.size()) {
    		return OptionArgument.RANGE;
    	} else {
    		return null;
    	}
    }
    /**
     * checkNames runs first, so a duplicate throws before anything changes and no event fires.
     * Unlike setOperation, the event fires here before invalidate. A null list passes the check
     * and is stored.
     */
    public void setArguments(List<FunctionParameterMetadata<Double>> arguments) {
        checkNames(arguments);
        List<FunctionParameterMetadata<Double>> old = this.arguments;
        this.arguments = arguments;
        firePropertyChange("expression-arguments", old, arguments);
        invalidate();
	}
    /**
     * Compares every pair by getName(). A null list or one with fewer than two entries passes at
     * once. The first repeated name found is formatted into the IllegalArgumentException message.
     */
    private void checkNames(
            List<FunctionParameterMetadata<Double>> newArguments) {
        if ( newArguments != null && newArguments.size() > 1) {
			for( int i = 0; i < newArguments.size(); i++) {
				for( int j = i + 1; j < newArguments.size(); j++) {		
					if ( newArguments.get(i).getName().equals( 
							newArguments.get(j).getName())) {
						throw new IllegalArgumentException(String.format(
								EcolegoMessages.getString("DataObjectModel.IdNotUniqueErrorMessage"), //$NON-NLS-1$
								newArguments.get(i).getName()));
					}
				}
			}
		}
	}
	/**
	 * Any message from NameValidator rejects the name. The name is then compared with the getKey()
	 * of every other argument, skipping pos, so an argument may keep its own key. With keys
	 * ["from","to"], renaming position 0 to "to" throws, while renaming position 1 to "to" passes.
	 */
	private void checkName(int pos, final String name) {
	    ValidationResult result = new ValidationResult();
		NameValidator.validateDataEntryObjectName(result, name);
		if (!result.isEmpty()) {
			throw new IllegalArgumentException( String.format(
					EcolegoMessages.getString("LookupTable.ArgumentNameInvalidErrorMessage"), //$NON-NLS-1$
					result.getMessagesText()));
		}
		if (!CollectionUtil.isEmpty(arguments)) {
			for(int i = 0; i < arguments.size(); i++) {
				if ( i != pos && arguments.get(i).getKey().equals(name)) {
					throw new IllegalArgumentException( String.format(
							EcolegoMessages.getString("LookupTable.ArgumentNameInUseErrorMessage"), //$NON-NLS-1$
							name));
				}
			}
		}
	}

	/**
	 * Returns the stored list itself, not a copy, or an empty immutable list when none is stored.
	 */
	public List<FunctionParameterMetadata<Double>> getArguments()  {
		return arguments == null ? Collections.emptyList() : arguments;
	}

	/**
	 * An index out of range throws from the list, while a null list gives null for any index.
	 */
	public FunctionParameterMetadata<Double> getArgument(int i) {
		return arguments != null ? arguments.get(i) : null;
	}

	/**
	 * An unknown name looks up null, so nothing is removed, but setArguments still runs, fires and
	 * invalidates.
	 */
	public void removeArgument(String name) {
	    FunctionParameterMetadata<Double> argument = getArgument( name);
	    removeArgument( argument);
	}
    /**
     * Works on a new ArrayList, so the stored list, possibly an unmodifiable template, is never
     * changed in place. remove(Object) matches by equals and drops only the first match.
     */
    private void removeArgument(FunctionParameterMetadata<Double> argument) {
        List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
		arguments.remove(argument);
		setArguments(arguments);
	}
	public void removeArgument(int i) {
		removeArgument(getArgument(i));
	}

	/**
	 * Matches on getKey(), not getName(); the first match wins and null means no match.
	 */
	public FunctionParameterMetadata<Double> getArgument(String name) {
		for (FunctionParameterMetadata<Double> arg : getArguments()) {
			if (arg.getKey().equals(name)) {
				return arg;
			}
		}
		return null;
	}

	public int getNumberOfArguments() {
		return arguments != null ? arguments.size() : 0;
	}

	/**
	 * False both for a null list and for an empty one, which is the ALL option.
	 */
	public boolean getSupportsArguments() {
		return arguments != null && arguments.size() > 0;
	}

	/**
	 * Collects getName() values in list order into a new list on each call.
	 */
	public List<String> getArgumentNames() {
		if ( arguments != null) {
			List<String> args = new ArrayList<String>(arguments.size());
			for( FunctionParameterMetadata<Double> arg : arguments) {
			    args.add( arg.getName());
			}
			return args;
		}
		return Collections.emptyList();
	}

	/**
	 * Order matters here. The name is validated, then a veto throws PropertyVetoException before
	 * the key changes, then the key is set, the change event fires and the block is invalidated. A
	 * null list or an out-of-range pos throws.
	 */
	public void setArgumentName(int pos, final String name) throws PropertyVetoException {
	    checkName( pos, name);
	    FunctionParameterMetadata<Double> arg = arguments.get(pos);
	    String old = arg.getKey();
	    fireVetoableChange("argument-name", old, name);
	    arg.setKey(name);
	    firePropertyChange("argument-name",old, name);
	    invalidate();
	}

    public int getArgumentPosition(FunctionParameterMetadata<Double> argument) {
        // Matches by equals and gives -1 when absent. A null list throws NullPointerException.
        return arguments.indexOf(argument);
    }

   
    public void addArgument(final String name) {
        // Builds the metadata from the name alone. The name is not run through NameValidator; only
        // the duplicate check in setArguments applies.
        addArgument( new FunctionParameterMetadata<Double>( name, name, ""));
    }
    /**
     * The given object is stored as is, not copied. A duplicate name throws from checkNames and
     * leaves the stored list unchanged.
     */
    public void addArgument(FunctionParameterMetadata<Double> argument) {
        List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
        arguments.add(argument);
        setArguments(arguments);
    }

}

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
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;
import se.belbezo.math.common.PropertyInfo;

/**
 * Model data block representing a lookup table in the model.
 */
public class LookupTable extends AbstractEntryBlock<LookupTableEntry> implements IComponent,
                IArgumentable {
        
        /**
         *  Represents the different ways that data is interpolated.
         */
        public static enum Option {
                INTERPOLATION_EXTRAPOLATION("Interpolation-Extrapolation"),
                INTERPOLATION_USE_END_VALUES("Interpolation-Use End Values"),
                USE_INPUT_NEAREST("Use Input Nearest"),
                USE_INPUT_BELOW("Use Input Below"),
                USE_INPUT_ABOVE("Use Input Above");
                
                String name;
                
                Option(String name) {
                        this.name=name;
                }
                
                @Override
                public String toString() {
                        return name;
                }
                
                /**
                 * Matches the display name passed to the constructor, not the constant name, and
                 * is case sensitive. Returns null when nothing matches, so callers must handle an
                 * unknown name.
                 */
                public static Option getByName(String name) {
                        for (Option o : Option.values()) {
                                if (o.name.equals(name)) 
                                        return o;
                        }
                        return null;
                }
        }

        
        /**
         *  Represents the possible values of lookup keys.
         */
        public static enum OptionArgument {
                LOOKUPKEY_CURRENTTIME(Labels.TIME),
                LOOKUPKEY_ARGUMENT(Labels.ARGUMENT);
                
                String name;
                
                OptionArgument(String name) {
                        this.name=name;
                }
                
                @Override
                public String toString() {
                        return name;
                }
                
                /**
                 * Matches the label text, not the constant name. Returns null when no label
                 * matches.
                 */
                public static OptionArgument getByName(String name) {
                        for (OptionArgument o : OptionArgument.values()) {
                                if (o.name.equals(name)) 
                                        return o;
                        }
                        return null;
                }
        }


        public static final String PROPERTY_LOOKUP_OPTIONS = "lookup-option";


        public static final String PROPERTY_LOOKUP_CYCLIC = "lookup-cyclic";

        
        /** Property info for the {@value #PROPERTY_LOOKUP_OPTIONS} property. */
        public static final PropertyInfo<Option> LOOKUP_OPTION = new PropertyInfo<Option>(PROPERTY_LOOKUP_OPTIONS, EcolegoLabels.INTERPOLATION, Option.INTERPOLATION_USE_END_VALUES, EcolegoLabels.INTERPOLATION);
        
        /** Property info for the {@value #PROPERTY_LOOKUP_CYCLIC} property. */
        public static final PropertyInfo<Boolean> LOOKUP_CYCLIC = new PropertyInfo<Boolean>(PROPERTY_LOOKUP_CYCLIC, EcolegoLabels.CYCLIC, Boolean.class, EcolegoLabels.CYCLIC);        


        private static final long serialVersionUID = -3057537353268599998L;
        public static final String DEFAULT_IMAGE_FILE_NAME = "LookupTable.gif";
        
        public static final Color DEFAULT_COLOR = new Color(192,255,128);
        /**
         * Arrays.asList gives a fixed-size list. A table that turns argument lookup on gets its own
         * list holding an equal argument, and addArgument and removeArgument copy the list before
         * changing it.
         */
        private static final List<FunctionParameterMetadata<Double>> defaultArguments = 
                        Arrays.asList(new FunctionParameterMetadata<Double>("X", "X", ""));
        
        private boolean cyclic;
        
        private Option option;
        private List<FunctionParameterMetadata<Double>> arguments;

        /**
         * Creates a copy of the data object.
         * 
         * @param other the data object to copy.
         */
        public LookupTable(LookupTable other) {
                super(other);
        }
        
        /**
         * Creates a new data object for the defined name, sub system and 
         * index lists.
         * 
         * @param name name of the new data object.
         * @param subSystem the sub system that the data object lives in.
         * @param indices the index lists that defines the index dimensions for the data object.
         */
        public LookupTable(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
                this(null, name, subSystem, indices);
        }
        
        /**
         * Creates a new data object for the defined GUID, name, sub system and 
         * index lists.
         * 
         * @param guid the GUID to use for the new data object.
         * @param name name of the new data object.
         * @param subSystem the sub system that the data object lives in.
         * @param indices the index lists that defines the index dimensions for the data object.
         */
        public LookupTable(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
                // A new table starts with one empty entry and no arguments. Cyclic is false and
                // argument lookup is off.
                super(guid, name, subSystem, indices);
                LookupTableEntry defaultEntry = new LookupTableEntry();
                put(defaultEntry);
                // Matches the default declared in LOOKUP_OPTION.
                option=Option.INTERPOLATION_USE_END_VALUES;
        }



        /**
         * Sets the interpolation and extrapolation options.
         * 
         * @param options options to set.
         */
        public void setOption(Option options) {
                // The table is invalidated before the event fires, so listeners already see it as
                // out of date.
                Option old = this.option;
                this.option = options;
                invalidate();
                firePropertyChange(PROPERTY_LOOKUP_OPTIONS, old, options);
        }
        
        /**
         * Gets if the lookup-table is cyclic, meaning it loops back towards the start at the end.
         * 
         * @return true if the lookup-table is cyclic, false otherwise.
         */
        public boolean isCyclic() {
                return this.cyclic;
        }


        /**
         * Sets if the lookup table is cyclic.
         * 
         * @param cyclic true to make lookup-table cyclic, false to disable.
         */
        public void setCyclic(boolean cyclic) {                 
                boolean old = this.cyclic;
                this.cyclic = cyclic;
                invalidate();
                firePropertyChange(PROPERTY_LOOKUP_CYCLIC, old, cyclic);                
        }

        /**
         * Gets the interpolation/extrapolation options for the lookup-table.
         * 
         * @return the interpolation/extrapolation option.
         */
        public Option getOption() {
                return this.option;
        }


        @Override
        public Color getDefaultBlockColor() {
                return DEFAULT_COLOR;
        }


        @Override
        public String getDefaultImageFileName() {               
                return DEFAULT_IMAGE_FILE_NAME;
        }
        
        @Override
        public void update(Object o) throws PropertyVetoException {
                // Each argument of the source is copied, so the two tables share no metadata
                // objects.
                super.update(o);
                if (o instanceof LookupTable) {
                        LookupTable l = (LookupTable) o;
                        setOption(l.option);
                        setCyclic(l.cyclic);
                        List<FunctionParameterMetadata<Double>> args = new ArrayList<FunctionParameterMetadata<Double>>();
                        for (FunctionParameterMetadata<Double> arg : l.getArguments()) {
                                args.add(new FunctionParameterMetadata<Double>(arg));
                        }
                        setArguments(args);
                }
        }

        @Override
        public LookupTableEntry createDefaultEntry() {
                return new LookupTableEntry();
        }

        @Override
        public ETimeDependence getTimeDependence() {
                return ETimeDependence.TIME_DEPENDENT;
        }

        /**
         * Ignored on purpose, because getTimeDependence is fixed to TIME_DEPENDENT.
         */
        public void setTimeDependent(ETimeDependence t) {
                // Do nothing, lookup table is always TIME_DEPENDENT
                
        }
        
        public boolean isUseArgumentAsLookup() {
                // Both a null list and an empty list count as off.
                return arguments != null && arguments.size() > 0;
        }

        public void setUseArgumentAsLookup(boolean useArgumentAsLookup) {
                // Turning lookup on replaces any existing arguments with a new list holding one
                // default argument. Turning it off stores an empty list rather than null.
                if (useArgumentAsLookup) {                      
                        setArguments(new ArrayList<FunctionParameterMetadata<Double>>(Arrays.asList(new FunctionParameterMetadata<Double>(defaultArguments.get(0)))));
                } else {
                        setArguments(Collections.<FunctionParameterMetadata<Double>> emptyList());
                }
        }
        
        public void setArguments(List<FunctionParameterMetadata<Double>> arguments) {
                // Runs before the assignment, so a list with duplicate names throws and leaves the
                // current arguments unchanged. The list is stored as given, not copied.
                checkNames(arguments);
                List<FunctionParameterMetadata<Double>> old = this.arguments;
                this.arguments = arguments;
                firePropertyChange("expression-arguments", old, arguments);
                invalidate();
        }

        /**
         * Compares every pair, so the cost grows with the square of the list size. Lists of zero
         * or one element pass. The first duplicate found is named in the exception.
         */
        private void checkNames(List<FunctionParameterMetadata<Double>> newArguments) {
                if (newArguments != null && newArguments.size() > 1) {
                        for (int i = 0; i < newArguments.size(); i++) {
                                for (int j = i+1; j < newArguments.size(); j++) {
                                        if (newArguments.get(i).getName().equals(newArguments.get(j).getName())) {                                                                                        
                                                throw new IllegalArgumentException(String.format(EcolegoMessages.getString("DataObjectModel.IdNotUniqueErrorMessage"), newArguments.get(i).getName()));         
                                        }
                                }
                        }
                }
        }

        /**
         * First checks the name's syntax, then checks that no other position uses it. Position pos
         * is skipped, so renaming an argument to its own name passes. Both checks throw
         * IllegalArgumentException.
         */
        private void checkName(int pos, String name) {
                ValidationResult result = new ValidationResult();
                NameValidator.validateDataEntryObjectName(result, name);
                if (!result.isEmpty()) {
                        throw new IllegalArgumentException(String.format(EcolegoMessages.getString("LookupTable.ArgumentNameInvalidErrorMessage"), result.getMessagesText()));
                }
                
                if (!CollectionUtil.isEmpty(arguments)) {
                        for (int i = 0; i < arguments.size(); i++) {
                                if (i != pos && arguments.get(i).getKey().equals(name)) {
                                        throw new IllegalArgumentException(String.format(EcolegoMessages.getString("LookupTable.ArgumentNameInUseErrorMessage"), name));
                                }
                        }
                }
        }
        
        public List<FunctionParameterMetadata<Double>> getArguments() {
                // Never returns null; a missing list reads as empty.
                return arguments == null ? Collections.<FunctionParameterMetadata<Double>> emptyList() : arguments;
        }
        
        @Override
        public FunctionParameterMetadata<Double> getArgument(int i) {
                // Returns null when no list has been set. An index out of range throws from the
                // list.
                return arguments != null ? arguments.get(i) : null;
        }

        public void removeArgument(String name) {
                // The lookup is by key. If no argument has that key, nothing is removed, but the
                // list is still replaced and the table invalidated.
                FunctionParameterMetadata<Double> argument = getArgument(name);
                removeArgument(argument);
        }

        private void removeArgument(FunctionParameterMetadata<Double> argument) {
                // Works on a copy because the stored list may be fixed-size or immutable. The copy
                // also keeps the old and new values in the event distinct.
                List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
                arguments.remove(argument);
                setArguments(arguments);
        }
        
        @Override
        public void removeArgument(int i) {
                removeArgument(getArgument(i));
        }
        
        @Override
        public FunctionParameterMetadata<Double> getArgument(String name) {
                for (FunctionParameterMetadata<Double> arg : getArguments()) {
                        if (arg.getKey().equals(name)) {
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
                if (arguments != null) {
                        List<String> args = new ArrayList<String>(arguments.size());
                        for (FunctionParameterMetadata<Double> arg : arguments) {
                                args.add(arg.getName());
                        }
                        return args;
                }
                return Collections.<String>emptyList();
        }

        @Override
        public void setArgumentName(int pos, String name) throws PropertyVetoException {
                // Validation runs before the veto, and the veto before the key changes. A rejected
                // rename therefore leaves the argument untouched.
                checkName(pos, name);
                FunctionParameterMetadata<Double> arg = arguments.get(pos);
                String old = arg.getKey();
                fireVetoableChange("argument-name", old, name);
                arg.setKey(name);
                firePropertyChange("argument-name", old, name);
                invalidate();
        }
        

        @Override
        public int getArgumentPosition(FunctionParameterMetadata<Double> argument) {                    
		// Returns -1 when the argument is not in the list.
		return arguments.indexOf(argument);
        }


        @Override
        public void addArgument(String name) {
                // Key and name are both set to the given name. Only the duplicate check in
                // setArguments applies here, not syntax validation.
                addArgument(new FunctionParameterMetadata<Double>(name, name, ""));     
        }
        
        @Override
        public void addArgument(FunctionParameterMetadata<Double> argument) {           
                List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
                arguments.add(argument);
                setArguments(arguments);
        }
}

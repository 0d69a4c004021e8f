/*
 * Generates Java source text for one model entry data object inside a generated model class. It
 * keeps the object's scenario index lists and their enabled indices, built once both the object
 * and the project are set. These size the cache, result and batch arrays and turn
 * multi-dimensional index tuples into flat positions. Equations are fetched per enabled tuple,
 * optionally inlined, and grouped by equal equation. They are then written either as one
 * assignment or as a switch on the flattened position, and long equations can be routed through
 * shared helper functions on _Model. Cached evaluation is bracketed by
 * writeMethodStartForCachedObject and writeMethodEndForCachedObject, with the cache-equals prefix
 * and the equation printed in between.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.parser.EquationBlock;
import se.belbezo.ecolego.domain.parser.FunctionBlock;
import se.belbezo.ecolego.domain.parser.IgnoreableContent;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.valuecontainer.DefaultCounter;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.ReferenceCounter;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;
import se.belbezo.math.common.PropertyInfo;

/**
 * Parameterised by the concrete object type so that value mappers accepting T can be passed to the
 * switch-writing methods; one instance writes one object, set through setObject.
 */
public class EntryDataObjectClassWriter<T extends EntryDataObject<?>> extends ClassWriter {

    private static NumberFormat format;

    /**
     * The object whose code is written; dispose clears it.
     */
    private T object;

    /**
     * Built by checkScenarioWrapper only once both object and project are present; wrap needs it,
     * so wrap cannot be used before then.
     */
    private ScenarioIndexWrapper scenarioIndexWrapper;

    // index lists for current scenario
    private EcolegoIndexList[] indexListsForScenario;

    // enabled indices according to above scenario lists
    private List<IIndex>[] enabledIndices;

    /**
     * Count of enabled indices per scenario list, kept parallel to enabledIndices; it is the shape
     * used for cache, result and batch arrays and for flattened positions.
     */
    private int[] enabledSize;

    public EntryDataObjectClassWriter() {
    }

    @Override
    public void writeInitializer() {

        // Only dimensioned cached objects need an initializer: every cache flag starts at -1 so
        // the first comparison against the iteration counter misses and forces a computation. A
        // scalar flag gets its -1 in the declaration written by writeVariables.
        if (addCache()) {
            if (getDimension() > 0) {
                writeInitializerOpen();
                print( "java.util.Arrays.fill( "+getSuffixedName("_cacheFlag")+",-1);");
                writeInitializerClose();
            }
        }

    }

    /**
     * Caching applies only to time-dependent objects, and then only when the superclass also
     * allows it; time-independent objects are stored as plain static fields instead.
     */
    public boolean addCache() {
        return getPreconditions().isTimeDependent(getObject()) && super.addCache();
    }

    @Override
    public void init() {
        // Without friendly names the generated member names do not show which object they belong
        // to, so the object id is written as a doc comment.
        if (!SimulationUtil.isFriendlyNames()) {
            print("/** ");
            print(getObject().getId());
            print("*/");
        }
    }

    public String getTime() {
        return "_Model._time";
    }

    /**
     * The position helpers all pass the enabled sizes, so disabled indices take no slot in
     * flattened arrays or positions.
     */
    public String getPositionReference() {
        return getPositionReference(getEnabledSize());
    }

    public String getPositionString() {
        int[] size = getEnabledSize();
        return getPositionString(size);
    }

    public String getIndicesString() {
        return getIndicesString(getDimension());
    }

    public void setProject(EcolegoProject project) {
        super.setProject(project);

        // The index tables need both project and object, so both setters call checkScenarioWrapper
        // and the tables are built by whichever setter runs last.
        checkScenarioWrapper();
    }

    public Object[] wrap(Object... indices) {
        return scenarioIndexWrapper.wrap(indices);
    }

    public EcolegoIndexList[] getIndexListsForScenario() {
        return indexListsForScenario;
    }

    public List<IIndex>[] getEnabledIndices() {
        return enabledIndices;
    }

    /**
     * Iterates only over enabled indices of the scenario lists.
     */
    public Iterator<Object[]> iterator() {
        return IndexListIterator.create(getObject(), enabledIndices);
    }

    /**
     * Gives the slot of an index within the enabled list of one dimension; List.indexOf yields -1
     * for a disabled or unknown index.
     */
    public int indexOf(int dimension, Object indices) {
        return enabledIndices[dimension].indexOf(indices);
    }

    public int getTotalSize() {
        return getTotalSize(getEnabledSize());
    }

    /**
     * The parameter shadows the field of the same name, so positions are computed against whatever
     * lists the caller passes.
     */
    public int getPosition(Object[] indices, List<?>[] enabledIndices) {
        return IndexListIterator.getPosition(indices, enabledIndices);
    }

    public int getDimension() {
        return getObject().getDimensionForScenario();
    }

    public void writeVariables() {

        // Time-independent objects become public static fields: a double for scalars, an array
        // otherwise. Time-dependent ones get storage only when cached: a flag and a value per
        // position.
        if (!getPreconditions().isTimeDependent(getObject())) {
            if (getDimension() == 0) {
                println("public static double " + getName() + ";");
            } else {

                writeArrayVariable(getName(), "double", "public static", true, false, new int[1]);
            }

        } else {
            if (addCache()) {

                final int[] size;
                final int[] sizes = getEnabledSize();
                // A scalar object keeps an empty size for its value cache and prints its flag
                // directly with initial value -1; dimensioned objects use one flat length, e.g.
                // enabled sizes {2,3} give flag and cache arrays of length 6.
                if (sizes.length == 0) {
                    print("public static int " + getSuffixedName("_cacheFlag") + "=-1;");
                    size = new int[0];
                } else {
                    size = new int[]{getTotalSize(sizes)};
                    writeArrayVariable(getSuffixedName("_cacheFlag"), "int", true, true, size);

                }

                writeArrayVariable(getSuffixedName("_cache"), "double", true, true, size);
            }
        }

    }

    /**
     * Produces an identifier-like label for a tuple, used in friendly-name comments next to switch
     * cases.
     */
    private String getConstant(Object[] indices) {
        String text = StringUtil.toString(indices);
        StringBuilder buffer = new StringBuilder();
        for (int j = 0; j < text.length(); j++) {
            char c = text.charAt(j);
            // A leading digit gets an underscore prefix and every character not allowed in a Java
            // identifier becomes an underscore, so a text such as 2a-b becomes _2a_b.
            if (j == 0 && Character.isDigit(c)) {
                buffer.append("_");
            }
            if (Character.isJavaIdentifierPart(c)) {
                buffer.append(c);
            } else {
                buffer.append('_');
            }
        }
        return buffer.toString();
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;

        checkScenarioWrapper();
    }

    /**
     * Runs its setup only once: after the wrapper exists, later calls do nothing, so changing
     * object or project afterwards does not rebuild the index tables.
     */
    private void checkScenarioWrapper() {
        if (scenarioIndexWrapper == null && getObject() != null && getProject() != null) {

            Scenario scenario = getScenario();
            scenarioIndexWrapper = new ScenarioIndexWrapper(scenario, getProject().getDataModel());
            scenarioIndexWrapper.setObject(getObject());

            indexListsForScenario = DomainUtil.getIndexListsForScenario(getObject());
            enabledSize = new int[indexListsForScenario.length];
            enabledIndices = new List[indexListsForScenario.length];
            // enabledIndices and enabledSize are filled in parallel, one entry per scenario index
            // list, so their lengths always match indexListsForScenario.
            for (int i = 0; i < enabledIndices.length; i++) {
                enabledIndices[i] = indexListsForScenario[i].getEnabled();
                enabledSize[i] = enabledIndices[i].size();
            }

        }
    }

    protected String getPackageName() {
        return "";
    }

    public String getClassName() {
        return getNameSpace().getClassName(getObject().getId());
    }

    protected void writeMethodStartForCachedObject() {
        writeMethodStartForCachedObject(null);
    }

    /**
     * Opens the evaluation method with one index parameter per dimension plus the argument count
     * for argument-taking objects. A null suffix names it with the plain object name.
     */
    protected void writeMethodStartForCachedObject(String suffix) {
        String methodName = getSuffixedName(suffix);
        int n = getDimension();
        int d = 0;
        // Only argument-supporting objects are cast to IArgumentable; all others declare no
        // arguments.
        if (getObject().getSupportsArguments()) {
            d = ((IArgumentable) getObject()).getNumberOfArguments();
        }
        writeMethodOpen(methodName, n, d);
        if (addCache()) {

            String cacheIterator = null;
            // Pre-processing objects compare their cache flags against _Model._iteration, all
            // others against _Model._cacheIterator.
            if (isPreProcessing(getObject())) {
                cacheIterator ="_Model._iteration";
            } else {
                cacheIterator = "_Model._cacheIterator";
            }

            // The opened if block runs the computation only when the flag is stale. Dimensions
            // above one first compute a flattened pos, which getCacheEquals and
            // writeMethodEndForCachedObject reuse by name.
            switch (getDimension()) {
                case 0:
                    println("if( " + getSuffixedName("_cacheFlag") + " != " + cacheIterator + " ) {");
                    break;
                case 1:
                    println("if( " + getSuffixedName("_cacheFlag") + "[i0] != " + cacheIterator + " ) {");
                    break;
                default:
                    print("final int pos=");
                    print(getPositionString());
                    println(";");
                    println("if( " + getSuffixedName("_cacheFlag") + "[pos] != " + cacheIterator + " ) {");
                    break;

            }
        }
    }

    protected void writeCacheEquals() {
        print(getCacheEquals());
    }

    /**
     * Returns the prefix that receives the computed value: the cache slot when caching, rv when
     * NaN checks need the value before returning, otherwise a direct return.
     */
    protected String getCacheEquals() {
        StringBuilder builder = new StringBuilder();
        if (addCache()) {
            builder.append(getSuffixedName("_cache"));
            switch (getDimension()) {
                case 0:
                    builder.append("=");
                    break;
                case 1:
                    builder.append("[i0]=");
                    break;
                default:
                    builder.append("[pos]=");
                    break;
            }
        } else {
            if (isCheckNaN()) {
                builder.append("rv=");
            } else {
                // writeSwitchStatement compares against this exact text to decide whether break
                // statements are needed.
                builder.append("return ");
            }
        }
        return builder.toString();
    }

    /**
     * Must pair with writeMethodStartForCachedObject under the same cache decision, since it
     * closes the if block opened there.
     */
    protected void writeMethodEndForCachedObject() {
        // With NaN checking on, the value is tested and a SolverException with INFINITY or NaN is
        // thrown.
        if (isCheckNaN()) {
            String valueName = null;
            if (addCache()) {
                valueName = getSuffixedName("_cache");
                switch (getDimension()) {
                    case 0:
                        break;
                    case 1:
                        valueName += "[i0]";
                        break;
                    default:
                        valueName += "[pos]";
                        break;
                }
            } else {
                valueName = "rv";
            }

            // The default closes the message literal. For time-dependent objects it closes the
            // literal and concatenates the generated time, giving text such as "X is NaN at t=" +
            // _Model._time.
            String timeMessage = "\"";
            if (getPreconditions().isTimeDependent(getObject())) {
                timeMessage = "at t=\" + _Model._time";
            }

            String id = RendererUtil.getDisplayId(getObject());

            println("if( Double.isInfinite( " + valueName + ") ) {");
            println("throw new SolverException( \"" + id + " is infinite " + timeMessage + ", SolverException.INFINITY );");
            println("} else if( Double.isNaN( " + valueName + ") ) {");
            println("throw new SolverException( \"" + id + " is NaN " + timeMessage + ", SolverException.NaN);");
            println("}");
        }
        // Stamps the slot with the current counter and returns the cached value after the if block
        // closes, so repeated calls within one cycle skip recomputation.
        if (addCache()) {
            switch (getDimension()) {
                case 0:
                    println("" + getSuffixedName("_cacheFlag") + "=" + "_Model" + "._cacheIterator;");
                    println("}");
                    println("return " + getSuffixedName("_cache") + ";");
                    break;
                case 1:
                    println("" + getSuffixedName("_cacheFlag") + "[i0]=" + "_Model" + "._cacheIterator;");
                    println("}");
                    println("return " + getSuffixedName("_cache") + "[i0];");
                    break;
                default:
                    println("" + getSuffixedName("_cacheFlag") + "[pos]=" + "_Model" + "._cacheIterator;");
                    println("}");
                    println("return " + getSuffixedName("_cache") + "[pos];");
                    break;
            }
        } else {
            // Without a cache the value was either returned directly or held in rv, which is
            // returned only when NaN checking produced it.
            if (isCheckNaN()) {
                println("return rv;");
            }
        }
        writeMethodClose();
    }

    public void writeIndices() {
        print(getIndicesReference(getDimension()));
    }

    /**
     * Appends one literal subscript per dimension using enabled slots, e.g. indices whose enabled
     * slots are 2 and 0 give name[2][0].
     */
    protected String getVariableWithIndices(String name, Object[] indices) {
        StringBuilder cacheString = new StringBuilder(name);
        for (int i = 0; i < indices.length; i++) {
            cacheString.append("[");
            cacheString.append(indexOf(i, indices[i]));
            cacheString.append("]");
        }
        return cacheString.toString();
    }

    /**
     * A result method is needed only when the object is an output of pre-processing, simulation or
     * post-processing.
     */
    public boolean isGetResultMethodRequired() {
        EntryDataObject<?> o = getObject();
        return getPreconditions().getPreProcessingOutputs().contains(o) || getPreconditions().getSimulationOutputs().contains(o) || getPreconditions().getPostProcessingOutputs().contains(o);
    }

    /**
     * The _Res method copies the object's value into the given result array.
     */
    protected final void writeGetResultMethod() {
        if (isGetResultMethodRequired()) {
            print("public static final void ");
            print(getSuffixedName("_Res"));
            println("(final MultiDimensionalDoubleArray array){");
            writeGetResultMethodImpl(getName());
            writeMethodClose();
        }
    }

    /**
     * Scalars set the single value; dimensioned objects fill the flat array through a running
     * counter p inside nested loops over the enabled sizes, so the array layout follows the loop
     * nesting written by writeForIndicesOpen.
     */
    protected void writeGetResultMethodImpl(String calculateMethodName) {
        int dim = getDimension();
        if (dim == 0) {
            print("array.set(" + calculateMethodName + "());");
        } else {

            print("final double[] d=array.getArray();");
            print("int p=0;");
            writeForIndicesOpen(enabledSize, true);
            print("d[p++]=");
            print(calculateMethodName);
            print("(");
            print(getIndicesString());
            print(");");
            writeForIndicesClose(dim);
        }
    }

    protected void writeEquation(Equation e) {
        print(getEquation(e));
    }

    /**
     * Renders one equation as a Java expression, either as a call to a shared helper function or
     * inline from the parsed equation block.
     */
    protected String getEquation(Equation e) {
        StringBuilder builder = new StringBuilder();

        List<Object> tokens = ClassWriterUtil.adjustTokensToJava(e.getTokens());
        // When Java adjustment produced a new token list, a fresh equation wraps it so the
        // caller's equation is left as it was.
        if (tokens != e.getTokens()) {
            e = new Equation("");
            e.setTokens(tokens);
        }

        if (writeFunctionsCalls(tokens)) {

            ModelFunction fnc = getFunctionFor(tokens);
            String name = fnc.getName();
            builder.append("_Model.");
            builder.append(name);
            builder.append('(');

            // we can re-use the tokens in this case
            int i = 0;
            // Arguments are written in token order for references, local variables and ignorable
            // content, which matches the i0, i1 numbering that getFunctionFor gives the same token
            // kinds in the same order.
            for (Object token : tokens) {
                if (token instanceof InventoryReference) {
                    InventoryReference ref = (InventoryReference) token;
                    if (i > 0) {
                        builder.append(',');
                    }
                    i++;
                    if (isInput(ref)) {
                        builder.append(getInput(ref));
                    } else {
                        builder.append(getReference(ref));
                    }
                } else if (token instanceof ModelVariable) {

                    if (i > 0) {
                        builder.append(',');
                    }

                    i++;
                    builder.append(((ModelVariable) token).getName());
                } else if (token instanceof IgnoreableContent) {

                    if (i > 0) {
                        builder.append(',');
                    }
                    i++;
                    builder.append(token.toString());

                }
            }
            builder.append(')');

        } else {

            appendEquationBlock(builder, e.getEquationBlock());
        }
        return builder.toString();
    }

    /**
     * Recursive: nested blocks are parenthesised, function blocks go to appendFunctionBlock,
     * references become inputs or references, parameter metadata becomes an argN name, and any
     * other token is written with toString.
     */
    public void appendEquationBlock(final StringBuilder builder, EquationBlock block) {

        List<Object> tokens = block.getTokens();
        for (Object token : tokens) {
            if (token instanceof FunctionBlock) {
                final FunctionBlock func = (FunctionBlock) token;
                appendFunctionBlock(builder, func);
            } else if (token instanceof EquationBlock) {
                builder.append("(");
                appendEquationBlock(builder, (EquationBlock) token);
                builder.append(")");
            } else if (token instanceof InventoryReference) {
                InventoryReference ref = (InventoryReference) token;
                if (isInput(ref)) {
                    builder.append(getInput(ref));
                } else {
                    builder.append(getReference(ref));
                }
            } else if (token instanceof Operator) {
                builder.append(getName((Operator) token));
            } else if (token instanceof Double) {
                builder.append(token);
            } else if (token instanceof FunctionParameterMetadata) {
                builder.append(getArgument((FunctionParameterMetadata) token));
            } else {
                builder.append(token.toString());
            }
        }
    }

    /**
     * Writes the callee and then the argument list, each argument rendered recursively and
     * separated by commas.
     */
    private void appendFunctionBlock(final StringBuilder builder, final FunctionBlock func) {
        boolean writeOpen = true;
        boolean writeClose = true;
        
        
        if (func.getFunction() instanceof IFunction) {
                
            IFunction function = (IFunction) func.getFunction();
            // User-defined functions are called through their own _Model field rather than by
            // library name.
            if (function instanceof UserDefinedFunction) {
                builder.append("_Model._");
                builder.append(function.getName());
                builder.append(".function");
            } else {

                // The built-ins time, iteration, start_time and end_time map to _Model fields and
                // return at once, so they never get an argument list.
                if ("time".equals(function.toString())) {
                    builder.append("_Model._time");
                    return;
                } if ("iteration".equals(function.toString())) {
                    builder.append("_Model._iteration");
                    return;
                } if ("start_time".equals(function.toString())) {
                    builder.append("_Model._start_time");
                    return;
                } if ("end_time".equals(function.toString())) {
                    builder.append("_Model._end_time");
                    return;
                }
                // Functions declaring no parameters are written bare, with neither parenthesis.
                writeOpen = writeClose = function.getMetadata().getNumberOfParameters() > 0;
                builder.append(getName(function));
            }
        } else if (func.getFunction() instanceof InventoryReference) {
            InventoryReference ref = (InventoryReference) func.getFunction();
            String reference = getReference(ref);
            builder.append(reference);

            writeOpen = false;
            
        }

        if (writeOpen) {
            builder.append('(');
        }
        Iterator<EquationBlock> i = func.getArguments().iterator();
        while (i.hasNext()) {
            final EquationBlock arg = i.next();
            appendEquationBlock(builder, arg);
            if (i.hasNext()) {
                builder.append(",");
            }
        }
        if (writeClose) {
            builder.append(')');
        }
    }

    /**
     * Builds the body text of a helper function where each reference, local variable or ignorable
     * content becomes i0, i1 and so on, counting every occurrence separately.
     */
    private ModelFunction getFunctionFor(final List<Object> tokens) {

        StringBuilder functionCode = new StringBuilder();
        int argCount = 0;

        for (Object token : tokens) {
            if (token instanceof InventoryReference || token instanceof ModelVariable || token instanceof IgnoreableContent) {
                functionCode.append('i').append(argCount++);
            } else if (token instanceof UserDefinedFunction) {
                final UserDefinedFunction function = (UserDefinedFunction) token;
                functionCode.append("_Model._");
                functionCode.append(function.getName());
                functionCode.append(".function");
            } else if (token instanceof IFunction) {
                if ("time".equals(token.toString())) {
                    functionCode.append("_Model._time");
                } else if ("iteration".equals(token.toString())) {
                    functionCode.append("_Model._iteration");
                } else if ("start_time".equals(token.toString())) {
                    functionCode.append("_Model._start_time");
                } else if ("end_time".equals(token.toString())) {
                    functionCode.append("_Model._end_time");
                } else {
                    functionCode.append(getName((IFunction) token));
                }
            } else if (token instanceof Operator) {
                functionCode.append(getName((Operator) token));
            } else if (token instanceof Double) {
                functionCode.append(token);
            } else {
                functionCode.append(token.toString());
            }
        }
        final String text = functionCode.toString();
        // Helper functions are shared by body text, so two equations with the same shape but
        // different references reuse one generated function; only unseen text creates a new one
        // with argCount parameters.
        ModelFunction function = getHelper().getModelFunction(text);
        if (function == null) {
            function = getHelper().createModelFunction(argCount, text);
        }
        return function;
    }

    /**
     * Chosen only when reuse is on, the token list has more than five entries and it holds between
     * 1 and 39 references or local variables. Example: seven tokens with three references qualify;
     * five tokens never do.
     */
    public boolean writeFunctionsCalls(final List<Object> tokens) {
        // not function calls if function re-usage is disabled
        if (reuseFunctions()) {
            final int noArguments = countArguments(tokens);
            if (tokens.size() > 5 && noArguments > 0 && noArguments < 40) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignorable content is not counted here, although getFunctionFor does make it an argument.
     */
    private int countArguments(List<Object> tokens) {
        int count = 0;
        for (Object token : tokens) {
            if (token instanceof InventoryReference || token instanceof ModelVariable) {
                count++;
            }
        }
        return count;
    }

    public boolean writeFunctionCalls() {
        return false;
    }

    public String getSuffixedName(String suffix) {
        return suffix != null ? getName() + suffix : getName();
    }

    public String getName() {
        return getName(getObject());
    }

    /**
     * Inputs and references are both resolved from this object's point of view.
     */
    public String getInput(InventoryReference ref) {
        return getInput(getObject(), ref);
    }

    public String getReference(InventoryReference ref) {
        return getReference(getObject(), ref);
    }

    public String getReference(EntryDataObject<?> edo) {
        return getReference(getObject(), new InventoryReference((IEntryDataObject) edo));
    }

    /**
     * Generated argument parameters are named argN, where N is the argument's position on this
     * object.
     */
    public String getArgument(FunctionParameterMetadata<Double> argument) {
        return "arg"+((IArgumentable)getObject()).getArgumentPosition(argument);
    }

    protected boolean isPreProcessing(EntryDataObject<?> edo) {
        ESimulationStage state = getPreconditions().getState(edo);
        return state == ESimulationStage.PRE_PROCESSING;
    }

    /**
     * An equation is constant when no token prints as time and every referenced object is computed
     * in pre-processing; one reference from another stage makes it non-constant.
     */
    protected boolean isConstant(Equation e) {
        String time = "time";
        for (Object token : e.getTokens()) {
            if (token.toString().equals(time)) {
                return false;
            } else if (token instanceof InventoryReference) {
                InventoryReference ref = (InventoryReference) token;
                ESimulationStage state = getPreconditions().getState((EntryDataObject<?>) ref.getInventory());
                if (state != ESimulationStage.PRE_PROCESSING) {
                    return false;
                }
            }
        }
        return true;
    }

    public void writeSwitchStatement(PropertyInfo<Equation> info) {
        writeSwitchStatement(new PropertyInfoEquationFetcher(info));
    }

    public void writeSwitchStatement(String toVariable, PropertyInfo<Equation> info) {
        writeSwitchStatement(toVariable, new PropertyInfoEquationFetcher(info));
    }

    /**
     * Without an explicit target, the switch writes into the cache-equals prefix.
     */
    public void writeSwitchStatement(IValueMapper<? super T> fetcher) {
        writeSwitchStatement(getCacheEquals(), fetcher);
    }

    /**
     * Picks the index lists the values depend on, groups enabled tuples by equal equation, drops
     * equations referring to objects with an empty enabled list, then writes one statement, a
     * constant 0, or a switch.
     */
    public void writeSwitchStatement(String toVariable, IValueMapper<? super T> fetcher) {

        List<EcolegoIndexList> lists = findLists(fetcher);

        // Built from the selected lists only, so tuples and positions here can have fewer
        // dimensions than the object.
        List<IIndex>[] enabled = new List[lists.size()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = lists.get(i).getEnabled();
        }
        // group the indices by equation
        Map<Equation, List<Object[]>> equations = getEquations(fetcher, enabled);

        // drop equations referring to objects with empty index lists
        Iterator<Equation> i = equations.keySet().iterator();
        while (i.hasNext()) {
            if (containsEmptyIndexLists(i.next())) {
                i.remove();
            }
        }

        // Local variables are extracted only when one equation remains. This must happen before
        // that equation is read from the map, because extraction replaces the map keys with
        // rewritten equations.
        if (addInternalCache() && equations.size() == 1) {

            // replace references occurring more than once with local variables
            Map<InventoryReference, ModelVariable> multioccurs = extractLocalVariables(equations);
            printLocalVariables(multioccurs);

        }

            // only one equation, write it and we're done
            if (equations.size() == 1) {
                Equation e = equations.keySet().iterator().next();
                print(toVariable);
                writeEquation(e);
                print(";");
            } else if (equations.isEmpty()) {
                // Every equation was dropped, so nothing contributes and the value is 0.
                print(toVariable + "0;");
            } else {

                System.out.println(getObject());

                // The equation covering the most tuples becomes the default branch, so its
                // positions need no case labels; on a tie the first in comparator order wins.
                Equation defaultEquation = CollectionUtil.getFirst(equations.keySet());
                int noCases = equations.get(defaultEquation).size();

                for (Equation e : equations.keySet()) {
                    final int c = equations.get(e).size();
                    if (c > noCases) {
                        noCases = c;
                        defaultEquation = e;
                    }
                }

                // write the switch statement
                print("switch(");
                print(getSwitchPosition(lists));
                print(") {");
                // write string to a list, to get sorted order
                List<String> rows = new ArrayList<String>();
                for (Equation e : equations.keySet()) {

                    List<Object[]> indices = equations.get(e);

                    StringBuilder row = new StringBuilder();
                    if (e == defaultEquation) {
                        row.append("default:");

                    } else {
                        // An equation covering several tuples gets one case label per tuple, all
                        // falling through to the same statement.
                        for (Object[] index : indices) {
                            int pos = IndexListIterator.getPosition(index, enabled);
                            row.append("case ");
                            row.append(format(pos));
                            row.append(":");
                            if (SimulationUtil.isFriendlyNames()) {
                                row.append("/* ").append(getConstant(index)).append(" */");
                            }
                        }
                    }

                    row.append(toVariable);
                    row.append(getEquation(e));
                    row.append(";");
                    // A return already ends the branch, so a break after it is left out.
                    if (!toVariable.equals("return ")) {
                        row.append("break;");
                    }
                    rows.add(row.toString());
                }
                Collections.sort(rows);
                for (String row : rows) {
                    print(row);
                }
                println("}");

            }
        

    }

    /**
     * Checks every index list of each referenced object, not only scenario lists; one list with no
     * enabled index is enough to return true.
     */
    private boolean containsEmptyIndexLists(Equation next) {

        for (Object token : next.getTokens()) {
            if (token instanceof InventoryReference) {
                EntryDataObject<?> edo = (EntryDataObject<?>) ((InventoryReference) token).getInventory();
                for (EcolegoIndexList list : edo.getIndexLists()) {
                    if (list.getEnabled().size() == 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Replaces references marked for inlining by their own equations for the given tuple,
     * recursively.
     */
    private Equation inlineExpression(Equation e, Object[] indices) {

        List<Object> tokens = e.getTokens();

        // equations with conditions are not inlined
        boolean containsConditions = false;
        // Equations containing a conditional operator are returned unchanged.
        for (Object token : tokens) {
            if (token instanceof ConditionalOperator) {
                containsConditions = true;
                break;
            }
        }

        if (!containsConditions) {

            boolean shouldInline = false;

            for (Object token : tokens) {
                if (token instanceof InventoryReference) {
                    InventoryReference ref = (InventoryReference) token;
                    if (shouldInline(ref)) {
                        shouldInline = true;
                        break;
                    }
                }
            }
            if (shouldInline) {
                tokens = new ArrayList<Object>();
                for (Object o : e.getTokens()) {
                    if (o instanceof InventoryReference) {
                        InventoryReference ref = (InventoryReference) o;
                        if (shouldInline(ref)) {
                            EntryDataObject<?> q = (EntryDataObject<?>) ref.getInventory();

                            // Index resolution reads the current indices from ParserUtil, so the
                            // tuple is swapped in for the call and the previous value restored
                            // afterwards on both paths.
                            Object[] oldIndices = ParserUtil.getCurrentIndices();
                            ParserUtil.setCurrentIndices(indices);
                            Object[] newIndices = ParserUtil.resolveIndexNames(ref);
                            // A reference whose indices do not all resolve is kept as a plain
                            // reference.
                            if (ArrayUtil.containsNull(newIndices)) {
                                tokens.add(o);
                            } else {

                                Equation newEquation = null;
                                // Expressions supply their equation for the resolved tuple; every
                                // other inlined object is treated as a transfer.
                                if (q instanceof Expression) {
                                    newEquation = PropertyHelper.getEquation((Expression) q, newIndices);
                                } else {
                                    newEquation = PropertyHelper.getTransferEquation((Transfer) q, newIndices);
                                }
                                // inline nested expressions as well
                                newEquation = inlineExpression(newEquation, newIndices);
                                // The inlined tokens are wrapped in left and right grouping
                                // operators so the inserted equation keeps its own precedence
                                // inside the outer one.
                                tokens.add(OperatorSource.LEFT);
                                for (Object inlineToken : newEquation.getTokens()) {
                                    if (inlineToken instanceof InventoryReference) {
                                        tokens.add(replaceIndicesForInlinedReference(q, (InventoryReference) inlineToken, newIndices));
                                    } else {
                                        tokens.add(inlineToken);
                                    }
                                }
                                tokens.add(OperatorSource.RIGHT);

                            }
                            ParserUtil.setCurrentIndices(oldIndices);
                        } else {
                            tokens.add(o);
                        }
                    } else {
                        tokens.add(o);
                    }
                }
                e = new Equation("");
                e.setTokens(tokens);
            }
            return e;
        } else {
            return e;
        }
    }

    /**
     * Rewrites a reference taken from an inlined equation so that it fits this object's context.
     */
    private InventoryReference replaceIndicesForInlinedReference(final EntryDataObject<?> owner, InventoryReference ref, Object[] indices) {
        EntryDataObject<?> inventory = (EntryDataObject<?>) ref.getInventory();
        EcolegoIndexList[] inventoryLists = DomainUtil.getIndexListsForScenario(inventory);
        // Objects with the same scenario lists as this one keep the reference unchanged; otherwise
        // its indices are resolved in the inlined owner's context.
        if (!Arrays.equals(inventoryLists, indexListsForScenario)) {

            Object[] oldIndices = ParserUtil.getCurrentIndices();
            EntryDataObject<?> oldOwner = ParserUtil.getCurrentOwner();
            ParserUtil.setCurrentOwner(owner);
            ParserUtil.setCurrentIndices(indices);
            Object[] newIndices = ParserUtil.resolveIndexNames(ref);
            ParserUtil.setCurrentIndices(oldIndices);
            ParserUtil.setCurrentOwner(oldOwner);

            // A resolved index whose root list is one of this object's scenario lists is cleared
            // to null, unless the reference itself hard-codes an index from that same root list.
            for (int i = 0; i < newIndices.length; i++) {
                IIndex index = (IIndex) newIndices[i];
                if (index != null) {
                    for (int j = 0; j < indexListsForScenario.length; j++) {
                        EcolegoIndexList hisList = ((EcolegoIndexList) index.getParent()).getRootIndexList();
                        boolean removeIt = hisList == indexListsForScenario[j];

                        // if hard coded index, check if it's from disabled list as well
                        for (int h=0;h<ref.getNumberOfIndices(); h++) {
                            IIndex hardCodedIndex = (IIndex) ref.getIndex(h);
                            if (hardCodedIndex != null) {
                                final EcolegoIndexList hardCodedIndexParent = (EcolegoIndexList) hardCodedIndex.getParent();
                                if (hardCodedIndexParent != null) {
                                    if (hardCodedIndexParent.getRootIndexList() == hisList) {
                                        removeIt = false;
                                    }
                                }
                            }
                        }
                        if (removeIt) {
                            newIndices[i] = null;
                            break;
                        }
                    }
                }
            }
            return new InventoryReference((IEntryDataObject) inventory, newIndices);
        } else {
            return ref;
        }
    }

    /**
     * Builds the flattened position expression over the used lists only, with the first used list
     * varying fastest. Example: used lists of sizes 3 and 4 at scenario positions 0 and 2 give
     * i0+i2*3.
     */
    private String getSwitchPosition(List<EcolegoIndexList> lists) {
        StringBuffer buffer = new StringBuffer();
        int multiplier = 1;
        T edo = getObject();
        int counter = 0;
        EcolegoIndexList[] all = DomainUtil.getIndexListsForScenario(edo);
        for (int i = 0; i < all.length; i++) {
            EcolegoIndexList list = all[i];
            // Case labels come from IndexListIterator.getPosition over the same enabled lists, so
            // this expression must follow the same ordering.
            if (lists.contains(list)) {
                if (counter++ > 0) {
                    buffer.append("+");
                }
                buffer.append("i");
                buffer.append(i);
                if (multiplier > 1) {
                    buffer.append("*").append(multiplier);
                }
                multiplier *= list.getEnabled().size();
            }
        }
        return buffer.toString();
    }

    /**
     * Compartments and aggregates switch over all scenario lists; other objects use only the lists
     * that actually vary in their stored values.
     */
    private List<EcolegoIndexList> findLists(IValueMapper<? super T> fetcher) {
        T exp = getObject();
        if (exp instanceof Compartment || exp instanceof Aggregate) {
            return Arrays.asList(indexListsForScenario);
        } else {
            // only the index lists actually used by the values
            return findUsedLists(fetcher, exp);
        }
    }

    /**
     * A list is included when some stored key with at least one index has a non-null value and an
     * implicitly enabled index from that list; scenario lists are then excluded.
     */
    public static <T extends EntryDataObject<?>> List<EcolegoIndexList> findUsedLists(IValueMapper<? super T> fetcher, T exp) {

        // Lists are matched by identity rather than equals, and the result keeps the order of
        // exp.getIndexLists().
        IdentityHashMap<EcolegoIndexList, Boolean> indexListsToInclude = new IdentityHashMap<EcolegoIndexList, Boolean>();

        for (DefaultValueContainer.IndexKey key : exp.keySet()) {
            Object[] indices = key.getIndices();
            if ( indices.length > 0 && fetcher.getValue( exp, indices ) != null ) {
                for ( int i = 0; i < indices.length; i++ ) {
                    IIndex index = ( IIndex ) indices[i];
                    if ( index.isImplicitlyEnabled() ) {
                        indexListsToInclude.put( ( EcolegoIndexList ) index.getParent(), Boolean.TRUE );
                    }
                }
            }
        }

        List<EcolegoIndexList> indexLists = new ArrayList<EcolegoIndexList>();
        for (EcolegoIndexList list : exp.getIndexLists()) {
            if (indexListsToInclude.containsKey(list) && !DomainUtil.isScenarioList(list)) {
                indexLists.add(list);
            }
        }
        return indexLists;
    }

    /**
     * Replaces references that occur more than once across all equations with local variables and
     * returns the mapping from reference to variable.
     */
    protected <T> Map<InventoryReference, ModelVariable> extractLocalVariables(Map<Equation, T> equations) {
        Map<InventoryReference, ModelVariable> multioccurs = new HashMap<InventoryReference, ModelVariable>();
        char name = 'a';
        int count = 0;

        // Iterates a copy of the keys because the rewrite loop below removes and re-adds entries
        // of the map.
        Set<Equation> keys = new HashSet<Equation>(equations.keySet());

        // detect multioccuring references
        Map<InventoryReference, ReferenceCounter> counts = new HashMap<InventoryReference, ReferenceCounter>();
        for (Equation e : keys) {
            for (Object token : e.getTokens()) {
                if (token instanceof InventoryReference) {
                    InventoryReference ref = (InventoryReference) token;

                    // skip inlined parameters and calls of inventories taking arguments
                    if (!getHelper().isInlinedParameter(ref) && !ref.getInventory().getSupportsArguments()) {
                        ReferenceCounter counter = counts.get(ref);
                        if (counter == null) {
                            counter = new ReferenceCounter();
                            counts.put(ref, counter);
                        }
                        counter.increment();
                    }
                }
            }
        }

        for (InventoryReference ref : counts.keySet()) {
            if (counts.get(ref).getCount() > 1) {
                // Names run a_, b_ ... z_, then a_1, b_1 and so on; since they follow HashMap
                // iteration, which reference gets which name is not tied to source order.
                multioccurs.put(ref, new ModelVariable(name++ + "_" + (count > 0 ? count : "")));
                if (name > 'z') {
                    name = 'a';
                    count++;
                }
            }
        }

        if (multioccurs.size() > 0) {

            for (Equation e : keys) {
                List<Object> tokens = new ArrayList<Object>();
                for (Object o : e.getTokens()) {
                    if (o instanceof InventoryReference && multioccurs.containsKey(o)) {
                        tokens.add(multioccurs.get(o));
                    } else {
                        tokens.add(o);
                    }
                }

                // remove key
                T indices = equations.remove(e);


                // Create new equation
                e = new Equation("");
                e.setTokens(tokens);
                // Create new entry

                equations.put(e, indices);
            }
        }
        return multioccurs;
    }

    /**
     * Declares each local as final double ahead of the statement that uses it.
     */
    protected void printLocalVariables(Map<InventoryReference, ModelVariable> multioccurs) {

        // The TreeMap orders the declarations by ModelVariable's natural ordering, so output does
        // not depend on hash order.
        Map<ModelVariable, InventoryReference> inverted = new TreeMap<ModelVariable, InventoryReference>();

        for (InventoryReference ref : multioccurs.keySet()) {
            inverted.put(multioccurs.get(ref), ref);
        }

        for (ModelVariable var : inverted.keySet()) {
            print("final double ");
            print(var.getName());
            print("=");
            InventoryReference token = inverted.get(var);
            if (isInput(token)) {
                print(getInput(token));
            } else {
                print(getReference(token));
            }
            print(";");
        }


    }

    /**
     * Unlike extractLocalVariables, this counts every reference, names duplicates _var0, _var1 and
     * so on, and fills the given map as its output.
     */
    public void replaceDuplicatesWithVariables(Map<InventoryReference, ModelVariable> multioccurs, Collection<Equation> keys) {

        Map<InventoryReference, ReferenceCounter> refCount = new HashMap<InventoryReference, ReferenceCounter>();

        for (Equation e : keys) {
            for (Object token : e.getTokens()) {
                if (token instanceof InventoryReference) {
                    ReferenceCounter counter = refCount.get(token);

                    if (counter == null) {
                        counter = new ReferenceCounter();
                        refCount.put((InventoryReference) token, counter);
                    }

                    counter.increment();
                }
            }
        }


        String name = "_var";
        int count = 0;
        for (InventoryReference ref : refCount.keySet()) {

            if (refCount.get(ref).getCount() > 1) {
                name = "_var" + count++;
                multioccurs.put(ref, new ModelVariable(name));

            }

        }

        if (multioccurs.size() > 0) {
            // Replacements are written into the list returned by getTokens with set, which then
            // needs a mutable list, and that list is set back on the equation.
            for (Equation e : keys) {
                List<Object> tokens = e.getTokens();
                for (int i = 0; i < tokens.size(); i++) {
                    Object token = tokens.get(i);
                    if (multioccurs.containsKey(token)) {
                        tokens.set(i, multioccurs.get(token));
                    }
                }

                e.setTokens(tokens);

            }


        }



    }

    /**
     * Left-pads to four characters, e.g. 7 becomes three spaces and 7 and 250 becomes one space
     * and 250; values of 1000 or more are not padded.
     */
    private String format(int pos) {
        StringBuilder builder = new StringBuilder();
        if (pos < 1000) {
            builder.append(" ");
        }
        if (pos < 100) {
            builder.append(" ");
        }
        if (pos < 10) {
            builder.append(" ");
        }
        return builder.append(pos).toString();
    }

    private int countOccurances(Object token, List<Object> tokens) {
        int o = 0;
        for (Object t : tokens) {
            if (t.equals(token)) {
                o++;
            }
        }
        return o;
    }

    /**
     * Walks the enabled tuples of the chosen lists and groups them under equations that compare
     * equal by EquationComparator, so equal equations share one branch.
     */
    public Map<Equation, List<Object[]>> getEquations(IValueMapper<? super T> fetcher, List<?>[] enabled) {

        T exp = getObject();
        Map<Equation, List<Object[]>> equations = new TreeMap<Equation, List<Object[]>>(new EquationComparator());

        Iterator<Object[]> i = IndexListIterator.create(exp, enabled);
        while (i.hasNext()) {
            Object[] indices = i.next();
            // Values are fetched through the shared counter with scenario-wrapped indices; tuples
            // without an equation are skipped, and the unwrapped tuple is stored for later
            // position lookup.
            Equation e = (Equation) counter.getValue(fetcher, exp, wrap(indices));
            if (e != null) {
                if (isInlining()) {
                    e = inlineExpression(e, wrap(indices));
                }
                List<Object[]> indicesForEquation = equations.get(e);
                if (indicesForEquation == null) {
                    indicesForEquation = new ArrayList<Object[]>();
                    equations.put(e, indicesForEquation);
                }
                indicesForEquation.add(indices);
            }
        }
        return equations;
    }

    public boolean isInlining() {
        return SimulationUtil.isInlineExpressions();
    }

    public boolean shouldInline(InventoryReference ref) {
        return getHelper().isInlinedExpression(ref);
    }
    /**
     * One DefaultCounter shared by every writer instance, through which getEquations fetches
     * equations.
     */
    static DefaultCounter counter = new DefaultCounter();

    /**
     * Only the object is cleared; the wrapper and index tables stay, and checkScenarioWrapper will
     * not rebuild them for a later object.
     */
    public void dispose() {
        super.dispose();
        object = null;
    }

    public int[] getEnabledSize() {
        return enabledSize;
    }

    /**
     * Written only when a batch set exists, as one entry per position.
     */
    public void writeBatchVariables() {
        BatchSet batchSet = getBatchSet();
        if (batchSet != null) {

            int totalSize = getTotalSize(getEnabledSize());

            int pos = 0;
            int[] batchForIndex = new int[totalSize];

            // The iteration must yield no more tuples than the enabled total size, or the array
            // write runs past its end.
            Iterator<Object[]> i = DomainUtil.iterateIndices(object, true, false, true);
            while (i.hasNext()) {
                Object[] indices = i.next();
                int batch = 0;

                Set<InventoryReference> refs = getHelper().getRequiredStateReferences(object, indices);
                for (InventoryReference ref : refs) {
                    Batch b = batchSet.getBatchFor(ref);
                    // A tuple's batch is the highest batch index among the state references it
                    // needs, or 0 when it needs none; e.g. references in batches 1 and 3 give 3.
                    batch = Math.max(b.getIndex(),batch);
                }

                batchForIndex[pos++] = batch;


            }

            writeArrayVariable(getSuffixedName("_batch"), true, batchForIndex);
        }

    }

    public void writeBatchCheckClose() {
        if (getBatchSet() != null) {
            println("}");
        }

    }

    /**
     * The string is appended right after the batch array name, so it must be the subscript for the
     * current position; writeBatchCheckClose closes the block and likewise writes nothing without
     * a batch set.
     */
    public void writeBatchCheckOpen(String string) {
        if (getBatchSet() != null) {
            println("if( " + getSuffixedName("_batch") + string + "==" + "_Model" + "._batchNumber ) {" );
        }
    }

    /**
     * Parameter-processing objects are always inputs. Pre-processing results count as inputs only
     * for objects outside pre-processing, so pre-processing objects refer to each other directly.
     */
    protected boolean isInput(EntryDataObject<?> edo)  {
        ESimulationStage state = getPreconditions().getState(edo);
        if (state == ESimulationStage.PARAMETER_PROCESSING) {
            return true;
        }

        // pre-processing results are inputs to objects outside pre-processing
        if (state == ESimulationStage.PRE_PROCESSING && getPreconditions().getState(getObject()) != ESimulationStage.PRE_PROCESSING) {
            return true;
        }
        return false;
    }
}

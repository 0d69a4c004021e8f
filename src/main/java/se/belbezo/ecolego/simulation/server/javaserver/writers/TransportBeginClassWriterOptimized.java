/*
 * Generates the Java source for a transport begin in the optimized layout, where the n
 * discretization elements of each index combination sit in consecutive slots of the model state
 * array, starting at the transport's entry in _Model._transportStatePosition. writeMethods emits
 * empty init methods, the initial condition, a _Diff method that fills the derivatives of the
 * whole element chain in one pass, a _getState accessor, the calculate method and the result
 * method. The nested fetchers supply the equations _Diff stitches together. setObject must run
 * before any write call, since it fixes the object and gathers the transfers between begin and
 * end.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.parser.IgnoreableContent;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;

public class TransportBeginClassWriterOptimized extends TransportBeginClassWriterClassic {

    /**
     * Transfers running in either direction between this begin and its transport end, filled by
     * setObject and cleared by dispose.
     */
    private Set<Transfer> internalTransfers;

    @Override
    public void setObject(TransportBegin object) {

        super.setObject(object);

        internalTransfers = new HashSet<Transfer>();

        DataObjectFinder finder = DataModel.getDataModel(object).getFinder();
        internalTransfers.addAll(DataObjectFinder.getTransfers(finder.getConnections(object, getTransportEnd())));
        internalTransfers.addAll(DataObjectFinder.getTransfers(finder.getConnections(getTransportEnd(), object)));
    }

    @Override
    public void dispose() {

        internalTransfers = null;

        super.dispose();
    }

    @Override
    public void writeVariables() {

        // Only the discretization count string that getNoDiscretizations returns is prepared here,
        // so this must run before writeMethods.
        noDiscretizationsString = createNoDiscretizationsString();
    }

    @Override
    public void writeMethods() {

        // The order here is the order of the methods in the generated class.
        writeInitMethod();
        writeInitBatchMethod();
        writeGetInitialConditionMethod();
        writeGetDifferentialEquationMethod();
        writeGetStatesMethod();
        writeGetCurrentElementMethod();
        writeCalculateMethod();
        writeGetResultMethod();
    }

    @Override
    public boolean addCache() {
        return false;
    }

    @Override
    public boolean addInternalCache() {
        return false;
    }

    @Override
    public void writeInitMethod() {

        /* Writes an empty iteration init method */
        print("public static void " + getSuffixedName("_initIteration") + "() {");
        writeMethodClose();
    }

    private void writeInitBatchMethod() {

        /* Writes an empty batch init method */
        println("public static void " + getSuffixedName("_initBatch") + "() {");
        writeMethodClose();
    }

    private String getNoDiscretizations() {

        return noDiscretizationsString;
    }

    private void writeGetCurrentElementMethod() {

        writeMethodOpen(getSuffixedName("_getCurrentElement"), 0, "int");

        println("return 1;");

        writeMethodClose();
    }

    /**
     * Emits _Diff, which walks the chain from the first element to the last with a running flux
     * named above: each element loses the flux to its successor and gains the flux from its
     * predecessor. For n=3 the result is dydt[p]=ext0+int0-F01, dydt[p+1]=int1+F01-F12,
     * dydt[p+2]=ext2+int2+F12, so only the first and last elements take external transfers.
     */
    private void writeGetDifferentialEquationMethod() {

        TransportBegin begin = getObject();

        writeMethodOpen(getSuffixedName("_Diff"), getDimension(), 0, "void", "public static final",
                "final double[] dydt");
        writeStatePosition(begin);

        if (getBatchSet() != null) {
            writeFixPositionForBatchMapping();
        }

        // lambdaPos is set only when the simplified lambda can be used; it names the transport's
        // first state slot, and the internal fetchers offset it by 0, i or n-1 to reach the
        // element being computed.
        String lambdaPos = null;
        if (canAddSimplifiedLambda()) {
            int i = getHelper().getTransportIdentifier(getObject());
            print("final int lambdaPos=_Model._transportStatePosition[" + i + "];");
            lambdaPos = "lambdaPos";
        }
        print("final double[] states=_Model._states;");
        List<EcolegoIndexList> lists = Arrays.asList(getIndexListsForScenario());

        List<IIndex>[] enabled = new List[lists.size()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = lists.get(i).getEnabled();
        }

        // Begin and end add their external transfers, the above equations give the flux from one
        // element to the next, and the internal ones add the object's own differential equation
        // plus decay at that element.
        Equation beginExternal = getEquation(new ExternalBeginEquationFetcher(), enabled, "pos", "pos+1");

        Equation beginAbove = getEquation(new AboveEquationFetcher(), enabled, "pos", "pos+1");

        Equation beginInternal = getEquation(new InternalEquationFetcher(lambdaPos + "+0"), enabled, "pos", "pos+1");

        Equation elementAbove = getEquation(new AboveEquationFetcher(), enabled, "pos", "pos+1");

        Equation elementInternal = getEquation(new InternalEquationFetcher(lambdaPos + "+i"), enabled, "pos", "pos+1");

        Equation endExternal = getEquation(new ExternalEndEquationFetcher(), enabled, "pos", "pos");

        Equation endInternal = getEquation(new InternalEquationFetcher(lambdaPos + "+n-1"), enabled, "pos", "pos");

        // An IdentityHashMap keeps all seven equations as distinct keys even if two compare equal,
        // as the two above equations may, so each keeps its own name.
        Map<Equation, String> equations = new IdentityHashMap<Equation, String>();
        equations.put(beginExternal, "beginExternal");
        equations.put(beginAbove, "beginAbove");
        equations.put(beginInternal, "beginInternal");
        equations.put(elementAbove, "elementAbove");
        equations.put(elementInternal, "elementInternal");
        equations.put(endExternal, "endExternal");
        equations.put(endInternal, "endInternal");

        Map<InventoryReference, ModelVariable> local = extractLocalVariables(equations);

        printLocalVariables(local);

        Map<String, Equation> inverted = CollectionUtil.invert(equations);

        // For the first element, begin and end are its own state and its successor's, which the
        // above equation reads.
        print("double begin=states[pos];");
        print("double end=states[pos+1];");
        print("double above=");
        writeEquation(inverted.get("beginAbove"));
        print(";");

        print("dydt[pos]=");
        writeEquation(ClassWriterUtil.combineEquations(inverted.get("beginExternal"), inverted.get("beginInternal")));

        print("-above;");
        // For elements 1 to n-2, above still holds the previous element's flux when it is added,
        // and only then is recomputed for the current pair and subtracted.
        print("for( int i=1; i<n-1; i++ ) {");
        print("pos++;");
        print("begin=states[pos];");
        print("end=states[pos+1];");
        print("dydt[pos]=");
        writeEquation(inverted.get("elementInternal"));
        print("+above;");
        print("above=");
        writeEquation(inverted.get("elementAbove"));
        print(";");
        print("dydt[pos]-=above;");
        print("}");

        // The last element has no successor, so begin and end both read its own state and no
        // outgoing flux is subtracted.
        print("pos++;");
        print("begin=states[pos];");
        print("end=states[pos];");
        print("dydt[pos]=");
        writeEquation(ClassWriterUtil.combineEquations(inverted.get("endExternal"), inverted.get("endInternal")));
        print("+above;");

        writeMethodClose();
    }

    /**
     * Takes the first equation returned for the fetcher and replaces references to the begin
     * object and the transport end with the plain tokens begin and end, which the generated _Diff
     * binds to local state values.
     */
    public Equation getEquation(IValueMapper<? super TransportBegin> fetcher, List[] enabled, String beginIndex,
            String endIndex) {

        Equation equation = CollectionUtil.getFirst(getEquations(fetcher, enabled).keySet());
        equation.replaceToken(new InventoryReference(getObject()), new IgnoreableContent("begin"));
        equation.replaceToken(new InventoryReference(getTransportEnd()), new IgnoreableContent("end"));

        return equation;
    }

    @Override
    public void writeCalculateMethod() {

        // The generated calculate returns the state of element 0, the first of the chain.
        writeMethodOpen(getName(), getDimension());
        print("return " + getSuffixedName("_getState") + "(");

        if (getDimension() > 0) {
            print(getIndicesString());
            print(",");
        }

        println("0);");

        writeMethodClose();
    }

    @Override
    public void writeGetResultMethodImpl(String calculateMethodName) {

        // For dim 0 the single value is set directly; otherwise the index loops fill the flat
        // array in loop order, p advancing one slot per combination.
        int dim = getDimension();

        if (dim == 0) {
            print("array.set(" + calculateMethodName + "());");
        } else {
            print("final double[] d=array.getArray();");
            print("int p=0;");
            writeForIndicesOpen(getEnabledSize(), true);
            print("d[p++]=");
            print(calculateMethodName);
            print("(");
            print(getIndicesString());
            print(");");
            writeForIndicesClose(dim);
        }
    }

    /**
     * Emits _getState(indices..., element), which reads the transport's start slot plus element,
     * plus the position of the indices times n when dimensioned; with start 40, n=10, position 2
     * and element 3 the slot is 40+3+2*10=63.
     */
    private void writeGetStatesMethod() {

        int dim = getDimension();

        print("public static double " + getSuffixedName("_getState") + "(");

        /* If this is a multi dimensional transport
         * add a argument for the dimension */
        if (getDimension() > 0) {
            writeMethodIntArguments(getDimension());
            print(",");
        }

        println("int element ) {");

        int i = getHelper().getTransportIdentifier(getObject());

        String pos = "_Model._transportStatePosition[" + i + "]";

        print("return _Model.getStateAt(");

        if (dim == 0) {
            println(pos + "+element");
        } else {
            String n = getNoDiscretizations();
            println(pos + "+element+(" + getPositionString() + ")*" + n);
        }

        print(");");

        writeMethodClose();
    }

    /**
     * Returns an equation with no tokens unless the compartment handles decay and
     * materialListPosition is not -1; then a single token calls the generated lambdaFor method for
     * the nuclide list with the element position, the material loop index and the multiplier times
     * the element count.
     */
    public Equation getLambdaEquation(String elementPos) {

        Compartment compartment = getObject();

        Equation e = new Equation("");

        if (compartment.isHandleDecay() && materialListPosition != -1) {
            int multiplier = getLambdaMultiplier();

            String lambda = "_Model.lambdaFor" + getNameSpace().getVariableName(nuclideList.getId());
            String function = lambda + "(" + elementPos + "," + "i" + materialListPosition + "," +
                    multiplier + "*" + getNoDiscretizations() + ")";

            List tokens = new ArrayList(1);
            tokens.add(new IgnoreableContent(function));

            e.setTokens(tokens);
        }

        return e;
    }

    /**
     * Builds the begin object's differential equation from its input and output transfers after
     * dropping those between begin and end, leaving only transfers to and from objects outside the
     * transport.
     */
    public class ExternalBeginEquationFetcher implements IValueMapper<TransportBegin> {

        @Override
        public Equation getValue(TransportBegin begin, Object... indices) {

            DataObjectFinder finder = begin.getParent().getParent().getFinder();

            List<Transfer> tin = DataObjectFinder.getTransfers(finder.getInputConnections(begin));
            List<Transfer> tout = DataObjectFinder.getTransfers(finder.getOutputConnections(begin));

            // Remove any internal connections
            ClassWriterUtil.removeInternalConnections(begin, getTransportEnd(), tin);
            ClassWriterUtil.removeInternalConnections(begin, getTransportEnd(), tout);

            return generateDifferentialEquation(begin, indices, tin, tout);
        }
    }

    /**
     * Same as the begin fetcher but built for the transport end, while the fetcher is still keyed
     * on the begin object.
     */
    public class ExternalEndEquationFetcher implements IValueMapper<TransportBegin> {

        @Override
        public Equation getValue(TransportBegin begin, Object... indices) {

            TransportEnd end = getTransportEnd();

            DataObjectFinder finder = end.getParent().getParent().getFinder();

            List<Transfer> tin = DataObjectFinder.getTransfers(finder.getInputConnections(end));
            List<Transfer> tout = DataObjectFinder.getTransfers(finder.getOutputConnections(end));

            // Remove any internal connections
            ClassWriterUtil.removeInternalConnections(begin, end, tin);
            ClassWriterUtil.removeInternalConnections(begin, end, tout);

            return generateDifferentialEquation(end, indices, tin, tout);
        }
    }

    /**
     * Combines the object's own differential equation with the decay term at the element position
     * given at construction, a generated-code expression such as lambdaPos+i.
     */
    public class InternalEquationFetcher implements IValueMapper<TransportBegin> {

        private final String elementPosition;

        public InternalEquationFetcher(String realPosition) {
            elementPosition = realPosition;
        }

        @Override
        public Equation getValue(TransportBegin begin, Object... indices) {

            Equation dyDt = PropertyHelper.getDifferentialEquation(begin, indices);

            Equation lambda = getLambdaEquation(elementPosition);

            return ClassWriterUtil.combineEquations(dyDt, lambda);
        }
    }

}

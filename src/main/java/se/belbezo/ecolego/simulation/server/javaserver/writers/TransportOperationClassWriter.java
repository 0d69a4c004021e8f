/*
 * Writes a transport operation that aggregates the element states of the transport chain, each
 * read through the begin class's _getState, into sum, then stores it through the cached-object
 * method. ALL sums every element, POINT picks the element at fraction arg0 of the chain, and RANGE
 * integrates the states over the fraction interval between arg0 and arg1, each element counting as
 * a constant of width one. In ALL and RANGE, MEAN divides by the count or covered width; any other
 * option leaves sum at 0.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;

public class TransportOperationClassWriter extends EntryDataObjectClassWriter<TransportOperation> {

    @Override
    public void writeMethods() {

        // The result method is written only for operations without arguments.
        writeCalculateMethod();

        if (!getObject().getSupportsArguments()) {
            writeGetResultMethod();
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void writeCalculateMethod() {

        writeMethodStartForCachedObject();

        TransportOperation iop = getObject();
        TransportBegin begin = getTransportBegin();

        String n = getNoDiscretizations();
        TransportOperation.OptionArgument option = iop.getArgumentOption();

        // The call is left open so each case appends the element index and closing parenthesis.
        String getStateCall = getClass(begin) + "." + getSuffixedName(begin, "_getState") + "(";

        if (getDimension() > 0) {
            getStateCall += getIndicesString() + ",";
        }

        println("double sum=0;");

        switch (option) {
            case ALL:
                print("for( int e=0; e<" + n + ";e++ ) {");
                print("sum+=" + getStateCall + "e);");

                print("}");

                if (iop.getOperation() == TransportOperation.Operation.MEAN) {
                    println("sum/=" + n + ";");
                }

                break;
            case POINT:

                print("if( arg0 < 0 ) {");
                println("throw new SolverException( \"" + getObject().getId() + " argument is lower than zero\" );");
                print("}");

                print("if( arg0 > 1 ) {");
                println("throw new SolverException( \"" + getObject().getId() + " argument is higher than one\" );");
                print("}");

                // arg0 of exactly 1 maps to element n-1, because (int)(1*n) would be one past the
                // end; n=10 and arg0=0.47 give element 4.
                print("if( arg0 == 1.0 ) {");

                print("sum=" + getStateCall + n + "-1);");

                print("} else {");

                print("final int f=(int) (arg0*" + n + ");");
                print("sum=" + getStateCall + "f);");

                print("}");

                break;
            case RANGE:

                print("final double from=arg0<arg1?arg0:arg1;");
                print("final double to=arg0<arg1?arg1:arg0;");

                print("if( from < 0 ) {");
                println("throw new SolverException( \"" + getObject().getId()
                        + " range argument is lower than zero: \"+from  );");
                print("}");

                print("if( to > 1 ) {");
                println("throw new SolverException( \"" + getObject().getId()
                        + " range argument is higher than one: \"+to );");
                print("}");

                print("if( from == 0.0 && to == 1.0 ) {");

                print("for( int e=0; e<" + n + ";e++ ) {");
                print("sum+=" + getStateCall + "e);");
                print("}");

                if (iop.getOperation() == TransportOperation.Operation.MEAN) {
                    println("sum/=" + n + ";");
                }

                print("} else {");

                // f is the first element wholly inside the range and t the element holding the
                // upper bound. For n=10, from=0.25, to=0.62: f=3, t=6, elements 3 to 5 weigh 3,
                // element 2 weighs 3-2.5=0.5, element 6 weighs 6.2-6=0.2, total
                // 3.7=(0.62-0.25)*10.
                print("final int f=(int) (from*" + n + ")+1;");
                print("final int t=(int) (to*" + n + ");");
                // This generated n accumulates the covered width; the element count is pasted in
                // as expression text, so the two don't clash.
                print("double n=0.0;");

                print("if( t>f ) {");
                println("for( int e=f; e<t;e++ ) {");
                print("sum+=" + getStateCall + "e);");
                print("}");
                print("n+=t-f;");
                print("}");

                print("final double firstState=" + getStateCall + "f-1);");
                // When both bounds fall in one element, t is below f and dx is the whole width on
                // element f-1; from=0.21, to=0.28, n=10 give weight 0.7 on element 2.
                print("final double dx=(t<f?to*" + n + ":f)-from*" + n + ";");
                print("n+=dx;");
                print("sum+=firstState*dx;");

                // to below 1 keeps element t in range, since to=1 gives t=n.
                print("if( to<1.0 && t>=f ) {");
                print("final double lastState=" + getStateCall + "t);");
                print("final double dy=to*" + n + "-t;");
                print("n+=dy;");
                print("sum+=lastState*dy;");
                print("}");

                if (iop.getOperation() == TransportOperation.Operation.MEAN) {
                    // Zero width, as when from equals to, falls back to the state of the element
                    // holding from.
                    println("sum=n>0.0?sum/n:firstState;");
                }

                print("}");

                break;
        }

        writeCacheEquals();
        println("sum;");

        writeMethodEndForCachedObject();
    }

    /**
     * The count comes from the transport number's generated calculate method, cast to int.
     */
    private String getNoDiscretizations() {

        TransportNumber number = getHelper().getTransportNumber(getTransportBegin());

        return "((int)" + getClassAndName(number) + "())";
    }

    private TransportBegin getTransportBegin() {

        return getProject().getDataModel().getFinder().getTransportBegin(getObject().getSubSystem());
    }
}

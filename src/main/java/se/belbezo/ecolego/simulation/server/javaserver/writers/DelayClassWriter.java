/*
 * Generates the Java source for a delay, whose value is the target compartment's value looked up
 * at the current model time minus a delay time. A static memory writer per delay holds rows of
 * time and values. The init-iteration method clears it and seeds it with the target's initial
 * condition, and the store method appends the target's current values once per model time. The
 * calculate method passes the memory's time column, the object's value column and the shifted time
 * to EcoMath.interpolationExtrapolation. A constant delay time is evaluated once per iteration
 * into a static field; otherwise it is recomputed on each calculate call.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;

public class DelayClassWriter extends EntryDataObjectClassWriter< Delay > {

    @Override
    public void writeVariables() {
        int size[] = getEnabledSize();
        final int totalSize = getTotalSize();
        // The static delay-time array has the enabled index shape, and the memory writer is built
        // with the total number of index combinations.
        writeArrayVariable( getSuffixedName( "_delayTime" ), "double", true, true, size );
        println( "private static ODENoLimitMemoryWriter " + getSuffixedName( "_memory" ) + " = new ODENoLimitMemoryWriter( " + totalSize + " );" );
        super.writeVariables();
    }

    @Override
    public void writeMethods() {
        ParserUtil.setCurrentOwner( getObject() );// use this as current owner for parsing
        writeInitBatchMethod();
        writeInitMethod();
        writeGetDelayTimeMethod();
        writeStoreMethod();
        writeCalculateMethod();
        ParserUtil.setCurrentOwner( null );
        writeGetResultMethod();
    }

    private void writeGetDelayTimeMethod() {
        Delay delay = getObject();
        writeMethodOpen( getSuffixedName( "getDelayTime" ), getDimension() );
        print( "return " );
        writeEquation( delay.get().getDelayTime() );
        println( ";" );
        writeMethodClose();
    }

    private void writeStoreMethod() {
        Delay delay = getObject();
        println( "public static void " + getSuffixedName( "_store" ) + "() {" );
        Compartment target = PropertyHelper.getTarget( delay );
        // The generated guard skips writing when the last recorded time equals the current model
        // time, so repeated store calls in one step add no duplicate row.
        println( "" + ( "if( " ) + getSuffixedName( "_memory" ) + ".getLastTime() != " + "_Model" + "._time ) {" );
        if( getDimension() == 0 ) {
            println( "" + getSuffixedName( "_memory" ) + ".write(" + "_Model" + "._time," + getClassAndName( target ) + "() );" );
        } else {
            int sizes[] = getEnabledSize();
            final int total = getTotalSize();
            // For indexed delays, the target's values are gathered into a flat array in loop
            // order. This matches the columns read by calculate as 1 plus the position.
            writeArrayVariable( "states", "double", false, true, total );
            print( "int i=0;" );
            writeForIndicesOpen( sizes, true );
            println( "states[i++]=" + getClassAndName( target ) + "(" + getIndicesString() + ");" );
            writeForIndicesClose( sizes.length );
            println( "" + getSuffixedName( "_memory" ) + ".write(" + "_Model" + "._time,states );" );
        }
        println( "} " );
        writeMethodClose();
    }

    public void writeInitBatchMethod() {
        // The generated batch initializer has an empty body.
        print( "public static void " + getSuffixedName( "_initBatch" ) + "() {" );
        print( "}" );
    }

    private void writeInitMethod() {
        Delay delay = getObject();
        println( "public static void " + getSuffixedName( "_initIteration" ) + "() {" );
        Compartment target = PropertyHelper.getTarget( delay );
        int sizes[] = getEnabledSize();
        final int total = getTotalSize();
        // Scalar delays still use a one-element array, so the memory is always written with an
        // array of values.
        if( getDimension() == 0 ) {//Single length
            writeArrayVariable( "ic", "double", false, true, 1 );
            println( "ic[0]=" + getClass( target ) + "." + getSuffixedName( target, "_ic" ) + "();" );
        } else {
            writeArrayVariable( "ic", "double", false, true, total );
            print( "int i=0;" );
            writeForIndicesOpen( sizes, true );
            println( "ic[i++]=" +
                    ( getClass( target ) + "." + getSuffixedName( target, "_ic" ) ) +
                    "(" + getIndicesString() + ");" );
            writeForIndicesClose( sizes.length );
        }
        println( "final double time=_Model._time;" );
        println( ( getSuffixedName( "_memory" ) ) + ".clear();" );
        // Writing the same initial values at time-2, time-1 and time gives the memory a flat
        // history at the initial condition before the first stored step.
        println( ( getSuffixedName( "_memory" ) ) + ".write( " + "time-2, ic );" );
        println( ( getSuffixedName( "_memory" ) ) + ".write( " + "time-1, ic );" );
        println( ( getSuffixedName( "_memory" ) ) + ".write( " + "time, ic );" );
        // Only a constant delay time is stored into the static field here; calculate evaluates a
        // non-constant one itself.
        if( isDelayTimeConstant() ) {
            if( getDimension() == 0 ) {
                println( ( getSuffixedName( "_delayTime" ) ) + "=" + ( getSuffixedName( "getDelayTime" ) ) + "();" );
            } else {
                print( "i=0;" );
                writeForIndicesOpen( sizes, true );
                println( ( getSuffixedName( "_delayTime" ) ) + "[i++]=" + ( getSuffixedName( "getDelayTime" ) ) + "(" + getIndicesString() + ");" );
                writeForIndicesClose( sizes.length );
            }
        }
        writeMethodClose();
    }

    private boolean isDelayTimeConstant() {
        Delay d = getObject();
        Equation e = d.get().getDelayTime();
        return isConstant( e );
    }

    private void writeCalculateMethod() {
        writeMethodStartForCachedObject();

        // A non-constant delay time becomes a local that shadows the static field. A constant
        // indexed one is copied from the static array at the current position. A constant scalar
        // uses the static field directly.
        if( !isDelayTimeConstant() ) {
            print( "double " + getSuffixedName( "_delayTime" ) + "=" + getSuffixedName( "getDelayTime" ) + "(" );
            print( getIndicesString() );
            println( ");" );
        } else if( getDimension() > 0 ) {//Add line to copy from cached value
            println( "double " + getSuffixedName( "_delayTime" ) + "=" + ( this ).getClassName() + "." + getSuffixedName( "_delayTime" ) + "[" );
            print( getPositionString() );
            println( "];" );
        }
        print( "" );
        this.writeCacheEquals();

        // Column 0 holds times, so the object at position k reads column 1+k. For example,
        // position 3 reads column 4.
        String column = "1";
        if( getDimension() > 0 ) {
            column = column + "+" + this.getPositionString();
        }

        print( "EcoMath.interpolationExtrapolation(" + getSuffixedName( "_memory" ) + ".getColumn(0)," +
                getSuffixedName( "_memory" ) + ".getColumn(" + column + ")," +
                "_Model" + "._time-" + getSuffixedName( "_delayTime" ) + ");" );
        writeMethodEndForCachedObject();
    }
}

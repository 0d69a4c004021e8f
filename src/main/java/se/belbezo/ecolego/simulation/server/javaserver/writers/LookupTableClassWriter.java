/*
 * Generates Java source code for one lookup table, and in its largest form also a binary data
 * file. init scans every entry of the table, including linked model outputs, and picks one of four
 * levels, which it stores in optimizationLevel. writeVariables and writeMethods then switch on
 * that field, so init has to run before them; if it does not, the field's default of 0 selects
 * ONE_TIME_POINT. For HUGE, init writes a .dta file of doubles, and the generated initializer
 * reads it back by byte offsets. Those offsets assume the same entry order that writeInputFile
 * used when writing the file.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ResultModel;

/**
 * Writes the code of a lookup table using one of four optimization levels,
 * depending on the number of time points and the size of the table.
 */
public class LookupTableClassWriter extends EntryDataObjectClassWriter<LookupTable> {

    /** Only one time point, the time is ignored */
    private static final int ONE_TIME_POINT=0;
    
    /** Two time points, calculated inline */
    private static final int TWO_TIME_POINTS=1;
       
    /** Use optimized data holder containing all the values in memory */
    private static final int NORMAL=2;
       
    /** Use optimized data holder reading data on demand */
    private static final int HUGE=3;
    
    /** Value containing which optimization to use for LookupTable */
    int optimizationLevel;
    
    /**
     * Number of iterations when reading linked lookup table
     */
    private int numberOfIterationsInLinks;
    
    /**
     * Always false, so the cache-flag fill in both initializer writers is never emitted.
     */
    @Override
    public boolean addCache() {
        return false;
    }
    
    @Override
    public void init() {
        /*
         * Check which type of optimization to apply:
         * 1. If there is a number of linked probabilistic values then linked values are resolved as huge optimized data
         * structure reading data on demand
         * 2. If maximum number of time points is one in the lookup table or in all resolved links then the small lookup
         * table is used and only one time point.
         * 3. If maximum number of time points is two in the lookup table or in all resolved links then
         * the small lookup table is used.
         * 4. If maximum number of time points times size is less than 100 then the normal lookup table is used.
         * 5. The last case, huge table is used reading values on demand.
         */
        
        final LookupTable table=getObject();
        // n is multiplied by the largest point count further down, and that product decides
        // between NORMAL and HUGE.
        final int n=getTotalSize();
        boolean allTimeSeriesSameSize=true;
        boolean hasLinkedProbabilisticValues=false;
        // Reset to 1 so that a table without probabilistic links writes one iteration to the data
        // file, and the generated reader reads from position 0.
        numberOfIterationsInLinks=1;
        // The same iterateIndices call with the same flags appears in writeInputFile and in the
        // initializers. That keeps the entry order, the array positions and the file layout
        // consistent with one another.
        Iterator<Object[]> i=DomainUtil.iterateIndices( table, true, false, true ); 
        ResultModel resultModel=getResultModel();
        int maxNoPoints=0;
        int size=0; 
        while( i.hasNext() ) {
            final Object[] indices = i.next();
            // The raw indices are kept because resultModel.resolve takes them, while DomainUtil
            // and PropertyHelper take the wrapped form.
            final Object[] wrappedIndices=wrap( indices );
            if( DomainUtil.isLinked(table, wrappedIndices) ) {
                /*
                 * Resolve link and see if linked result is probabilistic and get
                 * number of iterations and number of time points
                 */
                final OutputReference ref = DomainUtil.getLinkReference(table, wrappedIndices);
                final OutputReference resolved = resultModel.resolve(ref, indices);
                if( resultModel.isProbabilistic( resolved ) ) {
                    hasLinkedProbabilisticValues = true;
                    // This is assigned each time a probabilistic link is found, so with several
                    // such links the simulation count of the last one is kept.
                    numberOfIterationsInLinks=resultModel.getNumberOfSimulations( ref.getContextId() );
                }
                /*
                 * Other test is on number of time points. Get output and see it's length
                 */
                try {
                    // A time-dependent link counts one point per time step of its context; any
                    // other link counts as a single point.
                    if( resultModel.isTimeDependent( ref ) ) {
                        size= resultModel.getTime( ref.getContextId() ).length;
                    } else {
                        size=1;
                    }
                } catch( RepositoryException e ) {
                    // The RepositoryException is printed here but not passed as the cause of the
                    // RuntimeException.
                    e.printStackTrace();
                    throw new RuntimeException( "Failed to read data for "+ref );
                }
            } else {
                final Map<Double, Double> values=PropertyHelper.getValues(table, wrappedIndices);
                size=values.size();
            }
            // maxNoPoints is 0 only before the first entry, so the first size is never compared.
            // The others are compared against the running maximum; for sizes 2, 3, 2 the third
            // entry differs from 3 and clears the flag.
            if( maxNoPoints!=0 && size!=maxNoPoints ) {
                allTimeSeriesSameSize=false;
            }
            maxNoPoints=Math.max( maxNoPoints, size );
        }
        // A linked probabilistic value forces HUGE whatever the size. For example, 4 entries of 10
        // points give 40, which is below 100 and gives NORMAL; 20 entries of 10 give 200, which
        // gives HUGE. Sizes of 1 and 3 fail the same-size test and fall through to the product
        // check. An empty table gives 0 and so NORMAL.
        if( hasLinkedProbabilisticValues ) {
            optimizationLevel=HUGE;
        }else if( maxNoPoints==1 && allTimeSeriesSameSize ) {
            optimizationLevel=ONE_TIME_POINT;
        }else if( maxNoPoints==2 && allTimeSeriesSameSize ) {
            optimizationLevel=TWO_TIME_POINTS;
        } else if( maxNoPoints*n<100 ) {
            optimizationLevel=NORMAL;
        } else {
            optimizationLevel=HUGE;
        }
        // The data file is written during init, so it already sits in the target directory before
        // the generated initializer tries to open it.
        if( optimizationLevel==HUGE ) {
            writeInputFile();
        }
    }
    
    /**
     * Get result model
     * @return result model
     */
    public ResultModel getResultModel() {
        return getProject().getSimulationModel().getResultModel();
    }
    
    /**
     * Write file containing the time series and values of all iterations, to be read during run time
     */
    private void writeInputFile() {
        final LookupTable table=getObject();
        // The layout is one block per iteration, and inside it, for each entry in order, all times
        // followed by all values. Each number is an 8-byte big-endian double, which matches
        // ByteBuffer's default byte order in the generated reader. For example, entries with 3 and
        // 5 points use (3+3+5+5)*8 = 128 bytes per iteration.
        final File file = getDataFile();
        FileOutputStream fos=null;
        try {
            fos=new FileOutputStream(file);
            final DataOutputStream dos = new DataOutputStream( new BufferedOutputStream( fos ) );
            for( int iteration=0; iteration<numberOfIterationsInLinks; iteration++ ) {
                final Iterator<Object[]> i=DomainUtil.iterateIndices( table, true, false, true ); 
                while( i.hasNext() ) {
                    final Object[] wrappedIndices=wrap( i.next() );
                    final double[] time = DomainUtil.getTimes( table, wrappedIndices );
                    // Values are taken per iteration, which is where the separate simulations of
                    // probabilistic links differ; the times are the same for every iteration.
                    final double[] value = DomainUtil.getValues( table, iteration, wrappedIndices );
                    writeArrayToFile( dos, time );
                    writeArrayToFile( dos, value );
                }
            }
            // The flush is needed because finally closes only fos, not the BufferedOutputStream,
            // so bytes still held in the buffer would otherwise never reach the file.
            dos.flush();
        } catch( IOException e ) {
            throw new RuntimeException( "Could not write data file " + file, e );
        } finally {
            // Closing errors are printed and not thrown, so a write that already succeeded is
            // still treated as success.
            if( fos!=null ) {
                try {
                    fos.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get data file containing lookup table
     * @return data file
     */
    private File getDataFile() {
        // The generated initializer uses only this file's name and opens it under
        // _Model.modelHome, so both sides agree on the class-plus-name.dta naming.
        return new File( getTargetDir(), getClass( getObject() )+getName( getObject() )+".dta");
    }
    
    /**
     * Write array to file
     * @param dos
     *   stream to write array to 
     * @param doubleArray
     *   array to write
     * @throws IOException
     *   if writing fails
     */
    private void writeArrayToFile( DataOutputStream dos, double[] doubleArray ) throws IOException {
        // No length prefix is written; the reader takes each entry's point count from the nTime
        // array in the generated code.
        for( double d : doubleArray ) {
            dos.writeDouble( d );
        }
    }
    
    @Override
    public void writeVariables() {
        // There is no default branch, so an unknown level writes no level-specific variables
        // before the superclass variables.
        switch( optimizationLevel ) {
        case ONE_TIME_POINT:
            writeVariablesLevelOneTimePoint();
            break;
        case(TWO_TIME_POINTS):
            writeVariablesLevelTwoTimePoints();
            break;
        case(NORMAL):
            writeVariablesLevelNormal();
            break;
        case(HUGE):
            writeVariablesLevelHuge();           
            break;
        }
        super.writeVariables();
    }
    
    /**
     * Declares one LookupTableOptimized for a scalar table, or an array of n of them otherwise;
     * writeInitalizeMethodLevelNormal fills them.
     */
    private void writeVariablesLevelNormal() {
        final int n=getTotalSize();
        if( getDimension() == 0 ){
            writeArrayVariable( getSuffixedName("lookup"), "LookupTableOptimized", "private static ",true,false);
        } else {
            writeArrayVariable( getSuffixedName("lookup"), "LookupTableOptimized", "private static ",true,false,n);
        }
    }
    
    /**
     * The declarations are identical to NORMAL; the two levels differ only in how _initTable fills
     * them.
     */
    private void writeVariablesLevelHuge() {
        final int n=getTotalSize();
        if( getDimension() == 0 ){
            writeArrayVariable( getSuffixedName("lookup"), "LookupTableOptimized", "private static ",true,false);
        } else {
            writeArrayVariable( getSuffixedName("lookup"), "LookupTableOptimized", "private static ",true,false,n);
        }
    }
    
    /**
     * Write the two time points and values as constants
     */
    private void writeVariablesLevelTwoTimePoints(){
        final LookupTable table=getObject();
        if( getDimension() == 0 ) {
            final Object[] indices=wrap();
            // Times and values are written into the source as literals through string
            // concatenation, so the generated class carries them as constants and needs no
            // initialization.
            println( "private static final double "+getSuffixedName("t0")+"="+DomainUtil.getTime( table, 0, indices )+";");
            println( "private static final double "+getSuffixedName("t1")+"="+DomainUtil.getTime( table, 1, indices )+";");
            println( "private static final double "+getSuffixedName("v0")+"="+DomainUtil.getValue( table, 0, indices )+";");
            println( "private static final double "+getSuffixedName("v1")+"="+DomainUtil.getValue( table, 1, indices )+";");
        } else {
            // These are four parallel lists, one element per entry in iterateIndices order.
            // Element k of t0, t1, v0 and v1 therefore belongs to the same entry, and the position
            // reference selects it in the generated method.
            final List<Double> t0=new ArrayList<Double>();
            final List<Double> t1=new ArrayList<Double>();
            final List<Double> v0=new ArrayList<Double>();
            final List<Double> v1=new ArrayList<Double>();
            Iterator<Object[]> i=DomainUtil.iterateIndices( table, true, false, true );
            while( i.hasNext() ) {
                final Object[] indices=wrap( i.next() );
                t0.add( DomainUtil.getTime( table, 0, indices ) );
                t1.add( DomainUtil.getTime( table, 1, indices ) );
                v0.add( DomainUtil.getValue( table, 0, indices ) );
                v1.add( DomainUtil.getValue( table, 1, indices ) );
            }
            print("private static final double[] "+getSuffixedName("t0")+"=");
            writeCurlyBraces( t0 );
            println(";");
            print("private static final double[] "+getSuffixedName("t1")+"=");
            writeCurlyBraces( t1 );
            println(";");
            print("private static final double[] "+getSuffixedName("v0")+"=");
            writeCurlyBraces( v0 );
            println(";");
            print("private static final double[] "+getSuffixedName("v1")+"=");
            writeCurlyBraces( v1 );
            println(";");
        }
    }

    /*
     * Write the single value as constant
     */
    private void writeVariablesLevelOneTimePoint(){
        final LookupTable table=getObject();
        final int n=getTotalSize();
        final int dimension=getDimension();
        if( getDimension() == 0 ) {
            final Object[] indices=wrap();
            final Double value=DomainUtil.getValue( table, indices );
            print("private static final double "+getSuffixedName("v")+"=");
            print( value );    
            println(";");
        } else {
            final List<Double> v=new ArrayList<Double>();
            // Here the entries come from iterator(), not from the iterateIndices call that the
            // other writers use.
            Iterator<Object[]> i=iterator();
            while( i.hasNext() ) {
                v.add( DomainUtil.getValue( table, wrap( i.next() ) ) );
            }
            print("private static final double[] "+getSuffixedName("v")+"=");
            writeCurlyBraces( v );
            println(";");
        }
    }
    
    /**
     * The body is empty because the small levels keep their data in static final constants, but
     * _initTable is still emitted for every level.
     */
    private void writeInitalizeMethodLevelSmall() {
        writeMethodOpen( getSuffixedName("_initTable"), 0, "void","public static final");
        writeMethodClose();
    }
    
    /**
     * Write initializer creating lookup tables with all values in memory
     */
    private void writeInitalizeMethodLevelNormal() {
        final LookupTable table=getObject();
        writeMethodOpen( getSuffixedName("_initTable"), 0, "void","public static final");
        // addCache returns false, so this fill is never written.
        if( addCache() && getDimension() > 0 ) {
            print( "java.util.Arrays.fill( "+getSuffixedName("_cacheFlag")+",-1);");
        }
        final boolean cyclic=table.isCyclic();
        final int n=getTotalSize();
        if( getDimension() == 0 ) {
            double[] values=null;
            double[] time=null;
            time=DomainUtil.getTimes( table, wrap() );
            // Only iteration 0 is used. NORMAL is never chosen when a linked value is
            // probabilistic, so there is no other iteration to take.
            values=DomainUtil.getValues( table, 0, wrap() );
            print( "final double[] timeSeries=" );
            writeCurlyBraces( time );
            println(";");
            print( "final double[] values=" );
            writeCurlyBraces( values );
            println(";");
            println( getSuffixedName("lookup")+"=new LookupTableOptimized( timeSeries, values, "+cyclic+");");
        } else {
            // x runs over the entries in iterateIndices order, so lookup[x] matches the position
            // that the calculate method indexes.
            println( getSuffixedName("lookup")+"=new LookupTableOptimized["+n+"];");
            println( "double[] timeSeries;" );
            println( "double[] values;" );
            final Iterator<Object[]> i=DomainUtil.iterateIndices( table, true, false, true ); 
            int x=0;
            while( i.hasNext() ) {
                final Object[] indices = wrap( i.next() );
                final double[] time = DomainUtil.getTimes( table, indices );
                final double[] values = DomainUtil.getValues( table, 0, indices );
                print( "timeSeries=new double[]" );
                writeCurlyBraces( time );
                println(";");
                print( "values=new double[]" );
                writeCurlyBraces( values );
                println(";");
                println( getSuffixedName("lookup")+"["+x+"]=new LookupTableOptimized( timeSeries, values, "+cyclic+");");
                x++;
            }
        }
        writeMethodClose();
    }
    
    /**
     * Write initializer reading the lookup tables from the data file
     */
    private void writeInitalizeMethodLevelHuge() {
        final LookupTable table=getObject();
        writeMethodOpen( getSuffixedName("_initTable"), 0, "void","public static final");
        if( addCache() && getDimension() > 0 ) {
            print( "java.util.Arrays.fill( "+getSuffixedName("_cacheFlag")+",-1);");
        }
        final boolean cyclic=table.isCyclic();
        final int n=getTotalSize();
        /*
         * Collect the number of time points of each lookup table
         */
        final int[] lengths=new int[n];
        // totalLength counts the doubles per iteration, times and values, hence the factor of two.
        // Lengths of 3 and 5 give 16, which is 128 bytes per iteration.
        int totalLength=0;
        Iterator<Object[]> i=DomainUtil.iterateIndices( table, true, false, true );
        int x=0;
        while( i.hasNext() ) {
            final Object[] indices = wrap( i.next() );
            final double[] time = DomainUtil.getTimes(table, indices);
            lengths[x++]=time.length;
            totalLength+=time.length*2;
        }
        if( getDimension()==0 ) {
            println( "LookupTableOptimized tempLookup=null;");
        } else {
            println( "LookupTableOptimized[] tempLookup=new LookupTableOptimized["+n+"];");
            // The per-entry point counts are emitted as an nTime array, because the data file
            // holds no lengths of its own.
            writeArrayVariable( "nTime", false, lengths );
        }
        if( numberOfIterationsInLinks<=1 ) {
            /*
             * Only one simulation, just room for one application of lookup table 
             */
            println( "if( "+getSuffixedName("lookup")+"== null ) {");

            // With one iteration the file is read only while lookup is still null, so it is loaded
            // once and always from offset 0.
            println( "long position = 0; ");
        } else {
            /*
             * Several simulations then lookup table need to be recalculated
             * for each simulation
             */
            println( "long position = (long)_Model._iteration * 8 * "+totalLength+"L;");
        }
        print( "RandomAccessFile dataFile = null;" );
        println( "try {");
        final String fileName = getDataFile().getName();
        print( "dataFile = new RandomAccessFile( ");
        print( "new File(_Model.modelHome, \""+fileName+"\"),\"r\" );" );
        // The offset wraps to the start once it passes the end of the file. A 384-byte file
        // holding 3 iterations of 128 bytes maps iteration 3 to 384 % 384 = 0.
        println( "position %= dataFile.length();" );
        println( "dataFile.seek( position );");
        println( "FileChannel channel = dataFile.getChannel();" );
        if( getDimension()==0 ) {
            // A scalar table has one entry, so its point count is inlined as a literal instead of
            // being looked up in nTime.
            println( "int n="+lengths[0]+";" );
        } else {
            println( "for( int x=0; x<nTime.length; x++ ) {" );
            println( "int n=nTime[x];" );
        }
        // Each channel read advances the file position, so the entries are read one after another
        // from the sought offset. The two flips rewind both the byte buffer and its double view,
        // so the second read refills the same 8*n bytes with the values.
        println( "ByteBuffer buffer = ByteBuffer.allocateDirect( 8*n );" );
        println( "DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();" );
        println( "channel.read(buffer);" );
        println( "double[] timeSeries=new double[n];" );
        println( "doubleBuffer.get( timeSeries );" );
        println( "buffer.flip();" );
        println( "doubleBuffer.flip();" );
        println( "channel.read(buffer);" );
        println( "double[] values=new double[n];" );
        println( "doubleBuffer.get( values );" );
        if( getDimension()==0) {
            println( "tempLookup=new LookupTableOptimized( timeSeries, values, "+cyclic+");");
        } else {
            println( "tempLookup[x]=new LookupTableOptimized( timeSeries, values, "+cyclic+");");
            println( "} " );
        }
        // In the generated code an IOException is only printed, and errors on close are swallowed;
        // lookup is then still assigned with whatever tempLookup holds.
        println( "} catch( IOException e ) {");
        println( "e.printStackTrace();");
        println( "} finally {");
        println( "try {");
        println( "dataFile.close();");
        println( "} catch( Exception e ){}" );
        println( "}" );
        println( getSuffixedName("lookup")+"=tempLookup;" );
        // This closes the null check opened for the single-iteration case, so the whole read is
        // skipped once lookup has been set.
        if( numberOfIterationsInLinks<=1 ) {
            /*
             * Always read same values therefore test if these values already have been read,
             * see above
             */
            println( "}" );
        }
        writeInitializerClose();
    }
    
    @Override
    public void writeMethods() {
        // NORMAL shares writeCalculateMethodLevelHuge with HUGE, since both keep
        // LookupTableOptimized objects, while the two small levels pair an empty _initTable with
        // inline constants.
        switch( optimizationLevel ) {
        case ONE_TIME_POINT:
            writeInitalizeMethodLevelSmall();
            writeCalculateMethodLevelOneTimePoint();
            break;
        case(TWO_TIME_POINTS):
            writeInitalizeMethodLevelSmall();
            writeCalculateMethodLevelTwoTimePoints();
            break;
        case(NORMAL):
            writeInitalizeMethodLevelNormal();
            writeCalculateMethodLevelHuge();
            break;
        case(HUGE):
            writeCalculateMethodLevelHuge();
            writeInitalizeMethodLevelHuge();
            break;
        }
        // The extra result method is written only when the table takes no arguments.
        if( !getObject().getSupportsArguments() ) {
            writeGetResultMethod();
        }
    }
    
    /** 
     * Write method returning the single value
     */
    private void writeCalculateMethodLevelOneTimePoint() {
        final LookupTable table = getObject();
        // With the argument option the method is opened with one extra parameter, which the body
        // reads as arg0 instead of _Model._time.
        if( table.isUseArgumentAsLookup() ) {
            writeMethodOpen (getName( table ), getDimension(), 1 );
        } else {
            writeMethodOpen (getName( table ), getDimension() );
        }  
        // For a non-scalar table the position reference indexes the v array; for a scalar table v
        // is a single constant.
        print( "return "+getSuffixedName("v") );
        print( getPositionReference() );
        println( ";" );
        writeMethodClose();
    }

    /** 
     * Write method calculating the value from the two time points inline, depending on the option
     */
    private void writeCalculateMethodLevelTwoTimePoints() {
        final LookupTable table = getObject();
        final String indices = getPositionReference();
        if( table.isUseArgumentAsLookup() ) {
            writeMethodOpen (getName( table ), getDimension(), 1 );
        } else {
            writeMethodOpen (getName( table ), getDimension()  );
        }
        // The cyclic check comes first, so a cyclic table folds its lookup value, the argument
        // when it is set to use it and _Model._time otherwise.
        if( table.isCyclic() ) {
            // The lookup value is folded into the range [t0, t1) using Java's remainder, which
            // keeps the sign of a. With t0=2 and t1=6, a value of 13 gives a=11, 11%4=3 and time
            // 5. A value of 0 gives a=-2, a remainder of -2, and -2+6=4.
            println( "final double a="+( table.isUseArgumentAsLookup() ? "arg0" : "_Model._time" )+"-"+getSuffixedName("t0")+indices.toString()+";");
            println( "double time = a % ("+getSuffixedName("t1")+indices.toString()+"-"+getSuffixedName("t0")+indices.toString()+");" );
            println( "time = (time>=0?time+"+getSuffixedName("t0")+indices.toString()+":time+"+getSuffixedName("t1")+indices.toString()+");" );
        } else if( table.isUseArgumentAsLookup() ) {
            print( "final double time = arg0;" );
        } else {
            println( "final double time=_Model._time;" );
        }
        // These hold field references with the position appended. The last three options use them
        // directly, while the first two copy the same references into local variables.
        final String X0=getSuffixedName("t0")+indices.toString();
        final String X1=getSuffixedName("t1")+indices.toString();
        final String Y0=getSuffixedName("v0")+indices.toString();
        final String Y1=getSuffixedName("v1")+indices.toString();
        switch( table.getOption() ) {
        case INTERPOLATION_EXTRAPOLATION:
            print( "final double X0="+getSuffixedName("t0")+indices.toString()+";" );
            print( "final double X1="+getSuffixedName("t1")+indices.toString()+";" );
            print( "final double Y0="+getSuffixedName("v0")+indices.toString()+";" );
            print( "final double Y1="+getSuffixedName("v1")+indices.toString()+";" );
            // The same slope is used on both sides, with the intercept taken at the nearer end.
            // With X0=0, X1=10, Y0=1 and Y1=3 the slope is 0.2, so time -5 gives 0, time 15 gives
            // 4 and time 5 gives 2.
            print( "\tif( time <= X0 ){ " );
            print( "\tdouble m = (Y0-Y1)/(X0-X1);" );
            print( "\tdouble b = Y0-m*X0;"); 
            print( "\treturn m*time+b;"  );
            print(	"}else if ( time >= X1 ){" );
            print(	"\tdouble m = (Y0-Y1)/(X0-X1);");
            print(	"\tdouble b = Y1-m*X1;");
            print(	"\treturn m*time+b;");
            print(	"}else{");
            print(	"\treturn (time-X0) / (X1-X0) * (Y1-Y0) + Y0;" );
            print(	"}");
            break;
        case INTERPOLATION_USE_END_VALUES:
            print( "final double X0="+getSuffixedName("t0")+indices.toString()+";" );
            print( "final double X1="+getSuffixedName("t1")+indices.toString()+";" );
            print( "final double Y0="+getSuffixedName("v0")+indices.toString()+";" );
            print( "final double Y1="+getSuffixedName("v1")+indices.toString()+";" );
            // Outside the two points the value is clamped to the nearer end value; between them
            // the interpolation is linear.
            print( "if( time <= X0 ) {" ); 
            print( "\treturn Y0;"  );
            print(	"} else if ( time >= X1 ) {");
            print(	"\treturn Y1;");
            print(	"} else{");
            print(	"\treturn (time-X0)/(X1-X0)*(Y1-Y0)+Y0;");
            print(	"}");
            break;
        case USE_INPUT_ABOVE:
            // Y0 applies only at or before X0, and anything later gives Y1, so time 5 between 0
            // and 10 returns Y1.
            print( "if( time <= "+X0+" ) {"  ); 
            print( "\treturn "+Y0+";" );
            print( "} else {" );
            print("\treturn "+Y1+";"); 
            print("}");
            break;
        case USE_INPUT_BELOW:
            // Y1 applies only at or after X1, and everything before it gives Y0.
            print( "if( time <= "+X0+" ) {"); 
            print( "\treturn "+Y0+";" );
            print( "} else if( time >= "+X1+" ){");
            print( "\treturn "+Y1+";");
            print( "} else {");
            print( "\treturn "+Y0+";");
            print( "}");
            break;
        case USE_INPUT_NEAREST:
            print( "if( time <= "+X0+" ) {"); 
            print( "\treturn "+Y0+";");
            print( "} else if ( time >= "+X1+" ) {");
            print( "\treturn "+Y1+";");
            print( "} else {");
            // Math.round rounds the fraction half up, so with X0=0 and X1=10, time 4 gives 0 and
            // Y0, while time 5 gives 1 and Y1.
            print( "\tint i = (int)Math.round((time-"+X0+")/("+X1+"-"+X0+"));");
            print( "\tif( i==0) {"  );
            print( "\t\treturn "+Y0+";"  );
            print( "\t} else {"  );
            print( "\t\treturn "+Y1+";" );
            print("\t}");
            print( "}");
            break;
        }
        writeMethodClose();
    }
    
    
    /** 
     * Write method delegating to the optimized lookup table, depending on the option
     */
    private void writeCalculateMethodLevelHuge() {
        final LookupTable table = getObject();
        if( table.isUseArgumentAsLookup() ) {
            
            writeMethodOpen (getName( table ), getDimension(), 1 );
        } else {
            
            writeMethodOpen (getName( table ), getDimension()  );
        }
        LookupTable.Option option = getObject().getOption();
        // The generated body is a single call on lookup at this position, with the method name
        // chosen by the option. Cyclic handling happens inside LookupTableOptimized through the
        // flag passed to its constructor.
        print( "return "+getSuffixedName("lookup") );
        print( getPositionReference() );
        print( "." );
        switch( option ) {
        case INTERPOLATION_EXTRAPOLATION:
            print( "getInterpolationExtrapolation" );
            break;
        case INTERPOLATION_USE_END_VALUES:
            print( "getInterpolateUseEndPoints" );
            break;
        case USE_INPUT_ABOVE:
            print( "getInputAbove" );
            break;
        case USE_INPUT_BELOW:
            print( "getInputBelow" );
            break;
        case USE_INPUT_NEAREST:
            print( "getInputNearest" );
            break;
        }
        if( table.isUseArgumentAsLookup() ) {
            print( "( arg0 );" );
        } else { 
            print( "(_Model._time );" );
        }
        writeMethodClose();
    }
    
}

/*
 * Generates Java source for the first element of a discretized transport, whose n elements take
 * consecutive state slots starting at _Model._transportStatePosition. Generated static fields
 * "_begin" and "_end" hold the current pair of element offsets. The "_Diff" method sets them
 * before each equation part, "_getState" and "_getCurrentElement" read them, and the init and
 * get-result code reset them to 0 and n-1. The discretization count is built once in
 * writeVariables and reused by every later method, so writeVariables must run before writeMethods.
 * Caching is disabled.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.parser.IgnoreableContent;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;

/** This class writes the <code>TransportBegin</code> class.
 */
public class TransportBeginClassWriterClassic
	extends CompartmentClassWriter<TransportBegin>
{
	/**
	 * Null until writeVariables runs; holds either a literal count or a run-time cast expression.
	 */
	protected String noDiscretizationsString;
	public TransportBeginClassWriterClassic(  )
	{
	}
	
	@Override
	public void writeVariables(  )
	{
		// Built before anything else because every method written afterwards reads it through
		// getNoDiscretizations.
		noDiscretizationsString = createNoDiscretizationsString(  );
		println( "private static int " + getSuffixedName( "_begin" ) + ";" );
		println( "private static int " + getSuffixedName( "_end" ) + ";" );
		
		super.writeVariables(  );
	}
	
	/** This method creates the string representing the number of discretizations.
	 *  This string is used in several places within this class, this method
	 *  is therefore called at the start of the <code>writeVariables</code> method.
	 */
	protected String createNoDiscretizationsString(  )
	{
		TransportNumber number = getHelper(  ).getTransportNumber( getObject(  ) );

		// Without a transport number the transport has a single element.
		if( number == null )
			return "1";

		Integer noDiscretizations = 
		getHelper(  ).getFixedNumberOfDiscretizations( getObject(  ).getSubSystem(  ) );

		// If no fixed count is known, the generated code reads the number at run time and casts it
		// to int; a fixed count of 10 becomes the literal "10".
		if( noDiscretizations == null )
			return "((int)" + getReference( number ) + ")";
		else
			return noDiscretizations + "";
	}
	
	@Override
	public void writeMethods(  )
	{
		writeInitMethod(  );
        writeInitBatchMethod();
		writeGetInitialConditionMethod(  );
		writeGetDifferentialEquationMethod(  );
		writeGetCurrentElementMethod(  );
		writeGetStatesMethod(  );
		
		writeCalculateMethod(  );
		writeGetResultMethod(  );
	}
	
	/** This method writes out the initIteration method.
	 */
	public void writeInitMethod(  ){
		println( "public static void " + getSuffixedName( "_initIteration" ) + "() {" );
		println( getSuffixedName( "_begin" ) + "=0;" );
		// With a count of 10 this emits "..._end=10-1;", so "_end" points at the last element.
		println( getSuffixedName( "_end" ) + "=" + getEndPosition(  ) + ";" );
		
		writeMethodClose(  );
	}

    private void writeInitBatchMethod()
    {
        // The generated batch initialization has an empty body.
        println( "public static void " + getSuffixedName( "_initBatch" ) + "() {" );
        writeMethodClose();
       
    }

	@Override
	public boolean addCache(  )
	{
		// This state is never cached, neither externally nor internally.
		return false;
	}

	@Override
	public boolean addInternalCache(  )
	{
		return false;
	}
	
	/** This method writes the method that fetches the initial condition.
	 */
	protected void writeGetInitialConditionMethod(  )
	{
		TransportBegin transportBegin = getObject(  );
		
		writeMethodOpen( getSuffixedName( "_ic" ), getDimension(  ), 
                         0, "void", "public static final", "double[] ic" );

		writeStatePosition( transportBegin );
		
		// Only the first slot is remapped; later elements are reached by pos++ inside the loop.
		if( getBatchSet(  ) != null )
			writeFixPositionForBatchMapping(  );
		
		print( "for( int i=0; i<n; i++ ) {" );

		// "_begin" follows the loop index only when the subsystem's counter is used.
		if( ClassWriterHelper.isCounterUsed( transportBegin.getSubSystem(  ) ) )
			print( "" + getSuffixedName( "_begin" ) + "=i;" );
		
		writeSwitchStatement( "ic[pos]=", CompartmentEntry.INITIAL_CONDITION );
		
		print( "pos++;" );
		print( "}" );

		writeMethodClose(  );		
	}
	
	/** This method writes the statement that decides what is the state
	 *  position for this <code>TransportBegin</code> object.
	 */
	protected void writeStatePosition( TransportBegin transportBegin )
	{
		// Declares the local n in the generated method; later generated expressions, including the
		// simplified lambda term, refer to it.
		print( "final int n=" + getNoDiscretizations(  ) + ";" );
		
		// With dimensions, each index combination owns a block of n slots: base 20, n=5 and
		// position 2 give pos 30.
		int index = getHelper(  ).getTransportsBegins(  ).indexOf( transportBegin );
		
		print( "int pos=" );
		print( "_Model._transportStatePosition[" + index + "]" );
		if( getDimension(  ) > 0 )
			print( "+n*(" + getPositionString(  ) + ")" );
		print( ";" );
	}
	
	protected void writeFixPositionForBatchMapping(  )
	{
		print( "pos=_Model._batchStateMapping[pos];" );
	}
	
	private void writeGetCurrentElementMethod(  )
	{
		writeMethodOpen( getSuffixedName( "_getCurrentElement" ), 0, "int" );
		
		// Returns a one-based element number: "_begin"+1 when there are several elements, else 1.
		println( "if( " + getNoDiscretizations(  ) + ">1 ) {" );
			println( "return " + getSuffixedName( "_begin" ) + "+1;" );
		println( "} else {" );
			println( "return 1;" );
		println( "}" );
		
		writeMethodClose(  );
	}
	
	private String getNoDiscretizations(  )
	{
		return noDiscretizationsString;
	}
	
	/** This method writes the method that fetches the differential equation.
	 */
	private void writeGetDifferentialEquationMethod(  )
	{
		TransportBegin transportBegin = getObject(  );

		writeMethodOpen( getSuffixedName( "_Diff" ), getDimension(  ), 
                         0, "void", "public static final", "double[] dydt" );
		
		writeStatePosition( transportBegin );
		
		if( getBatchSet(  ) != null )
			writeFixPositionForBatchMapping(  );

		// With one element, a single equation covers all external flows. Otherwise element 0 takes
		// the begin equation, and each inner element i gets the above part for (i-1,i) plus the
		// below part for (i,i+1). The last element gets the above part plus the end equation.
		print( "final int last=n-1;" );
		print( "if( last == 0 ) {" );
			writeSwitchStatement( "dydt[pos]=", new SingleCompartmentDifferentialsEquationFetcher(  ) );
		print( "} else {" );
			
		println(  getSuffixedName( "_begin" ) + "=0;" );
		println(  getSuffixedName( "_end" ) + "=1;" );
		writeSwitchStatement( "dydt[pos]=", new BeginEquationFetcher(  ) );
		
		// For n=3 the loop runs only i=1; for n=2 it does not run, and both elements are written
		// by the statements around it.
		print( "for( int i=1; i<last; i++ ) {" );
		
		print( getSuffixedName( "_begin" ) + "=i-1;" );
		print( getSuffixedName( "_end" ) + "=i;" );
		writeSwitchStatement( "dydt[pos+i]=", new AboveEquationFetcher(  ) );
		
		print( getSuffixedName( "_begin" ) + "=i;" );
		print( getSuffixedName( "_end" ) + "=i+1;" );
		writeSwitchStatement( "dydt[pos+i]+=", new BelowEquationFetcher(  ) );
		
		print( "}" );
		print( getSuffixedName( "_begin" ) + "=last-1;" );
		print( getSuffixedName( "_end" ) + "=last;" );
		writeSwitchStatement( "dydt[pos+last]=", new AboveEquationFetcher(  ) );
		
		print( getSuffixedName( "_begin" ) + "=last;" );
		writeSwitchStatement( "dydt[pos+last]+=", new EndEquationFetcher(  ) );
		
		
		// Restores the range set by the init method, so later calls see "_begin"=0 and
		// "_end"=last.
		print( getSuffixedName( "_begin" ) + "=0;" );
		print( getSuffixedName( "_end" ) + "=last;" );
		
		print( "}" );
		
		writeMethodClose(  );		
	}
	
	/** This class provides the differential equation for the first element
	 *  when there is more than one element.
	 */
	public class BeginEquationFetcher
		implements IValueMapper<TransportBegin>
	{
		public BeginEquationFetcher(  )
		{
		}


        @Override
        public Equation getValue(TransportBegin begin, Object... indices )
		{
			// Uses the writer's object rather than the argument, combining its differential
			// equation with its decay term.
			Equation dyDt = generateDifferentialEquation( getObject(  ), indices );
			Equation lambda = getLambdaEquation( getObject(  ), indices );
			return ClassWriterUtil.combineEquations( dyDt, lambda );
		}
	}
	
	/** This class provides the differential equation when the
	 *  transport consists of a single element.
	 */
	public class SingleCompartmentDifferentialsEquationFetcher
		implements IValueMapper<TransportBegin>
	{
		public SingleCompartmentDifferentialsEquationFetcher(  )
		{
		}


        @Override
        public Equation getValue(TransportBegin begin, Object... indices )
		{
			TransportEnd end = getTransportEnd(  );

			DataObjectFinder finder = getProject(  ).getDataModel(  ).getFinder(  );

			// Inflows are the transfers into begin or end, and outflows the transfers out of end
			// or begin; transfers running between begin and end are dropped.
			List<Transfer> tin = DataObjectFinder.getTransfers( finder.getInputConnections( begin ) );
			tin.addAll( DataObjectFinder.getTransfers( finder.getInputConnections( end ) ) );
			ClassWriterUtil.removeInternalConnections( begin, end, tin );

			List<Transfer> tout = DataObjectFinder.getTransfers( finder.getOutputConnections( end ) );
			tout.addAll( DataObjectFinder.getTransfers( finder.getOutputConnections( begin ) ) );
			ClassWriterUtil.removeInternalConnections( begin, end, tout );
            
            Equation dyDt = generateDifferentialEquation( getObject(  ), indices, tin, tout );
			Equation lambda = getLambdaEquation( getObject(  ), indices );
			return ClassWriterUtil.combineEquations( dyDt, lambda );
		}
	}
	
	/** This method provides the differential equation for the 
	 *  above elements.
	 */
	public class AboveEquationFetcher
		implements IValueMapper<TransportBegin> 
	{
		public AboveEquationFetcher(  )
		{
		}


        @Override
        public Equation getValue(TransportBegin begin, Object... indices )
		{
			TransportEnd end = getTransportEnd(  );
			
			DataObjectFinder finder = getProject(  ).getDataModel(  ).getFinder(  );
			
			// Only transfers between end and begin are used here; the end-to-begin list is passed
			// as outflows and the begin-to-end list as inflows.
			List<Transfer> tout = DataObjectFinder.getTransfers( 
			finder.getConnections( end, begin ) );
			List<Transfer> tin = DataObjectFinder.getTransfers( 
			 finder.getConnections( begin, end ) );
			
			return generateDifferentialEquation( begin, indices, tin, tout, true );
		}
	}
	
	/** This method provides the differential equation for state entries
	 *  below the current one.
	 */
	public class BelowEquationFetcher
		implements IValueMapper<TransportBegin>
	{
		public BelowEquationFetcher(  )
		{
		}


        @Override
        public Equation getValue(TransportBegin begin, Object... indices )
		{
			DataObjectFinder finder = getProject(  ).getDataModel(  ).getFinder(  );
			
			List<Transfer> tin = DataObjectFinder.getTransfers( finder.getInputConnections( begin ) );
			List<Transfer> tout = DataObjectFinder.getTransfers( finder.getOutputConnections( begin ) );
			
			// Keeps only the transfers between begin and end, then adds the decay term.
			ClassWriterUtil.removeExternalConnections( begin, getTransportEnd(  ), tin );
			ClassWriterUtil.removeExternalConnections( begin, getTransportEnd(  ), tout );
			
			Equation diff = generateDifferentialEquation( begin, indices, tin, tout, false );
			Equation lambda = getLambdaEquation( getObject(  ), indices );
			
			return ClassWriterUtil.combineEquations( diff, lambda );
		}
		
		/**
		 * Sums the internal transfers: those into begin get a plus between terms and those out get
		 * a minus. Out b followed by in a gives [-, b, +, a]; a donor-flagged transfer is
		 * multiplied by its source inventory.
		 */
		private Equation getInternalEquation( Object...indices )
		{
			TransportBegin begin = getObject(  );
			Equation equation = new Equation( "" );
			List<Object> tokens = new ArrayList<Object>(  );
			for( Iterator<IConnection> iter = getInternalConnections(  ).iterator(  ); iter.hasNext(  ); )
			{
				IConnection con = iter.next(  );
	
				if( con.isImplicitlyEnabled(  ) )
				{
					if( con.getTarget(  ) == begin )
					{
						if( tokens.size(  ) > 0 )
							tokens.add( OperatorSource.PLUS );
					}
					else
						tokens.add( OperatorSource.MINUS );
					Transfer transfer = ( Transfer )con;
					tokens.add( new InventoryReference( transfer ) );
					
					if( Boolean.TRUE.equals( PropertyHelper.isMultiplyWithDonor( transfer, indices ) ) )
					{
						tokens.add( OperatorSource.MULT );
						tokens.add( new InventoryReference( ( EntryDataObject )con.getSource(  ) ) );
					}
				}
			}   
			equation.setTokens( tokens );
			return equation;
		}
	}
	
	/** This class provides the differential equation for the last
	 *  element.
	 */
	public class EndEquationFetcher
		implements IValueMapper<TransportBegin>
	{
		public EndEquationFetcher(  )
		{
		}


        @Override
        public Equation getValue(TransportBegin begin, Object... indices )
		{
			TransportEnd end = getTransportEnd(  );
			
			// The finder is taken from the end's grandparent rather than from the project.
			DataObjectFinder finder = end.getParent(  ).getParent(  ).getFinder(  );
			
			List<Transfer> tin = DataObjectFinder.getTransfers( finder.getInputConnections( end ) );
			List<Transfer> tout = DataObjectFinder.getTransfers( finder.getOutputConnections( end ) );
			
			ClassWriterUtil.removeInternalConnections( begin, end, tin );
			ClassWriterUtil.removeInternalConnections( begin, end, tout );
			
			// Combines the begin's own differential equation, the end's external flows with
			// begin-end transfers removed, and the decay term for the end compartment.
			Equation diff = generateDifferentialEquation( end, indices, tin, tout );
			Equation dyDt = PropertyHelper.getDifferentialEquation( getObject(  ), indices );
			
			Equation lambda = getLambdaEquation( getTransportEnd(  ), indices );
			
			return ClassWriterUtil.combineEquations( dyDt, diff, lambda );
		}
	}

	private List<IConnection> getInternalConnections(  )
	{
		DataObjectFinder finder = getProject(  ).getDataModel(  ).getFinder(  );
		List<IConnection> allConnections = new ArrayList<IConnection>(  );
		allConnections.addAll( finder.getInputConnections( getObject(  ) ) );
		allConnections.addAll( finder.getOutputConnections( getObject(  ) ) );
		
		for( Iterator<IConnection> i = allConnections.iterator(  ); i.hasNext(  ); )
		{
			IConnection con = i.next(  );
			// The empty branch keeps a connection; anything else is removed. It must not be an
			// influence, must be enabled, and must have both ends in this transport's subsystem.
			if( !( con instanceof Influence ) &&
				con.getSource(  ).getSubSystem(  ) == getSubSystem(  ) &&
				con.getTarget(  ).getSubSystem(  ) == getSubSystem(  ) &&
				con.isImplicitlyEnabled(  ) )
			{
			}
			else
				i.remove(  );
		}
		return allConnections;	
	}
	
	/** This method return the lambda equation for all states.
	 *  It can represent all states in one go.
	 */
	@Override
	public Equation getLambdaEquation( Compartment compartment, Object[] indices )
	{
		// The simplified form is one generated call to _Model.lambdaFor<name>(position, i<list
		// position>, multiplier*n). It is wrapped as content the parser ignores, so the whole
		// element range is covered in one expression.
		if( canAddSimplifiedLambda(  ) )
		{
			Equation equation = new Equation( "" );
			IIndex index = getMaterialIndex( indices );
			// With no material index, or a material that is not a DefaultNuclide, the equation is
			// returned with no tokens.
			if( index != null )
			{
				DataModel dataModel = getProject(  ).getDataModel(  );
				IMaterial material = dataModel.getMaterialModel(  ).getById( index.getId(  ) );
				if( material instanceof DefaultNuclide )
				{
					int multiplier = getLambdaMultiplier(  );
					
					int identifier = getHelper(  ).getTransportIdentifier( getObject(  ) );
					String pos = "_Model._transportStatePosition[" + identifier + "]";
					
					pos += "+" + getSuffixedName( "_begin" );
							
					String positionString = pos + "";
					
					// For dimensions above one, the block offset excluding the nuclide index is
					// scaled by n, which the generated "_Diff" body declares.
					if( compartment.getDimensionForScenario(  ) > 1 )
					{
						positionString += "+(" + getPositionStringExcludingNuclide( getEnabledSize(  ) ) + ")*n";
					}
					
					String materialIndex = "i" + materialListPosition;
					String lambda = "_Model.lambdaFor" +
					                getNameSpace(  ).getVariableName( nuclideList.getId(  ) );
					
					String function =
					lambda + "(" + positionString + "," + materialIndex + "," + multiplier + "*n )";
					List tokens = new ArrayList( 1 );
	 				tokens.add( new IgnoreableContent( function ) );
					equation.setTokens( tokens );
				}
			}

			return equation;
		}
		else
		{
			return getLambdaEquationClassic( compartment, indices );
		}
	}
	
	protected TransportEnd getTransportEnd(  )
	{
		TransportBegin begin = getObject(  );
		// Looks up the end that shares this begin's subsystem.
		return DataModel.getDataModel( begin ).getFinder(  ).getTransportEnd( 
		        begin.getSubSystem(  ) );
	}

	private TransportSubSystem getSubSystem(  )
	{
		return getObject(  ).getSubSystem(  );
	}
	
	/** This method writes the methods that provide a floating point representation
	 *  of the state of an entry.
	 */
	private void writeGetStatesMethod(  )
	{
		int dim = getDimension(  );
		
		print( "public static double " + getSuffixedName( "_getState" ) + "(" );
		if( getDimension(  ) > 0 )
		{
			writeMethodIntArguments( getDimension(  ) );
			print( "," );
		}
		println( "int element ) {" );
		
		String endPos = getEndPosition(  );
		// Element 0 maps to "_begin" and element n-1 to "_end"; any other element is used as
		// given.
		println( "if( element == 0 ) {" );
		println( "element=" + getSuffixedName( "_begin" ) + ";" );
		println( "} else if ( element == " + endPos + " ) {" ) ;
		println( "element=" + getSuffixedName( "_end" ) + ";" );
		println( "}" );

		int identifier = getHelper(  ).getTransportIdentifier( getObject(  ) );
		String pos = "_Model._transportStatePosition[" + identifier + "]";
		print( "return _Model.getStateAt(" );
		// Without dimensions the slot is base+element; otherwise base+element+(position)*n, for
		// example base+2+(3)*5.
		if( dim == 0 )
			println( pos + "+element" );
		else
		{
			String noDiscretizations = getNoDiscretizations(  );
			print( pos + "+element+(" + getPositionString(  ) + ")*" + noDiscretizations );
		}

		print( ");" );
		
		writeMethodClose(  );
	}
	
	private String getEndPosition(  )
	{
		return getNoDiscretizations(  ) + "-1";
	}
	
	/** This method writes the method that return the state of this object,
	 *  which is the state of its first element.
	 */
	@Override
	public void writeCalculateMethod(  )
	{
		writeMethodOpen( getName(  ), getDimension(  ) );
		
		// Asks "_getState" for element 0, which resolves to the slot at "_begin".
		print( "return " + getSuffixedName( "_getState" ) + "(" );
		if( getDimension(  ) > 0 )
		{
			print( getIndicesString(  ) );
			print( "," );
		}
		println( "0);" );
			
		writeMethodClose(  );
	}
	
	@Override
	public void writeGetResultMethodImpl( String calcMethodName )
	{
		// Resets the range to 0 and n-1, matching the init method, before the inherited result
		// code runs.
		println( "" + getSuffixedName( "_begin" ) + "=0;" );
		println( "" + getSuffixedName( "_end" ) + "=" + getEndPosition(  ) + ";" );
		
		super.writeGetResultMethodImpl( calcMethodName );
	}
}

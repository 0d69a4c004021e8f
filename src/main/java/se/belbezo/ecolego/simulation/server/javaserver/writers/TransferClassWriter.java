/*
 * Generates Java source for a transfer. It writes a calculate method from the transfer equation
 * and a "__flux" method whose equation can be scaled by the source compartment's inventory. It
 * also writes a get-result method that reads "__flux" and, when the transfer is discrete
 * somewhere, an event method that moves the flux between source and target states. Each
 * equation-writing method sets the parser's current owner to this transfer before writing and
 * clears it afterwards. Caching is switched off only while "__flux" is written.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;

/** This class writes the <code>Transfer</code> class.
 */
public class TransferClassWriter
	extends EntryDataObjectClassWriter<Transfer>
{
	public TransferClassWriter(  )
	{
	}
	
	@Override
	 public void writeMethods(  )
	{
		writeCalculateMethod(  );
		
		// The flag is read by addCache, so "__flux" is never cached; it is set back to true so the
		// get-result method and later output see caching allowed again.
		setCacheAllowed( false );
		writeFluxMethod(  );
		setCacheAllowed( true );
		
		writeGetResultMethod(  );

		// The event method calls "__flux", which isFluxMethodRequired guarantees is written
		// whenever the transfer is discrete somewhere.
		if( ClassWriterUtil.isDiscreteSomewhere( getObject(  ) ) )
			writeEventOccuredMethod(  );
	}
	
	private void writeCalculateMethod(  )
	{
		// The owner stays set for the whole generated body and is reset to null only after the
		// method end is written.
		ParserUtil.setCurrentOwner( getObject(  ) );
		
		writeMethodStartForCachedObject(  );
		
		writeSwitchStatement( TransferEntry.TRANSFER_EQUATION );

		writeMethodEndForCachedObject(  );
		ParserUtil.setCurrentOwner( null );
	}
	
	private void writeFluxMethod(  )
	{
		// "__flux" is written only when the get-result method needs it or the discrete event
		// method will call it.
		if( isFluxMethodRequired(  ) )
		{
			ParserUtil.setCurrentOwner( getObject(  ) );
			writeMethodStartForCachedObject( "__flux" );
			
			writeSwitchStatement( new FluxEquationFetcher( ) );
			
			writeMethodEndForCachedObject(  );
			ParserUtil.setCurrentOwner( null );
		}
	}
	
	@Override
	public boolean addCache(  )
	{
		// Caching needs both the allowed flag and time dependence; the pre-processing stage then
		// always caches, transport subsystem members never do, and any other case defers to the
		// superclass.
		ESimulationStage stage = getPreconditions(  ).getState( getObject(  ) );

		if( isCacheAllowed(  ) &&
			getPreconditions(  ).isTimeDependent( getObject(  ) ) )
		{
			if( stage == ESimulationStage.PRE_PROCESSING )
				return true;
			else if( getObject(  ).getSubSystem(  ) instanceof TransportSubSystem )
				return false;
			else
				return super.addCache(  );
		}
		else
			return false;
	}
	
	/**
	 * Returns true when the transfer's subsystem has no element counter or has one that is not in
	 * use; it expects that subsystem to be a TransportSubSystem, or the cast fails.
	 */
	private boolean isElementCounterUsed(  )
	{
		DataObjectFinder finder = getProject(  ).getDataModel(  ).getFinder(  );
		
		TransportElementCounter counter = finder.getTransportElementCounter( 
			( TransportSubSystem )getObject(  ).getSubSystem(  ) );
		
		return counter == null || !finder.isInUse( counter );

	}
	
	/**
	 * Only an explicit FALSE for some index combination gives false; a null flag, or no
	 * combinations at all, leaves the result true.
	 */
	private boolean isTransferCoefficient(  )
	{
		Transfer transfer = getObject(  );
		Iterator <Object[]> iterator =
		        DomainUtil.iterateIndices( transfer, true, true, true );

		while( iterator.hasNext(  ) )
		{
			if( Boolean.FALSE.equals( PropertyHelper.isMultiplyWithDonor( transfer,
                    iterator.next(  ) ) ) )
				return false;
		}
		return true;
	}
	
	/**
	 * Supplies, for each index combination, the equation written into "__flux".
	 */
	public class FluxEquationFetcher
		implements IValueMapper<Transfer>
	{
		public FluxEquationFetcher(  )
		{
		}
		
		
		@Override
		public Equation getValue( Transfer transfer, Object...keys )
		{
			Equation equation = PropertyHelper.getTransferEquation( transfer, keys );
			
			// With the multiply-with-donor flag set, tokens [k] become [source, *, k] and tokens
			// [a, +, b] become [source, *, (, a, +, b, )]; brackets are added only for more than
			// one token.
			if( equation != null &&
			    Boolean.TRUE.equals( PropertyHelper.isMultiplyWithDonor( transfer, keys ) ) )
			{
				List<Object> tokens = new ArrayList<Object>(  );
				Compartment source = ( Compartment )transfer.getSource(  );
				tokens.add( 0, new InventoryReference( source ) );
				tokens.add( 1, OperatorSource.MULT );
				
				List<Object> origTokens = equation.getTokens(  );
				if( origTokens.size(  ) > 1 )
					tokens.add( 2, OperatorSource.LEFT );
				tokens.addAll( origTokens );
				if( origTokens.size(  ) > 1 )
					tokens.add( OperatorSource.RIGHT );
				
				// A new equation carries the combined tokens; the fetched equation's token list is
				// only read here, not changed.
				equation = new Equation( "" );
				equation.setTokens( tokens );
			}
			return equation;
		}
	}

	public boolean isFluxMethodRequired(  )
	{
		Transfer transfer = getObject(  );

		// The flux method is needed by the get-result method and by the discrete event method.
		return isGetResultMethodRequired(  ) || ClassWriterUtil.isDiscreteSomewhere( transfer );
	}
	
	private void writeEventOccuredMethod(  )
	{
		ParserUtil.setCurrentOwner( getObject(  ) );
		
		print( "public static void " + getSuffixedName( "_eventOccured" ) + "(" );
		// Generated signature: one int per index dimension, then eventNumber and the states array;
		// the flux is computed once and reused for both ends.
		if( getDimension(  ) > 0 )
		{
			writeMethodIntArguments( getDimension(  ) );
			print( "," );
		}
		println( "int eventNumber, double[] states ) {" );

		Transfer transfer = getObject(  );
		println( "int pos;" );
		println( "final double value=" );
		println( getSuffixedName( "__flux" ) + "(" );
		if( getDimension(  ) > 0 )
			print( getIndicesString(  ) );
		println( ");" );
		// Each end is updated only when it is a compartment; its slot is the fixed state position
		// plus the index position string when the transfer has dimensions.
		if( transfer.getSource(  ) instanceof Compartment )
		{
			Compartment source = ( Compartment )transfer.getSource(  );
			int statePosition = getHelper(  ).getFixedStatePosition( source );
			print( "pos=" + statePosition );
			if( getDimension(  ) > 0 )
				print( "+" + getPositionString(  ) );
			println( ";" );
			// With a batch set, the update applies only when the slot belongs to the current
			// batch, and pos is first mapped into the batch state array.
			if( getBatchSet(  ) != null )
			{
				println( "if( _Model._batchForState[pos]==_Model._batchNumber ){ " );
				println( "pos=_Model._batchStateMapping[pos];" );
			}
			println( "states[pos]-=value;" );
			if( getBatchSet(  ) != null )
				println( "}" );
		}
		if( transfer.getTarget(  ) instanceof Compartment )
		{
			Compartment target = ( Compartment )transfer.getTarget(  );
			int statePosition = getHelper(  ).getFixedStatePosition( target );
			print( "pos=" + statePosition );
			if( getDimension(  ) > 0 )
				print( "+" + getPositionString(  ) );
			println( ";" );
			
			if( getBatchSet(  ) != null )
			{
				println( "if( _Model._batchForState[pos]==_Model._batchNumber ){ " );
				println( "pos=_Model._batchStateMapping[pos];" );
			}
			println( "states[pos]+=value;" );
			if( getBatchSet(  ) != null )
				println( "}" );
		}
		
		writeMethodClose(  );
		ParserUtil.setCurrentOwner( null );
	}
	
	@Override
	protected void writeGetResultMethodImpl( String calculateMethodName )
	{
		// The result is read from "__flux" rather than from the name passed in, so it reflects the
		// donor-scaled flux.
		super.writeGetResultMethodImpl( getSuffixedName( "__flux" ) );
	}
}

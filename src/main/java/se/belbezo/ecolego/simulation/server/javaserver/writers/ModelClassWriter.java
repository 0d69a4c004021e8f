/*
 * Generates the Java source of a simulation model class called _Model by printing declarations and
 * method bodies one piece at a time through the inherited print helpers. init must run first,
 * because it sets hasStates and hasEvents, and the variable and method writers read those flags to
 * choose which code to emit. writeVariables also writes a binary mapping file into the target
 * directory and keeps each mapping's int offset in mappingPos, and the emitted readMapping method
 * reads those offsets back at run time. Batch support is emitted only when there are states and a
 * batch set, and event support only when there are discrete events or discrete time points.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class ModelClassWriter extends ClassWriter {
	/**
	 * Model inputs set from outside; writeDisposeContent emits a null assignment for each input
	 * whose dimension is above zero.
	 */
	Set<EntryDataObject<?>> inputs;
	/**
	 * Set by init from the helper; when false, the state, batch, lambda and getStateAt code is
	 * left out and dydt and getInitialConditions return null.
	 */
	boolean hasStates;
	/**
	 * True when there is at least one discrete event or one discrete time point; controls the
	 * event vectors and the performEvents and eventOccured bodies.
	 */
	boolean hasEvents;
	/**
	 * Maps each non-null mapping to its offset in the mapping file, counted in ints rather than
	 * bytes; filled only by writeMappingFile.
	 */
	private Map<ModelMapping,Integer> mappingPos;
	
	public ModelClassWriter() {
	}
	
	@Override
	public void init() {
		// These flags are read by nearly every writer below, so they have to be computed before
		// any code is emitted.
		hasStates = getHelper().hasStates();
		// Discrete time points count as events because each one adds a zero crossing to the value
		// vector emitted by writeValue.
		List<Double> discPoints=SimulationUtil.setUpDiscreteTimePoints( getProject() );
		hasEvents = getHelper().getDiscreteEvents().size()>0 ||
			discPoints.size()>0;		
	}
	
	@Override
	public void writeClassOpen(String name) {
		print("public final class "+name+" implements IEcolegoJavaModel {");		
	}
	
	public Set<EntryDataObject<?>> getInputs() {
		return inputs;
	}
	
	public void setInputs(Set<EntryDataObject<?>> inputs) {
		this.inputs = inputs;
	}

	@Override
	public void writeImports() {
		super.writeImports();
		print("import se.belbezo.math.ode.SolverException;");
		print("import se.belbezo.math.ode.IEvent;");
		print("import java.util.Map;");
		print("import java.util.HashMap;");
	}
	
	@Override
	public void writeVariables() {
		print("private Map<String,Field> fieldsCache = new HashMap<String,Field>();");
		print("private Map<String,Method> methodsCache = new HashMap<String,Method>();");
		// The call's result is not used here.
		getPreconditions();
		writeArrayVariable("_iteration", "double", "public static", true, false);
		writeArrayVariable("_start_time", "double", "public static", true, false);
		writeArrayVariable("_end_time", "double", "public static", true, false);
		writeArrayVariable("_time", "double", "public static", true, false);
		
		// Backslashes become forward slashes so the path can be embedded as a Java string literal
		// without escape sequences; File also accepts forward slashes on Windows.
		String home = getTargetDir().getAbsolutePath().replace("\\","/");
		print("public static String modelHome=\"" + home + "\";" );
		
		// The file has to be written before the declarations below, because writeMappingFile is
		// what fills mappingPos.
		if( getHelper().getMappings().size()>0 ) {
			writeMappingFile();
			for( ModelMapping mapping : getHelper().getMappings() ) {
				if( mapping!=null ) {
					// Each mapping becomes a static final int[] field named "_" plus the mapping
					// name, loaded at class initialisation from its int offset in the file.
					print("public static final int[] ");
					print("_"+mapping.getName());
					print("=readMapping( "+mappingPos.get( mapping ) + ");" );					
				}
			}
		}

		// Starting value of the counter that each emitted tic call increments.
		print( "static int _cacheIterator=-123;" );
		print( "public static double[] discreteTimePoints = new double[0];" );
		// The fixed-state count goes in first; setupTransports later adds the transport states to
		// this total.
		if( hasStates ) {
			print( "public static int _totalNumberOfStates=" +
				getHelper().getTotalNumberOfFixedStates()+";" );
			writeArrayVariable( "_states", "double", "public static", true, false, 1 );
			List<TransportBegin> transports = getHelper().getTransportsBegins();
			if( transports.size()>0 ) {
				writeArrayVariable( "_transportStatePosition", "int", "public static", true, true, transports.size() );
				writeArrayVariable( "_noDiscretizationsPerTransport", "int", "public static", true, true, transports.size() );
			}
			// The batch arrays are declared only when states exist and a batch set is present,
			// matching the guards on the batch methods below.
			BatchSet batches = getBatchSet();
			if( batches!=null ) {
				writeArrayVariable( "_batchRecording", "boolean", "public static", true, true );
				writeArrayVariable( "_batchMode", "boolean", "public static", true, false );
				writeArrayVariable( "_batchNumber", "int", "public static", true, false );
				writeArrayVariable( "_batchCompleted", "boolean", "public static", true, false, 1 );
				writeArrayVariable( "_batchMapping", "int", "public static", true, false, 1 );
				// One recorder per batch, indexed by the batch number.
				writeArrayVariable( "_batchRecorder", "BatchRecorder", "private static", true, true, batches.size() );
				writeArrayVariable( "_batchStateMapping", "int", "public static", true, false, 1 );
				writeArrayVariable( "_batchForState", "int", "public static", true, false, 1 );
			}
		}
		// terminal, value and direction are left unset here and are built on first use by the
		// generated event methods.
		if( hasEvents ) {
			writeArrayVariable("terminal", "boolean", "public static", true, false, 1 );
			writeArrayVariable("value", "double", "public static", true, false, 1 );
			writeArrayVariable("direction", "int", "public static", true, false, 1 );
			writeArrayVariable("_events", "java.util.List<Integer>", "private static", true, false );			
		}
	}
    
	// Each mapping is stored as its length followed by its indices; positions are counted in ints
	private void writeMappingFile() {
		// The target file is replaced on every run.
		File file = getMappingFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( file );
			// The buffered stream has to be flushed before fos is closed, or data still in the
			// buffer would be lost; DataOutputStream writes big-endian ints, which matches the
			// default byte order of the ByteBuffer used by readMapping.
			DataOutputStream dos = new DataOutputStream( new BufferedOutputStream( fos ) );
			mappingPos=new HashMap<ModelMapping, Integer>();
			int pos=0;
			for( ModelMapping mapping : getHelper().getMappings() ) {
				if( mapping!=null ) {
					int[] indices = mapping.getIndices();
					dos.writeInt( indices.length );
					for( int i=0; i<indices.length; i++ ) {
						dos.writeInt( indices[i] );						
					}
					mappingPos.put( mapping, pos );
					// Worked example: mappings with 3 and 2 indices are stored at offsets 0 and 4,
					// since the first one takes its length int plus 3 indices; readMapping then
					// seeks to byte 16 for the second.
					pos+=indices.length+1;
				}				
			}
			dos.flush();
			fos.close();
		} catch( IOException e ) {
			// A write failure stops code generation, because the emitted field initialisers would
			// otherwise read a missing or partial file.
			throw new IllegalStateException( "Could not write " + file, e );
		} finally {
			try {
				if( fos!=null ) {
					fos.close();
				}
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}		
	}
	
	private File getMappingFile() {
		return new File(getTargetDir(),"mappings.dta");
	}

	@Override
	public void writeInitializer() {
		print("{");
		writeInitializerBody();
		print("}");
	}
	
	/**
	 * Emits a reader that seeks to position*4 bytes, reads one int n, then reads n ints into a new
	 * array; on an IOException it prints the trace and returns null.
	 */
	private void writeReadMappings() {
		print("public static final int[] readMapping( int position ) {");
		print("RandomAccessFile dataFile = null;");
		print("int[] data=null;");
		print("try {");
		String fileName = getMappingFile().getName();
		print("dataFile = new RandomAccessFile( " );
	    // The file is found relative to _Model.modelHome, so setModelHome has to point at the
	    // directory holding mappings.dta before a mapping field is read in another location.
	    print("new File(_Model.modelHome, " + "\"" + fileName + "\"),\"r\" );" );	    
	    print("dataFile.seek( position*4 );" );
	    print("FileChannel channel = dataFile.getChannel();" );
	    print("ByteBuffer buffer = ByteBuffer.allocateDirect( 4 );" );
	    print("IntBuffer intBuffer = buffer.asIntBuffer();" );
	    print("channel.read(buffer);" );
	    print("final int n=intBuffer.get();" );
	    print("buffer = ByteBuffer.allocateDirect( 4*n );" );
	    print("intBuffer = buffer.asIntBuffer();" );
	    print("channel.read(buffer);" );
	    print("data=new int[n];" );
	    print("intBuffer.get( data );" );
	    print("} catch( IOException e ) {" );
	    print("e.printStackTrace();" );
	    print("} finally {" );
	    print("try {" );
	    print("dataFile.close();" );
	    print("} catch( Exception e ){}" );
	    print("}" );
	    print("return data;" );
	    writeMethodClose();
	}

	
	/**
	 * Emits the instance initializer body, which gives each Java user-defined function and each
	 * implicitly enabled external model a reference to the model instance.
	 */
	protected void writeInitializerBody() {
		// Initiate user defined functions
		List<UserDefinedFunction> functions = getProject().getDataModel().
			getFunctionModel().getUserDefinedFunctions( FunctionFactory.ESourceType.JAVA );
		for( UserDefinedFunction function : functions ) {
			String name = function.getName();
			// The "_"+name fields are the static instances declared by writeUserDefinedFunctions.
			print("_"+name+".setModel( this );");			
		}
		// Initiate external models
		
		List<ExternalModel> externalModels = getProject().getDataModel()
			.getFinder().getByType( ExternalModel.class );
		for( ExternalModel model : externalModels ) {
			if( model.isImplicitlyEnabled() ) {
				print( getName(model) );
				print(".setModel( this );");
			}
		}
	}

	@Override
	public void writeMethods() {
		// The order here is the order of the methods in the generated class; the batch-specific
		// and event-specific writers emit empty or minimal bodies when their feature is absent.
		writeUserDefinedFunctions();
		writeUserDefinedCallbacks();
		writeSetModelHome();
		writeInit();
		writeSetInput();
		writeGetResult();
		writeTicMethod();
		writeSetAndGetTimeMethod();
		writeDispose();
		writeGetInitialConditions();
		writeSetStates();
		writePerformEvent();
		writeEventOccured();
		writeOutputFnc();
		writeAcceptedFnc();
		writeFeval();
		writeSetRealStateToBatchState();
		writeSetBatchForState();
		writeSetBatchStarted();
		writeSetBatchNumber();
		writeSetBatchRecording();
		writeSetBatchMode();
		writeSetBatchCompleted();
		writeSetBatchDiscarded();
		writeGetRecordedBatchState();
		writeDyDt();
		writeSetDiscreteTimePoints();
		writeEventFunctions();
		writeSetupTransports();
		writeModelFunctions();
		writeSetScriptContext();
		// lambdaFor methods call getStateAt, so both are emitted only when states exist.
		if( hasStates ) {
			writeLambda();
			writeGetStateAt();
		}
		// readMapping is needed only by the mapping field initialisers emitted in writeVariables.
		if( getHelper().getMappings().size()>0 ) {
			writeReadMappings();
		}
	}
	
	/**
	 * Emits a reader for a state by position; in batch mode a state of a batch that has not
	 * finished is read from _states through _batchStateMapping, and a finished one comes from its
	 * recorder at the current time.
	 */
	private void writeGetStateAt() {
		print("public static final double getStateAt( int pos ) {");
		if( getBatchSet()!=null ) {
			print("if( _Model._batchMode ) {");
			print("if( !_Model._batchCompleted[pos] ) {");
			print("pos=_Model._batchStateMapping[pos];");
			print("return _Model._states[pos];");
			print("} else {");
			print("return _Model.getRecordedBatchState( pos );");
			print("}");
			print("} else {");
			print("return _Model._states[pos];");
			print("}");	
		} else {
			print("return _Model._states[pos];");
		}
		writeMethodClose();
	}

	/**
	 * Builds a Java expression for the decay rate of material m: the term minus lambda, then
	 * OperatorSource.MULT and state, plus an ingrowth term for each enabled decay pair whose
	 * daughter is m and whose parent is enabled. A material that is not a nuclide produces "0".
	 */
	public String getLambdaFor( EcolegoIndexList materialIndexList, IMaterial m ) {
		StringBuffer buffer = new StringBuffer();
		if( m instanceof INuclide ) {
			DataModel dataModel = getProject().getDataModel();
			Double lambda = DomainUtil.getLambda( dataModel, (INuclide) m);
			IUnit decayUnit = dataModel.getMaterialModel().getDecayUnit();
			IUnit unit = getSimulationSettings().getTimeUnit(); 
			// Double.toString of an infinite value gives "Infinity", which is not valid Java
			// source, so the constant name is written out.
			if( lambda.isInfinite() ) {
				buffer.append("-").append("Double.POSITIVE_INFINITY").append( OperatorSource.MULT );
			} else {
				buffer.append("-").append(lambda).append( OperatorSource.MULT );	
			}
			buffer.append("state");
			for( NuclideDecayPair ndp : dataModel.getNuclideDecayModel() ) {
				if( ndp.isImplicitlyEnabled() ) {
					INuclide parentNuclide = ndp.getParentNuclide();
					if( m.equals(ndp.getDaughterNuclide()) && parentNuclide.isImplicitlyEnabled() ) {
						// With any decay unit other than mole the daughter's own lambda is used;
						// with mole it is ln 2 divided by the parent's half-life converted to the
						// simulation time unit.
						double ingrowthLambda = lambda;
						if( decayUnit == UnitFactory.MOLE() ) {
							ingrowthLambda=Math.log(2)/
								UnitFactory.convertFromStandard( parentNuclide.getHalfLife(), unit );
						}
						// The parent's index inside the given list selects its state: getStateAt(
						// pos+index*multiplier ).
						int index = DomainUtil.
							getEnabledIndexOfByName(materialIndexList, parentNuclide.getName());
						// Example: ingrowth lambda 0.1, parent at index 2 and ratio 0.5 give
						// "+0.1*getStateAt( pos+2*multiplier )*0.5".
						buffer.append("+").append(Double.isInfinite(ingrowthLambda) ? "Double.POSITIVE_INFINITY" : (Object) ingrowthLambda).append("*").append("getStateAt( pos+"+index+"*multiplier )");
						// A ratio of 1 or more adds no factor.
						if( ndp.getRatio()<1 ) {
							buffer.append("*" + ndp.getRatio());
						}
					}
				}
			}
		}
		return buffer.length()!=0 ? buffer.toString() :
			"0";		
	}
	
	/**
	 * Emits one lambdaFor method for each unmapped index list whose root is the all-materials
	 * list; the method switches on the material index i0 and returns the decay expression from
	 * getLambdaFor.
	 */
	private void writeLambda() {
		DataModel dataModel = getProject().getDataModel();
		boolean hasNuclides = false;
		MaterialModel materialModel = dataModel.getMaterialModel();
		List<IMaterial> enabled = materialModel.getEnabled();
		for( IMaterial m : enabled ) {
			if( m instanceof INuclide ) {
				hasNuclides=true;
				break;
			}
		}
		EcolegoIndexListModel listModel = dataModel.getIndexListModel();
		EcolegoIndexList allMaterials = listModel.getAllMaterialIndexList();
		// Lists derived from other roots, and mapped lists, get no lambdaFor method.
		for( EcolegoIndexList list : listModel ) {
			if( list.getRootIndexList()==allMaterials &&
				!list.isMapped() ) {
				String methodName = "lambdaFor"+getNameSpace().getVariableName( list.getId() );
				print("public static final double "+methodName+"(int pos, int i0, int multiplier ) {");
				if( hasNuclides ) {
					print("final double state = getStateAt( pos+i0*multiplier );");
					print("switch(i0) {");
					// Case i matches the i-th enabled material, so i0 has to be an index into the
					// enabled list; any other value reaches the NaN return.
					int n = enabled.size();
					for( int i=0; i<n; i++ ) {
						IMaterial m = enabled.get(i);
						print("case "+i);
						// With friendly names on, the material name goes in as a comment between
						// the case label and its colon.
						if( SimulationUtil.isFriendlyNames() ) {
							print("/*");
							print( m.getName() + "*/");							
						}
						print(": return ");
						print( getLambdaFor( list, m ) );
						print(";");	
					}
					print("}");
					print("return Double.NaN;");	
				} else {
					print("return 0;");
				}
				writeMethodClose();	
			}			
		}
		
	}
	
	/**
	 * Passes the script context to each external model from the helper.
	 */
	private void writeSetScriptContext() {
		print("public final void setScriptContext( IScriptContext context ) { ");
		for( ExternalModel model : getHelper().getExternalModels() ) {
			print(getName(model));
			print(".setScriptContext( context );");
		}
		writeMethodClose();
	}
	
	
	/**
	 * Emits one static method per helper model function, with parameters named i0, i1 and so on,
	 * returning the function's text as an expression.
	 */
	private void writeModelFunctions() {
		for( ModelFunction fnc : getHelper().getModelFunctions() ) {
			print("public static final double ");
			print(fnc.getName());
			print( "(" );
			for( int i=0; i<fnc.getNoArguments(); i++ ) {
				if( i>0 ) {
					print(",");	
				}
				print("final double i");
				print(i);
			}
			print(") {");
			print( "return ");
			print(fnc.getText());
			print(";");
			print("}");
		}
	}
	
	
	/**
	 * outputFcn gets an empty body.
	 */
	private void writeOutputFnc() {
		print("public void outputFcn(double t, double[] x){");
		writeMethodClose();		
	}
	
	/**
	 * Emits the callback for an accepted step: it sets time and states, then lets delays, min/max
	 * recorders and running means store their values.
	 */
	private void writeAcceptedFnc() {
		print("public void acceptedFcn(double t, double[] x){");
		print("setTime(t);");
		print("setStates(x);");
        getHelper();
		DataModel dataModel = getProject().getDataModel();
		DataObjectFinder finder = dataModel.getFinder();
		List<Delay> delays = DataObjectFinder.getDelays( getProject().getDataModel().getBlockModel() );
		SimulationPreconditions preconditions = getProject().getSimulationModel().getPreconditions();
		for( Delay delay : delays ) {
			// Blocks that are excluded by the preconditions or connected as an input get no _store
			// call.
			if( preconditions.isIncluded( delay ) && !finder.isConnectedInput( delay ) ) {
				print("");
				print(getClassAndName(delay, "_store")+"();");
			}
		}
		List<MinMax> recorders = DataObjectFinder.getMinMaxes( getPreconditions().getSimulationBlocks() );
		for( MinMax recorder : recorders ) {
			if( preconditions.isIncluded( recorder ) && !finder.isConnectedInput(recorder) ) {
				print("");
				print(getClassAndName(recorder, "_store")+"();");
			}
		}
		List<RunningMean> runningMeans = DataObjectFinder.getRunningMeans( getPreconditions().getSimulationBlocks() );
		for( RunningMean recorder : runningMeans ) {
			if( preconditions.isIncluded( recorder ) && !finder.isConnectedInput(recorder) ) {
				print("");
				print(getClassAndName(recorder, "_store")+"();");
			}
		}
		// Recording adds the accepted time and state vector to the recorder of the current batch
		// number.
		if( hasStates ) {
			if( getBatchSet()!=null ) {
				print("if( _batchRecording ) {");
				print("_batchRecorder[_batchNumber].add( t, x );");
				print("}");							
			}
		}
		writeMethodClose();		
	}
	
	/**
	 * Emits feval, which evaluates dydt at the given time and states and raises a SolverException
	 * carrying the index of the first NaN or infinite derivative.
	 */
	private void writeFeval() {
		print("public double[] feval(final double t, final double[] states){");
		print("setTime( t );");
		print("setStates( states );");
		print("double[] dydt=dydt();");
		print("double s=0;");
		// One sum is checked first because any NaN or infinite value makes the sum NaN or infinite.
		// The per-element scan below runs only then, to report the first bad index.
		print("for (int i = 0; i < dydt.length; i++) {");
		print("s+=dydt[i];");
		print("}");
		// s!=s holds only when the sum is NaN
		print("if(s!=s||Double.isInfinite(s)){");
		print("for (int i = 0; i < dydt.length; i++) {");
		print("if(Double.isNaN(dydt[i])){");
		print("throw new SolverException(\"State change at time \"+t+\" is NaN, probably due to division by zero.\",SolverException.NaN, i);");
		print("}else if(Double.isInfinite(dydt[i])){");
		print("throw new SolverException(\"State change at time \"+t+\" is infinite, probably due to division by zero.\",SolverException.INFINITY, i);");
		print("}");
		print("}");
		print("}");
		print("return dydt;");
		writeMethodClose();
	}
	
	/**
	 * Emits performEvents, which handles each event index gathered by eventOccured and returns the
	 * updated state vector.
	 */
	private void writePerformEvent() {
		print("public double[] performEvents() { ");
		if( hasEvents ) {
			if( hasStates ) {
				// States are cloned so that the event handlers change a copy and the current
				// _states array stays unchanged.
				print("double[] newStates = _states!=null?_states.clone():null;");
			} else {
				print("double[] newStates = new double[0];");
			}
			print("for( int e=0; e<_events.size(); e++ ) {");
			print("int i=_events.get(e);");
			print("switch( i ) {");
			ClassWriterHelper helper = getHelper();
			for( DiscreteEvent event : helper.getDiscreteEvents() ) {
				// Each index combination of an event has its own position in the event vector, and
				// only positions with inventory references get a case label.
				Iterator<Object[]> i = DomainUtil.iterateIndices(event, true, false, true);
				while( i.hasNext() ) {
					Object[] indices = i.next();
					int position = helper.getEventPosition(event, indices);
					Set<InventoryReference> refs = getHelper().getObjectsForEventPosition( position );
					if( !CollectionUtil.isEmpty( refs ) ) {
						print( "case "+position+":" );
						for( InventoryReference ref : refs ) {
							print( getClass(ref.getInventory()));
							print(".");
							print( getSuffixedName( ref.getInventory(), "_eventOccured" ));
							print("(");
							// Handlers receive the reference's enabled index positions, then the
							// event index i and the new state array.
							int[] refIndexPos = DomainUtil.getEnabledIndexPositions(ref);
							for( int r=0; r<refIndexPos.length; r++ ) {
								print(refIndexPos[r]);
								print(",");
							}
							print("i,newStates ); ");
						}
						print("break;");	
					}
				}
			}
			print("}");
			print("}");
			// Clearing the list means each event is handled once per eventOccured call.
			print("_events.clear();");
			print("return newStates;");
		} else {
			print( "return new double[0];" );
		}
		writeMethodClose();
	}

	/**
	 * Emits eventOccured, which creates _events on first use and appends the index of every true
	 * entry.
	 */
	private void writeEventOccured() {
		print("public void eventOccured(boolean[] events){");
		if( hasEvents) {
			print( "if( _events == null ) {" );
			print("_events = new java.util.ArrayList<Integer>();");
			print("}");
			print("for( int i=0; i<events.length; i++){ ");
			print("if( events[i] ) {");
			print("_events.add( i );" );
			print("}");
			print("}");	
		}
		writeMethodClose();
	}
	
	/**
	 * The time points have to be set before value, isTerminal or direction first run, because
	 * those methods size their arrays once, on the first call.
	 */
	private void writeSetDiscreteTimePoints() {
		print("public void setDiscreteTimePoints( double[] x ) {");
		if( hasEvents ) {
			print("this.discreteTimePoints = x;");	
		}
		writeMethodClose();
	}
	
	private void writeSetStates() {
		print("public void setStates( double[] states ) {");
		if( hasStates ) {
			print("_Model._states=states;");	
		}
		writeMethodClose();
	}
	
	private void writeEventFunctions() {
		writeValue();
		writeIsTerminal();
		writeDirection();		
	}
	
	
	/**
	 * Emits value, the event function vector: the first discreteTimePoints.length entries are t
	 * minus each time point, followed by one entry per enabled index combination of each discrete
	 * event.
	 */
	private void writeValue() {
		print("public double[] value(double t, double[] x) {");
		if( hasEvents ) {
			print("setTime(t);");
			print("setStates(x);");
			int n = getHelper().getNumberOfEvents();
			// The array is allocated only once; later calls reuse it and overwrite its entries.
			print("if( value == null ) {");
			writeCountNumberOfDiscreteValuesSnippet( n );
			print("value = new double[size];");
			print("}");
			print("int i=0;");
			print("for( ;i<discreteTimePoints.length; i++ ) {");
			print("value[i]=t-discreteTimePoints[i];");
			print("}");
			for( EntryDataObject<?> event : getHelper().getDiscreteEvents() ) {
				if( event instanceof DiscreteEvent ) {
					// The counter i carries on from the time-point entries, so the event slots
					// follow directly after them.
					writeForIndicesOpen( getEnabledSize(event), true );
					print( "value[i++]="+getClassAndName( event )+
						"(" + getIndicesString( event.getDimensionForScenario() ) + ");");
					writeForIndicesClose( event );
				}
			}
			print( "return value;" );
		} else {
			print("return new double[0];");
		}
		writeMethodClose();		
	}
	
	/**
	 * Example: 2 time points and 3 event entries give a size of 5.
	 */
	private void writeCountNumberOfDiscreteValuesSnippet( int n ) {
		print( "int size=discreteTimePoints.length+" + n+";" );
	}
	
	
	/**
	 * Emits isTerminal; every event entry is marked terminal.
	 */
	private void writeIsTerminal() {
		print("public boolean[] isTerminal() {");
		if( hasEvents ) {
			int n = getHelper().getNumberOfEvents();
			print("if( terminal == null ) {");
			writeCountNumberOfDiscreteValuesSnippet( n );
			print("terminal = new boolean[size];" );
			print("Arrays.fill( terminal, true );" );
			print("}");

			print("return terminal;");
		} else {
			print("return null;");
		}
		writeMethodClose();		
	}

	/**
	 * Emits direction: the time-point entries get 1, because t minus a time point only rises, and
	 * each event gets its shared direction value.
	 */
	private void writeDirection() {
		print("public int[] direction() {");
		if( hasEvents ) {
			int n = getHelper().getNumberOfEvents();
			print("if( direction == null ) {");
			writeCountNumberOfDiscreteValuesSnippet( n );
			print("direction = new int[size];" );
			print( "if( discreteTimePoints.length>0 ) {" );
			print( "Arrays.fill( direction, 0, discreteTimePoints.length, 1 );" );
			print("}");
			print( "int i=discreteTimePoints.length;" );
			for( DiscreteEvent event : getHelper().getDiscreteEvents() ) {
				DiscreteEventEntry.Direction direction = checkDiscreteDirection(event);
				int size = DomainUtil.getTotalEnabledSizeForScenario(event);
				// When the indices of an event disagree on direction its entries keep the default
				// 0, but i still moves past them so later events land in the right slots.
				if( direction!=null ) {
					int dir = getValue( direction );
					// Example: 2 time points and a RIGHT event of size 3 give Arrays.fill(
					// direction, i,i+3,1 ) with i at 2.
					print( "Arrays.fill( direction, i,i+" + size + ","+dir+" );" );
				}
				print( "i+="+size+";" );
			}
			print("}");
			print("return direction;");
		} else {
			print("return null;");
		}
		writeMethodClose();		
	}

	/**
	 * LEFT becomes -1, BOTH 0 and RIGHT 1, matching the crossing directions used by the event
	 * vectors.
	 */
	private int getValue(DiscreteEventEntry.Direction direction) {
		switch(direction) {
		case LEFT  : 
			return -1;
		case BOTH :
			return 0;
		case RIGHT :
			return 1;
		}
		return 0;
	}
	
	// Returns the direction shared by all indices of the event, or null if they differ
	private DiscreteEventEntry.Direction checkDiscreteDirection( DiscreteEvent event ) {
		Iterator<Object[]> i = DomainUtil.iterateIndices(event, true, false, true);
		ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper( getProject() );
		Object[] indices = i.next();
		DiscreteEventEntry.Direction dir=PropertyHelper.getDirection( event, wrapper.wrap( indices ) );
		while( i.hasNext() ) {
			indices = i.next();
			if( !PropertyHelper.getDirection( event, wrapper.wrap( indices ) ).equals( dir ) ) {
				return null;
			}
		}
		return dir;
	}
	
	
	private void writeSetBatchMode() {
		print("public void setBatchMode( boolean b ) {");
			if( hasStates && getBatchSet()!=null ) {
				print("_batchMode=b;");
			}
		print("}");		
	}
	
	/**
	 * Installing a new mapping also resets every state's completion flag to false.
	 */
	private void writeSetRealStateToBatchState() {
		print("public void setRealStateToBatchState( int[] mapping ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("_batchStateMapping=mapping;");
			print("_batchCompleted=new boolean[mapping.length];");		
		}
		print("}");	
	}
	
	private void writeSetBatchForState() {
		print("public void setBatchForState( int[] mapping ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("_batchForState=mapping;");
		}
		print("}");		
	}
	
	/**
	 * Emits setBatchStarted, which advances the cache counter, runs the _initBatch calls, stores
	 * the batch number and mapping and creates that batch's recorder.
	 */
	private void writeSetBatchStarted() {
		print( "public void setBatchStarted( int i, int[] batchMapping ) {");
		if( hasStates && getBatchSet()!=null ) {
			print ( "tic();" );
			writeInitCalls( "_initBatch" );
			print("_batchNumber=i;");
			print("_batchMapping=batchMapping;");
			// With no minimum data span setting the recorder gets a limit of 0.
			Double limit=getProject().getDataModel().getSimulationSettings().
				getSetting(SimulationSettings.SETTING_BATCH_MINIMUM_DATA_SPAN);
			if( limit==null ) {
				limit=0d;
			}
			print("_batchRecorder[i]=new BatchRecorder(batchMapping.length, "+limit+" );");			
		}
		print("}");
	}

	private void writeSetBatchNumber() {
		print( "public void setBatchNumber( final int i ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("_batchNumber=i;");
		}
		print("}");
	}
	
	private void writeSetBatchRecording() {
		print( "public void setBatchRecording( final boolean b ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("_batchRecording=b;");
		}
		print("}");
	}
	
	/**
	 * Every real state in the current batch mapping is marked completed, so getStateAt then reads
	 * it from the recorder; the mapping is dropped afterwards.
	 */
	private void writeSetBatchCompleted() {
		print( "public final void setBatchCompleted( final int batch ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("for( int i=0; i<_batchMapping.length; i++ ) {");
			print("_batchCompleted[_batchMapping[i]]=true;");
			print("}");
			print("_batchMapping=null;");
		}
		print("}");
	}
	
	private void writeSetBatchDiscarded() {
		print( "public final void setBatchDiscarded( final int batch ) {");
		if( hasStates && getBatchSet()!=null ) {
			print("_batchRecorder[batch]=null;");
		}
		print("}");
	}
	
	/**
	 * Declared only when batches exist, since getStateAt calls it only in batch mode.
	 */
	private void writeGetRecordedBatchState() {
		if( hasStates && getBatchSet()!=null ) {
			print( "public static final double getRecordedBatchState( final int pos ) {");
			print( "final int batch=_batchForState[pos];");
			// _batchForState picks the recorder and _batchStateMapping the column inside it, read
			// at the current _time.
			print("return _batchRecorder[batch].get(_batchStateMapping[pos], _time);");
			writeMethodClose();
		}		
	}
	
	/**
	 * Emits setupTransports, which places the transport states after the fixed states.
	 */
	private void writeSetupTransports() {
		print( "public final void setupTransports( int[] noStatesPerTransport, int[] noDiscretizationsPerTransport ) {" );
		ClassWriterHelper counter = getHelper();
		List<TransportBegin> transports = counter.getTransportsBegins();
		if( transports.size()>0 ) {
			print( "int totalNumberOfStates="+getHelper().getTotalNumberOfFixedStates()+";" );
			// Example: 10 fixed states and transports with 4 and 6 states give positions 10 and 14
			// and a total of 20.
			print( "for( int i=0; i<noStatesPerTransport.length; i++ ) {" );
			print( "_transportStatePosition[i] = totalNumberOfStates;" );
			print( "totalNumberOfStates+=noStatesPerTransport[i];" );
			print( "}" );
			print( "_totalNumberOfStates=totalNumberOfStates;" );
			print( "_noDiscretizationsPerTransport=noDiscretizationsPerTransport;" );			
		}
		writeMethodClose();
	}

	/**
	 * Emits getInitialConditions, built from each state object's _ic method.
	 */
	private void writeGetInitialConditions() {
		print("public double[] getInitialConditions() {");
		if( hasStates ) {
			writeCompartmentCall( "ic", "_ic", new IcZeroFilter() );
		} else {
			print( "return null;" );
			writeMethodClose();
		}
	}

	/**
	 * Emits the private dydt method, built from each state object's _Diff method and called by
	 * feval.
	 */
	private void writeDyDt() {
		print( "private double[] dydt(){" );
		if( hasStates ) {
			writeCompartmentCall( "dydt", "_Diff" );
		} else {
			print( "return null;" );
			writeMethodClose();
		}
	}

	private void writeCompartmentCall( String variable, String method ) {
		writeCompartmentCall( variable, method, new DefaultZeroFilter() );
	}

	/**
	 * Without batches, builds an array of _totalNumberOfStates entries, where each fixed-state
	 * object fills its slot at its fixed position plus its index offset and each transport writes
	 * its own slots into the array it is given. With batches, emits a switch on _batchNumber that
	 * calls one method per batch, then emits those methods once the switch method is closed.
	 */
	private void writeCompartmentCall( String variable, String method, IsZeroFilter filter ) {
		BatchSet batches = getBatchSet();			
		if( batches!=null ) {
			print( "switch(_batchNumber){" );
			for( int i=0; i<batches.size(); i++ ) {
				// Any batch number without a case returns null.
				print( "case "+i+": return "+variable+"_"+i+"();" );
			}
			print( "default: return null;" );
			print( "}" );				
		} else {
			ClassWriterHelper counter = getHelper();
			print( "double[] " + variable + "=new double[_totalNumberOfStates];" );
			for( EntryDataObject<?> c : counter.getFixedStateObjects() ) {
				int pos=counter.getFixedStatePosition(c);
				int[] size = EntryDataObjectClassWriter.getEnabledSize(c);
				writeForIndicesOpen( c );
				print(""+variable+"["+pos);
				if( size.length>0 ) {
					print("+"+getPositionString( size ) );
				}
				print("]="+getClassAndName(c,method)+"(");
				print(getIndicesString(size.length));
				print(");");
				writeForIndicesClose( size.length );
			}
			List<TransportBegin> transports = counter.getTransportsBegins();
			if( transports.size()>0 ) {
				for( int t=0; t<transports.size(); t++ ) {
					TransportBegin begin = transports.get(t);
					int[] size = EntryDataObjectClassWriter.getEnabledSize(begin);
					writeForIndicesOpen( begin );
					print( getClassAndName(begin, method)+"(" + variable );
					if( size.length>0 ) {
						print("," + getIndicesString(size.length) );
					}
					print(");");
					writeForIndicesClose( size.length );
				}
			}
			print( "return "+variable+";" );			
		}
		writeMethodClose();
		// The per-batch methods have to come after writeMethodClose, because they cannot be
		// declared inside the method above.
		if( batches!=null ) {
			for( Batch batch : batches.getBatches() ) {
				writeCompartmentCall( variable, method, batch );	
			}
		}
	}
	
	/**
	 * Emits one per-batch method whose array has one slot per entry of _batchMapping; fixed states
	 * go to their batch-local positions and dynamic transport states write into the array
	 * themselves.
	 */
	private void writeCompartmentCall( String variable, String method, Batch batch ) {
		print( "private double[] "+variable+"_"+batch.getIndex()+"() {" );
		ClassWriterHelper counter = getHelper();
		print( "double[] " + variable + "=new double[_batchMapping.length];" );				
		for( InventoryReference ref : batch.getFixedStateReferences() ) {
			int pos=counter.getFixedStatePosition( batch, ref );
			int[] indices = DomainUtil.getEnabledIndexPositions(ref);
			print( ""+variable+"["+pos+"]=" );
			print( getClassAndName( ref.getInventory(), method ) + "(" );
			print( StringUtil.toString(indices) );
			print( ");" );
		}
		InventoryReference[] transports = batch.getDynamicStateReferences();
		if( transports.length>0 ) {
			print( "int pos;" );
			print( "int n;" );
			for( int t=0; t<transports.length; t++ ) {
				InventoryReference ref = transports[t];							
				int[] indices = DomainUtil.getEnabledIndexPositions(ref);
				// Dynamic state references are expected to point to transport begins, since their
				// inventory is cast to TransportBegin.
				TransportBegin begin = (TransportBegin)ref.getInventory();
				print( getClassAndName( begin, method)+"("+variable );
				if( indices.length>0 ) {
					print( "," + StringUtil.toString( indices ) );
				}
				print(");");	
			}
		}
		print( "return " + variable + ";" );
		writeMethodClose();		
	}
	
	/**
	 * Emits getResult, which finds a static no-argument getResult method on the class named by id
	 * through reflection, caches the Method and invokes it.
	 */
	private void writeGetResult() {
		print("public Object getResult( String id ) throws Exception {");
		print("Method method = methodsCache.get( id );");
		print("if( method == null ) {");
		print("method = Class.forName( id ).getDeclaredMethod( \"getResult\" );");
		print("methodsCache.put( id, method );");
		print("}");
		print("return method.invoke(null);");
		print("}");		
	}
	
	/**
	 * Emits setInput, which sets the static _Model field named "_" plus the input name through
	 * reflection and caches the Field by name.
	 */
	private void writeSetInput() {
		print("public void setInput( String name, Object value ) throws Exception {");
		print("Field field = fieldsCache.get( name );");
		print("if( field == null ) {");
		print("field = _Model.class.getDeclaredField( \"_\"+name );");
		print("fieldsCache.put( name, field );");
		print("}");
		print("field.set( null, value );");
		print("}");
		print("");
	}
	
	/**
	 * Emits init, which advances the cache counter and then runs each block's _initIteration
	 * method.
	 */
	protected void writeInit() {
		print("public void init() {");
		print("tic();");
		writeInitCalls( "_initIteration" );
		writeMethodClose();
	}

	/**
	 * Emits calls in a fixed order: transports, delays, min/max recorders, running means,
	 * snapshots. Blocks excluded by the preconditions get no call, and blocks other than
	 * transports are also skipped when connected as an input.
	 */
	private void writeInitCalls( String prefix ) {
        getHelper();
		DataModel dataModel = getProject().getDataModel();
		DataObjectFinder finder = dataModel.getFinder();
		SimulationPreconditions preconditions = getProject().getSimulationModel().getPreconditions();
		
		List<TransportBegin> transports = getProject().getDataModel().getFinder().getByType( TransportBegin.class );
		for( TransportBegin transport : transports ) {
			if( preconditions.isIncluded( transport ) ) {
				print(getClassAndName(transport, prefix)+"();");
			}
		}
		
		List<Delay> delays = DataObjectFinder.getDelays( getProject().getDataModel().getBlockModel() );
		for( Delay delay : delays ) {
			if( preconditions.isIncluded( delay ) && !finder.isConnectedInput( delay ) ) {
				print("");
				print(getClassAndName(delay, prefix)+"();");
			}
		}
		List<MinMax> recorders = DataObjectFinder.getMinMaxes( getPreconditions().getSimulationBlocks() );
		for( MinMax recorder : recorders ) {
			if( preconditions.isIncluded( recorder ) && !finder.isConnectedInput(recorder) ) {
				print("");
				print(getClassAndName(recorder, prefix)+"();");
			}
		}
		List<RunningMean> runningMeans = DataObjectFinder.getRunningMeans( getPreconditions().getSimulationBlocks() );
		for( RunningMean mean : runningMeans ) {
			if( preconditions.isIncluded( mean ) && !finder.isConnectedInput( mean ) ) {
				print("");
				print(getClassAndName(mean, prefix)+"();");
			}
		}
		List<Snapshot> snapshots = getProject().getDataModel().getFinder().getByType( Snapshot.class );
		for( Snapshot snapshot : snapshots ) {
			if( preconditions.isIncluded( snapshot ) && !finder.isConnectedInput(snapshot)  ) {
				print("");
				print(getClassAndName(snapshot, prefix)+"();");
			}
		}

	}	
	
	/**
	 * Setting the time also calls tic, so each new time gets a new cache counter value.
	 */
	protected void writeSetAndGetTimeMethod() {
		print("public void setTime(double time) {");
		print("_Model._time=time;");
		print("tic();");
		print("}");
		print("public double getTime() {");
		print("return _Model._time;");
		print("}");
	}
	
	protected void writeTicMethod() {
		print( "public void tic() {" );
		print( "_Model._cacheIterator++;" );
		print( "}" );
	}
	
	protected void writeDispose() {
		print("public void dispose(){");
		writeMethodClose();		
	}
	
	/**
	 * Emits null assignments for the state, mapping, array-input and user-defined-function fields.
	 */
	protected void writeDisposeContent() {
		if( hasStates ) {
			if( getBatchSet()!=null ) {
				print("_batchStateMapping=null;");	
			}
			print("_states=null;");
		}
		for ( ModelMapping mapping : getHelper().getMappings() ) {
			if( mapping!=null ) {
				print("_"+mapping.getName()+"=null;");
			}
		}
		for( EntryDataObject<?> input : getInputs() ) {
			if( input.getDimension()>0 ) {
				String name = getName( input );
				print("_"+name+"=null;");
			}
		}
        List<UserDefinedFunction> functions = getProject().getDataModel()
        	.getFunctionModel().getUserDefinedFunctions( FunctionFactory.ESourceType.JAVA );

        for( UserDefinedFunction function : functions ) {
        	String name = function.getName();
        	print("_"+name+"=null;");
        }
	}
	
	private void writeSetModelHome() {
		print("public void setModelHome(String home){");
		print("modelHome=home;");
		writeMethodClose();		
	}
	
	
	
	/**
	 * Each callback forwards its call, with any argument, to every Java user-defined function.
	 */
	public void writeUserDefinedCallbacks() {
		writeSetAndGetIteration();
		writeUserDefinedCallback( "setProbabilistic", "boolean" );
		writeUserDefinedCallback( "simulationStarted", null );
		writeUserDefinedCallback( "simulationEnded", null );
	}

	/**
	 * setIteration is left open so the iteration store, tic, the lookup-table _initTable calls and
	 * each enabled external model's _initIteration go inside its body.
	 */
	public void writeSetAndGetIteration() {
		writeUserDefinedCallback( "setIteration", "int", false );
		print( "_iteration=x;" );
		print( "tic();" );
		DataModel dataModel = getProject().getDataModel();
		DataObjectFinder finder = dataModel.getFinder();
		SimulationPreconditions preconditions = getProject().getSimulationModel().getPreconditions();
		for( LookupTable table : finder.getByType( LookupTable.class ) ) {
			if( preconditions.isIncluded( table ) && !finder.isConnectedInput( table ) ) {
				print( getClassAndName( table, "_initTable" ) + "();" );
			}
		}
		for( ExternalModel table : finder.getByType( ExternalModel.class ) ) {
			if( table.isImplicitlyEnabled() ) {
				print( getName(table) );
				print("._initIteration();");
			}
		}
		writeMethodClose();
		print( "public int getIteration() { return (int)_iteration; }" );
	}
	
	public void writeUserDefinedCallback( String methodName, String type ) {
		writeUserDefinedCallback(methodName, type, true);
	}
	
	/**
	 * A null type gives a method with no parameters; otherwise the single parameter is named x and
	 * is passed on to each function.
	 */
	public void writeUserDefinedCallback( String methodName, String type, boolean closeMethod ) {
		if( type!=null ) {
			print( "public void "+methodName+"(" + type + " x) {");
		} else {
			print( "public void "+methodName+"() {");
		}
        List<UserDefinedFunction> functions = getProject().getDataModel().
        getFunctionModel().getUserDefinedFunctions( FunctionFactory.ESourceType.JAVA );
        if( functions.size()>0 ) {
        	for( UserDefinedFunction function : functions ) {
        		String name = function.getName();
        		if( type!=null ) {
        			print( "_"+name+"." + methodName + "(x);" );
        		} else {
        			print( "_"+name+"." + methodName + "();" );
        		}
        	}
        }
		// When closeMethod is false the caller has to finish the body and close it.
		if( closeMethod ) {
			print("}");
		}        
	}
    
    /**
     * Declares one static field per Java user-defined function, created by its no-argument
     * constructor; the instance initializer later calls setModel on each.
     */
    private void writeUserDefinedFunctions() {
        List<UserDefinedFunction> functions = getProject().getDataModel().
        	getFunctionModel().getUserDefinedFunctions( FunctionFactory.ESourceType.JAVA );
        for( UserDefinedFunction function : functions ) {
        	String name = function.getName();
        	print( "static se.belbezo.ecolego.simulation.server.javaserver.AbstractUserDefinedFunction _" );
        	print( name );
        	print( "=new " );
        	print( name );
        	print( "();" );
        }
    }
	
	@Override
	public String getClassName() {
		return "_Model";
	}
	
	@Override 
	public void dispose() {
		super.dispose();
		// inputs is cleared here, so writeDisposeContent has to run before dispose.
		inputs=null;
	}

	/**
	 * Returns false for every entry and index.
	 */
	public class DefaultZeroFilter implements IsZeroFilter {
		@Override
		public boolean filter( EntryDataObject<?> edo, Object[] indices ) {
			return false;
		}
	}
	
	/**
	 * Also returns false for every entry and index; it is the filter passed when emitting initial
	 * conditions.
	 */
	public class IcZeroFilter implements IsZeroFilter {
		@Override
		public boolean filter( EntryDataObject<?> edo, Object[] indices ) {
			return false;
		}
	}
	
	/**
	 * Callback that decides, for an entry and its indices, whether the value counts as zero.
	 */
	public static interface IsZeroFilter {
		boolean filter( EntryDataObject<?> edo, Object[] indices );
	}
	
}

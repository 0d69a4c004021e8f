/*
 * Builds and configures model objects, index lists, simulation settings, charts and tables through
 * the factories of a DataModel or PresentationModel, and registers each new object in the matching
 * sub-model before returning it. Creators that take a subsystem path or endpoint ids resolve them
 * with the data model's finder, cast the result to the expected type, build the object with the
 * factory and add it to the block, material, index-list, scenario, chart or tables model. The
 * fixed sample-model builders chain these creators so that every object is created before anything
 * refers to it: nuclides before the material list is read, subsystems before their children, and
 * compartments before the transfers between them. The random builders and createMultiDimTestModel
 * draw values from Math.random, so their content differs on each call. Distribution strings are
 * parsed by the shared DistributionParser instance, and some methods switch its classic flag on
 * and then reset it.
 */
package se.belbezo.ecolego.util;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.CorrelationColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.IndexColumnInfo;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.RawDataColumnInfo;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.ScatterChart;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.TimeColumnInfo;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.TornadoChart;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.ECorrelationCoefficientType;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Every method is static and works only on the models passed in, apart from the
 * defaultNuclideNames array, the shared DistributionParser instance and Math.random.
 */
public class TestUtil {

	/**
	 * Names that createDefaultNuclides creates, in array order. The fixed sample models later look
	 * these nuclides up by the same literal names, for example "Cs-137" and "Sr-90" in
	 * createProbabilisticProject, so renaming an entry here breaks those lookups.
	 */
	public static final String[] defaultNuclideNames = new String[] { "Cs-137", "Sr-90" };

	/**
	 * Creates an unnamed table with no columns by delegating with a null name and an empty name
	 * array; the table is still added to the tables model.
	 */
	public static TimeTable createTimeTable( PresentationModel presentationModel ) {
		return createTimeTable( presentationModel, (String)null, new String[0] );
	}
	
	/**
	 * Builds one mean-statistics column per output name, in argument order, and then registers the
	 * table. The column count is set first and the columns are then filled by position. Each
	 * column's reference uses a ContextReference whose two parts are null, so it is not bound to a
	 * named simulation context, and each column title is the bare output name.
	 */
	public static TimeTable createTimeTable( PresentationModel presentationModel, String name, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		TimeTable table = factory.createTimeTable( name );
		table.setNumberOfColumns( outputNames.length );
		for ( int i = 0; i < outputNames.length; i++ ) {
			TimeColumnInfo column = new TimeColumnInfo( outputNames[i] );
			column.setOutputReference( OutputReference.create( new ContextReference(null,null), outputNames[i] ));
			column.setStatistics( DataConstants.STATISTICS_MEAN );
			table.setColumnInfo( i, column );
		}
		
		presentationModel.getTablesModel().add( table );
		return table;
	}

	/**
	 * Wraps each name in an OutputReference with a null-context ContextReference. The array keeps
	 * argument order and is empty when no names are given. Names are used as given and are not
	 * resolved through the finder, unlike in createInfos.
	 */
	public static OutputReference[] createOutputReferences(String ... names ) {
		OutputReference [] refs = new OutputReference[ names.length ];
		for (int i = 0; i < names.length; i++) {
			refs[ i ] = OutputReference.create( new ContextReference(null, null), names[ i ] );
		}
		return refs;
	}

	/**
	 * Unlike the other table builders, this one hands the output references to the factory when it
	 * creates the table instead of setting them column by column.
	 */
	public static StatisticsTable createStatisticsTable( PresentationModel presentationModel, String name, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		StatisticsTable table = factory.createStatisticsTable( name, createOutputReferences( outputNames ) );
		
		presentationModel.getTablesModel().add( table );
		return table;
	}
	
	
	/**
	 * Column titles get a "Que " prefix, while the output reference keeps the bare name. The time
	 * point and the statistics value both grow with the column position: column 0 gets 25.0 and
	 * 5.0, column 1 gets 28.0 and 7.0, and column 2 gets 31.0 and 9.0. The method builds an
	 * IndexTable but returns it as the general Table type.
	 */
	public static Table createIndexTable( PresentationModel presentationModel, String name, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		IndexTable table = factory.createIndexTable( name );
		table.setNumberOfColumns( outputNames.length );
		for ( int i = 0; i < outputNames.length; i++ ) {
			IndexColumnInfo column = new IndexColumnInfo( "Que " + outputNames[i] );
			column.setOutputReference( OutputReference.create( new ContextReference(null, null), outputNames[i] ));
			column.setTimePoint( (i * 3) + 25.0 );
			column.setStatistics( (i * 2) + 5.0 );
			table.setColumnInfo( i, column );
		}
		
		presentationModel.getTablesModel().add( table );
		return table;
	}
	
	/**
	 * Uses the same column layout as createIndexTable, with prefixed titles and null-context
	 * references, but sets no time point or statistics value.
	 */
	public static CorrelationTable createCorrelationTable( PresentationModel presentationModel, String name, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		CorrelationTable table = factory.createCorrelationTable( name );
		table.setNumberOfColumns( outputNames.length );
		for ( int i = 0; i < outputNames.length; i++ ) {
			CorrelationColumnInfo column = new CorrelationColumnInfo( "Que " + outputNames[i] );
			column.setOutputReference( OutputReference.create( new ContextReference(null, null), outputNames[i] ));
			table.setColumnInfo( i, column );
		}
		
		presentationModel.getTablesModel().add( table );
		return table;
	}
	
	/**
	 * Same construction as createCorrelationTable, but with raw-data column infos.
	 */
	public static RawDataTable createRawDataTable( PresentationModel presentationModel, String name, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		RawDataTable table = factory.createRawDataTable( name );
		table.setNumberOfColumns( outputNames.length );
		for ( int i = 0; i < outputNames.length; i++ ) {
			RawDataColumnInfo column = new RawDataColumnInfo( "Que " + outputNames[i] );
			column.setOutputReference( OutputReference.create( new ContextReference(null, null), outputNames[i] ));
			table.setColumnInfo( i, column );
		}
		
		presentationModel.getTablesModel().add( table );
		return table;
	}


	
	/**
	 * Creates an unnamed chart. The empty output list gives the dataset no outputs, but the
	 * dataset still gets its time series and its percentile setup.
	 */
	public static TimeChart createTimeChart( PresentationModel presentationModel ) {
		return createTimeChart( presentationModel, (String)null, new String[0] );
	}
	
	/**
	 * Default overload with empty axis labels and logarithmic scaling switched on.
	 */
	public static TimeChart createTimeChart( PresentationModel presentationModel, String name, String ... outputNames ) {
		return createTimeChart( presentationModel, name, "", "", true, outputNames );
	}
	
	/**
	 * The single log flag is passed twice to the factory, so both axes get the same scale choice.
	 * The dataset is configured before the chart is added to the chart model, so the chart already
	 * carries its outputs when it is registered. Each output name is resolved through the finder
	 * in createInfos and must name an existing inventory.
	 */
	public static TimeChart createTimeChart( PresentationModel presentationModel, String name, String domainLabel, String rangeLabel, boolean log, String ... outputNames ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		TimeChart chart = factory.createTimeChart( name, domainLabel, rangeLabel, log, log );

		initializeTimeDataset( presentationModel, chart.getDataset(), outputNames );
		
		presentationModel.getChartModel().add( chart );
		return chart;
	}

	/**
	 * Passes no x output and an empty y list. initializeScatterDataset skips the x info for the
	 * empty string and sets an empty output list.
	 */
	public static ScatterChart createScatterChart( PresentationModel presentationModel ) {
		return createScatterChart( presentationModel, null, "", new String[0] );
	}

	/**
	 * Default overload with empty axis labels and linear axes.
	 */
	public static ScatterChart createScatterChart( PresentationModel presentationModel, String name, String xOutput, String[] yOutput ) {
		return createScatterChart( presentationModel, name, "", "", false, xOutput, yOutput );
	}

	/**
	 * The factory receives an empty reference array. The outputs and the midpoint time point are
	 * set on the dataset afterwards, before the chart is registered.
	 */
	public static ScatterChart createScatterChart( PresentationModel presentationModel, String name, String domainLabel, String rangeLabel, boolean log, String xOutput, String[] yOutput ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		ScatterChart chart = factory.createScatterChart( name, domainLabel, rangeLabel, log, log, new OutputReference[0] );
		
		initializeScatterDataset( presentationModel, chart.getDataset(), xOutput, yOutput );
		
		presentationModel.getChartModel().add( chart );
		return chart;
	}
	
	/**
	 * Passes a null name and, through the varargs overload, an empty output array.
	 */
	public static HistogramChart createHistogramChart( PresentationModel presentationModel ) {
		return createHistogramChart( presentationModel, (String)null );
	}
	
	/**
	 * Default overload with empty axis labels.
	 */
	public static HistogramChart createHistogramChart( PresentationModel presentationModel, String name, String ... output ) {
		return createHistogramChart( presentationModel, name, "", "", output );
	}
	
	/**
	 * Sets the dataset's midpoint time, bin count and resolved outputs before the chart is
	 * registered.
	 */
	public static HistogramChart createHistogramChart( PresentationModel presentationModel, String name, String domainLabel, String rangeLabel, String ... output ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		HistogramChart chart = factory.createHistogramChart( name, domainLabel, rangeLabel );
		
		initializeHistogramDataset( presentationModel, chart.getDataset(), output );
		
		presentationModel.getChartModel().add( chart );
		return chart;
	}
	
	
	/**
	 * Delegates with a null output, so the dataset stays as the factory built it.
	 */
	public static TornadoChart createTornadoChart( PresentationModel presentationModel ) {
		return createTornadoChart( presentationModel, null, null );
	}
	
	/**
	 * A null output skips dataset setup entirely; the chart is registered in either case.
	 */
	public static TornadoChart createTornadoChart( PresentationModel presentationModel, String name, String output ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		TornadoChart chart = factory.createTornadoChart( name );
		
		if ( output != null ) 
			initializeTornadoDataset( presentationModel, chart.getDataset(), output  );
		
		presentationModel.getChartModel().add(chart);
		return chart;
	}
	
	public static CorrelationPieChart createCorrelationPieChart( PresentationModel presentationModel ) {
		return createCorrelationPieChart( presentationModel, null, null );
	}
	
	/**
	 * Follows the same pattern as createTornadoChart: only a non-null output triggers dataset
	 * setup.
	 */
	public static CorrelationPieChart createCorrelationPieChart( PresentationModel presentationModel, String name, String output ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		CorrelationPieChart chart = factory.createCorrelationPieChart( name );
		
		if ( output != null ) 
			initializeCorrelationPieDataset( presentationModel, chart.getDataset(), output  );
		
		presentationModel.getChartModel().add(chart);
		return chart;
	}

	/**
	 * Delegates with a null output, so the chart is registered with both of its datasets left
	 * untouched.
	 */
	public static CorrelationTimeChart createCorrelationTimeChart( PresentationModel presentationModel, String name ) {
		return createCorrelationTimeChart( presentationModel, name, null );
	}
	
	/**
	 * With a non-null output, two datasets are filled. The correlation dataset gets the output as
	 * its target. The value dataset gets the same output as a time series with mean, median and
	 * the 10 to 90 percentile band.
	 */
	public static CorrelationTimeChart createCorrelationTimeChart( PresentationModel presentationModel, String name, String output, String ... inputs ) {
		PresentationObjectFactory factory = presentationModel.getFactory();
		CorrelationTimeChart chart = factory.createCorrelationTimeChart( name );
		
		if ( output != null ) {
			initializeCorrelationTimeDataset( presentationModel, chart.getCorrelationDataset(), output, inputs  );
			initializeTimeDataset( presentationModel, chart.getValueDataset(), output );
		}
		
		presentationModel.getChartModel().add(chart);
		return chart;
	}
	
	


	/**
	 * Shared by time charts and by the value dataset of correlation-time charts. Both the start
	 * and the end of the linear series are IMetadataConstants.D_AUTO, and 3 is passed as the third
	 * argument. Mean, median and a 10th to 90th percentile band are switched on. Outputs come from
	 * createInfos, so every name must resolve in the data model.
	 */
	private static void initializeTimeDataset( PresentationModel presentationModel, TimeResultDataset dataset, String ... outputNames ) {
		dataset.setTimeSeriesList( new TimeSeriesList( new LinearTimeSeries( IMetadataConstants.D_AUTO.doubleValue(), IMetadataConstants.D_AUTO.doubleValue(), 3 ) ) );
		dataset.setOutputs( createInfos( presentationModel.getDataModel(), outputNames ) );
		dataset.setHasMean( true );
		dataset.setHasMedian( true );
		dataset.setLowerPercentile( 10.0 );
		dataset.setUpperPercentile( 90.0 );
	}
	
	/**
	 * Reads the configured start time from the data model's simulation settings through
	 * SimulationUtil.
	 */
	public static double getStartTime( DataModel dataModel ) {
		return SimulationUtil.getStartTime( dataModel.getSimulationSettings() );
	}
	
	public static double getEndTime( DataModel dataModel ) {
		return SimulationUtil.getEndTime( dataModel.getSimulationSettings() );
	}

	public static double getHalfWayTime( DataModel dataModel ) {
		// This is the absolute midpoint of the run. For start 10 and end 30 it returns 20.0.
		return getStartTime( dataModel ) + ( getEndTime( dataModel ) - getStartTime( dataModel ) ) / 2.0;
	}
	
	/**
	 * The time point is the run's midpoint, read once from getHalfWayTime when the chart is built;
	 * later changes to the start or end time do not move it. A null or empty xOutput leaves the x
	 * info unset; otherwise only the first resolved reference is used. yOutput must be a non-null
	 * array, but it may be empty.
	 */
	private static void initializeScatterDataset( PresentationModel presentationModel, ScatterResultDataset dataset, String xOutput, String[] yOutput ) {
		dataset.setTimePoint( getHalfWayTime( presentationModel.getDataModel() ) );
		if ( xOutput != null && xOutput.length() > 0 ) {
			dataset.setXInfo( createInfos( presentationModel.getDataModel(), xOutput ).get(0) );
		}
		dataset.setOutputs( createInfos( presentationModel.getDataModel(), yOutput ) );
	}
	
	/**
	 * Uses the same midpoint time as the scatter dataset, and each name in output becomes one
	 * series.
	 */
	private static void initializeHistogramDataset( PresentationModel presentationModel, HistogramResultDataset dataset, String ... output ) {
		dataset.setTimePoint( getHalfWayTime( presentationModel.getDataModel() ) );
		dataset.setNumberOfBins( 37 );
		dataset.setOutputs( createInfos( presentationModel.getDataModel(), output ) );
	}
	
	/**
	 * Uses exactly one output: createInfos builds a one-element list and get(0) takes that
	 * element. The Spearman coefficient type is used, at the run's midpoint.
	 */
	private static void initializeTornadoDataset( PresentationModel presentationModel, TornadoResultDataset dataset, String output ) {
		dataset.setTimePoint( getHalfWayTime( presentationModel.getDataModel() ) );
		dataset.setNumberOfBins( 37 );
		dataset.setCorrelationType( ECorrelationCoefficientType.SPEARMAN );
		dataset.setOutput( createInfos( presentationModel.getDataModel(), output ).get( 0 ) );
	}

	/**
	 * Applies the same settings as the tornado dataset to the pie dataset type.
	 */
	private static void initializeCorrelationPieDataset( PresentationModel presentationModel, CorrelationPieResultDataset dataset, String output ) {
		dataset.setTimePoint( getHalfWayTime( presentationModel.getDataModel() ) );
		dataset.setNumberOfBins( 37 );
		dataset.setCorrelationType( ECorrelationCoefficientType.SPEARMAN );
		dataset.setOutput( createInfos( presentationModel.getDataModel(), output ).get( 0 ) );
	}

	/**
	 * Sets only the output and the FAST_S1 coefficient type. No time point is set here, unlike in
	 * the single-time correlation datasets.
	 */
	private static void initializeCorrelationTimeDataset( PresentationModel presentationModel, CorrelationTimeResultDataset dataset, String output, String ... inputs ) {
		dataset.setCorrelationType( ECorrelationCoefficientType.FAST_S1 );
		dataset.setOutput( createInfos( presentationModel.getDataModel(), output ).get( 0 ) );
	}

	/**
	 * Resolves each id with the finder's getInventoryReference and rewraps the string form of the
	 * result, so each reference carries the resolved reference's text rather than the caller's
	 * string. The list keeps argument order and is empty when no ids are given, so callers that
	 * take get(0) must pass at least one id.
	 */
	private static List< OutputReference > createInfos( DataModel dataModel, String ... ids ) {
		List< OutputReference > infos = new ArrayList< OutputReference >();
		for ( String id : ids ) {
			InventoryReference r = dataModel.getFinder().getInventoryReference( id );
			infos.add( createInfo( r ) );
		}
		return infos;
	}
	
	/**
	 * Every reference gets a ContextReference with both parts null, the same unbound context that
	 * the table builders use.
	 */
	private static OutputReference createInfo( InventoryReference r ) {
		return OutputReference.create( new ContextReference(null, null), r.toString() );
	}
	
	/**
	 * Creates an unnamed transfer: the null name selects the factory's overload that takes no
	 * name.
	 */
	public static Transfer createTransfer( DataModel model, String sourceID, String targetID ) {
		return createTransfer( model, null, sourceID, targetID );
	}
	
	/**
	 * Source and target are full dotted ids that the finder resolves and that are cast to
	 * IComponent, so both objects must already exist and be components. A null name selects the
	 * factory overload without a name; any other value, including an empty string, is passed on as
	 * a name. The transfer is added to the block model only after it has been created.
	 */
	public static Transfer createTransfer( DataModel model, String name, String sourceID, String targetID ) {
		DataObjectFactory factory = model.getFactory();
		DataObjectFinder finder = model.getFinder();
		
		IComponent source = (IComponent) finder.getById( sourceID );
		IComponent target = (IComponent) finder.getById( targetID );
		
		Transfer transfer = null;
		if ( name == null )
			transfer = factory.createTransfer( source, target );
		else 
			transfer = factory.createTransfer( name, source, target );
		
		model.getBlockModel().add( transfer );
		return transfer;
	}
	
	/**
	 * Each String[] in objects must hold at least two ids. The GUID of the object named by element
	 * 0 becomes the first part of a Pair, and the GUID of the object named by element 1 becomes
	 * the second part; any further elements are ignored. Both ids are looked up as full ids,
	 * unlike in createModelInput. The connection list is set in one call, in argument order,
	 * before the connector is registered.
	 */
	public static Connector createConnector( DataModel model, String name, String sourceID, String targetID, String[] ... objects ) {
		DataObjectFactory factory = model.getFactory();
		DataObjectFinder finder = model.getFinder();
		
		IComponent source = (IComponent) finder.getById( sourceID );
		IComponent target = (IComponent) finder.getById( targetID );
		
		Connector connector = factory.createConnector( name, source, target );
		
		List< Pair< GUID > > guids = new ArrayList< Pair< GUID > >();
		for ( String[] pairs : objects ) {
			GUID s = model.getFinder().getById( pairs[ 0 ] ).getGUID();
			GUID t = model.getFinder().getById( pairs[ 1 ] ).getGUID();
			
			guids.add( new Pair< GUID >( s, t ) );
		}
		connector.setModelConnections( guids );
		
		model.getBlockModel().add( connector );
		return connector;
	}
	


	/**
	 * Creates an unnamed influence: the null name selects the factory's two-argument overload.
	 */
	public static Influence createInfluence( DataModel model, String sourceID, String targetID ) {
		return createInfluence( model, null, sourceID, targetID );
	}
	
	/**
	 * Follows the same lookup and name rule as createTransfer: both ends are resolved by full id
	 * and cast to IComponent, and a null name uses the unnamed factory call.
	 */
	public static Influence createInfluence( DataModel model, String name, String sourceID, String targetID ) {
		DataObjectFinder finder = model.getFinder();
		DataObjectFactory factory = model.getFactory();
		
		IComponent source = (IComponent) finder.getById( sourceID );
		IComponent target = (IComponent) finder.getById( targetID );
		
		Influence influence = null;
		if ( name == null )
			influence = factory.createInfluence( source, target );
		else 
			influence = factory.createInfluence( name, source, target );
		
		model.getBlockModel().add( influence );
		return influence;
	}
	
	/**
	 * Creates an unnamed compartment at the null path, with whatever index lists
	 * findSuitableIndexLists returns.
	 */
	public static Compartment createCompartment( DataModel model ) {
		return createCompartment( model, null, null );
	}
	
	public static Compartment createCompartment( DataModel model, String path ) {
		return createCompartment( model, path, null );
	}
	
	/**
	 * The index lists come from findSuitableIndexLists, so the compartment's dimension depends on
	 * the lists in the model at the moment of the call. Use the varargs overload to fix the index
	 * lists.
	 */
	public static Compartment createCompartment( DataModel model, String path, String name ) {
		model.getIndexListModel();
		return createCompartment( model, path, name, model.getFactory().findSuitableIndexLists() );
	}
	
	/**
	 * The path is resolved by full id and cast to ISubSystem. A null path is passed on as it is.
	 * Objects created at the null path are later addressed by their bare name, as in
	 * createHierarchicalTestModel.
	 */
	public static Compartment createCompartment( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		Compartment acc = factory.createCompartment( name, subSystem, indices);
		model.getBlockModel().add( acc );
		return acc;
	}
	

	/**
	 * Uses the same overload ladder as createCompartment: the path and name default to null, and
	 * the index lists default to the suitable ones.
	 */
	public static LookupTable createLookupTable( DataModel model ) {
		return createLookupTable( model, null, null );
	}
	
	public static LookupTable createLookupTable( DataModel model, String path ) {
		return createLookupTable( model, path, null );
	}
	
	public static LookupTable createLookupTable( DataModel model, String path, String name ) {
		model.getIndexListModel();
		return createLookupTable( model, path, name, model.getFactory().findSuitableIndexLists() );
	}
	
	/**
	 * Resolves the parent subsystem by full id, creates the table with the given index lists and
	 * registers it without any entry.
	 */
	public static LookupTable createLookupTable( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		LookupTable table = factory.createLookupTable( name, subSystem, indices);
		model.getBlockModel().add( table );
		return table;
	}
	
	/**
	 * Creates an unnamed source at the null path.
	 */
	public static SourceSink createSource( DataModel model ) {
		return createSource( model, null );
	}
	
	public static SourceSink createSource( DataModel model, String path ) {
		return createSource( model, path, null );
	}
	
	/**
	 * Sources take no index lists; only the parent subsystem and the name reach the factory.
	 */
	public static SourceSink createSource( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		SourceSink src = factory.createSource( name, subSystem );
		model.getBlockModel().add( src );
		return src;
	}
	
	/**
	 * The shorter overloads of createSink default the path and the name to null.
	 */
	@Deprecated
	public static SourceSink createSink( DataModel model ) {
		return createSink( model, null );
	}
	
	@Deprecated
	public static SourceSink createSink( DataModel model, String name ) {
		return createSink( model, null, name );
	}
	
	/**
	 * Builds the block through factory.createSource, so the result is made exactly as
	 * createSource(model, path, name) would make it.
	 */
	@Deprecated
	public static SourceSink createSink( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		SourceSink src = factory.createSource( name, subSystem );
		model.getBlockModel().add( src );
		return src;
	}
	
	
	/**
	 * Creates an unnamed expression at the null path, with the suitable index lists.
	 */
	public static Expression createExpression( DataModel model ) {
		return createExpression( model, null, null );
	}
	
	public static Expression createExpression( DataModel model, String path ) {
		return createExpression( model, path, null );
	}
	
	/**
	 * The dimension comes from findSuitableIndexLists at call time. Use createScalarExpression
	 * when no index lists should be passed to the factory.
	 */
	public static Expression createExpression( DataModel model, String path, String name ) {
		return createExpression( model, path, name, model.getFactory().findSuitableIndexLists() );
	}
	
	/**
	 * Passes an empty index-list array instead of the suitable lists, so the factory receives no
	 * index lists.
	 */
	public static Expression createScalarExpression( DataModel model, String path, String name ) {
		return createExpression( model, path, name, new EcolegoIndexList[0] );
	}
	
	/**
	 * Registers the expression in the block model right after the factory builds it. Entries are
	 * added by the caller afterwards, for example through setEquations or assignEquation.
	 */
	public static Expression createExpression( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		Expression exp = factory.createExpression( name, subSystem, indices);
		model.getBlockModel().add( exp );
		return exp;
	}
	

	/**
	 * Creates an unnamed delay at the null path, with the suitable index lists.
	 */
	public static Delay createDelay( DataModel model ) {
		return createDelay( model, null, null );
	}
	
	public static Delay createDelay( DataModel model, String path ) {
		return createDelay( model, path, null );
	}
	
	public static Delay createDelay( DataModel model, String path, String name ) {
		model.getIndexListModel();
		return createDelay( model, path, name, model.getFactory().findSuitableIndexLists() );
	}
	
	/**
	 * Creates the delay from the resolved subsystem and the given index lists, then registers it
	 * with no entry set.
	 */
	public static Delay createDelay( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		Delay dly = factory.createDelay( name, subSystem, indices);
		model.getBlockModel().add( dly );
		return dly;
	}
	
	public static IndexOperation createIndexOperation( DataModel model ) {
		return createIndexOperation( model, null, null );
	}
	
	public static IndexOperation createIndexOperation( DataModel model, String path ) {
		return createIndexOperation( model, path, null );
	}
	
	/**
	 * Index operations take no index lists; only the name and the parent subsystem reach the
	 * factory.
	 */
	public static IndexOperation createIndexOperation( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		IndexOperation operation = factory.createIndexOperation( name, subSystem);
		model.getBlockModel().add( operation );
		return operation;
	}
	
	/**
	 * Each name in objects is looked up with getByName relative to the subsystem at path, not as a
	 * full id. The GUIDs of the found objects, in argument order, become the input's interface
	 * objects before the input is registered. Passing no names gives an empty interface list.
	 */
	public static ModelInput createModelInput( DataModel model, String path, String name, String ... objects ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		ModelInput input = factory.createModelInput( name, subSystem);
		List< GUID > guids = new ArrayList< GUID >();
		for ( String id : objects ) {
			IDataObject d = model.getFinder().getByName( subSystem, id );
			guids.add( d.getGUID() );
		}
		input.setInterfaceObjects( guids );
		model.getBlockModel().add( input );
		return input;
	}
	

	/**
	 * Works like createModelInput, but for outputs: names are found relative to the parent
	 * subsystem and stored as GUIDs.
	 */
	public static ModelOutput createModelOutput( DataModel model, String path, String name, String ... objects ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		ModelOutput output = factory.createModelOutput( name, subSystem);
		List< GUID > guids = new ArrayList< GUID >();
		for ( String id : objects ) {
			IDataObject d = model.getFinder().getByName( subSystem, id );
			guids.add( d.getGUID() );
		}
		output.setInterfaceObjects( guids );
		model.getBlockModel().add( output );
		return output;
	}
	

	/**
	 * Index-list variant; it sets neither a selected object nor available objects.
	 */
	public static GeneralVariable createGeneralVariable( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		GeneralVariable var = factory.createGeneralVariable( name, subSystem, indices);
		model.getBlockModel().add( var );
		return var;
	}

	/**
	 * Builds a general variable without index lists. Each available id is then resolved by full id
	 * and cast to EntryDataObject, so every id must name an entry data object. The list passes
	 * through a raw List cast to fit setAvailableObjects. The selected object is resolved the same
	 * way and is set after the available list.
	 */
	public static GeneralVariable createGeneralVariable( DataModel model, String path, String name, String selectedObject, String ... available ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();

		GeneralVariable var = factory.createGeneralVariable( name, subSystem );
		
		List< EntryDataObject< ? > > edos = new ArrayList< EntryDataObject< ? > >(); 
		for ( String id : available ) {
			IDataObject d = model.getFinder().getById( id );
			edos.add( (EntryDataObject< ? >) d );
		}
		var.setAvailableObjects( (List) edos );
		
		var.setSelectedObject( (EntryDataObject< ? >) model.getFinder().getById( selectedObject ) );
		
		model.getBlockModel().add( var );
		return var;
	}

	/**
	 * Uses the same overload ladder as createCompartment: the path and name default to null, and
	 * the index lists default to the suitable ones.
	 */
	public static MinMax createMinMax( DataModel model ) {
		return createMinMax( model, null, null );
	}
	
	public static MinMax createMinMax( DataModel model, String path ) {
		return createMinMax( model, path, null );
	}
	
	public static MinMax createMinMax( DataModel model, String path, String name ) {
		model.getIndexListModel();
		return createMinMax( model, path, name, model.getFactory().findSuitableIndexLists() );
	}
	
	/**
	 * Resolves the parent subsystem, creates the min-max block with the given index lists and
	 * registers it.
	 */
	public static MinMax createMinMax( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		MinMax minMax = factory.createMinMax( name, subSystem, indices);
		model.getBlockModel().add( minMax );
		return minMax;
	}
	
	/**
	 * Creates an unnamed subsystem at the null path.
	 */
	public static ISubSystem createSubSystem( DataModel model ) {
		return createSubSystem( model, null );
	}
	
	public static ISubSystem createSubSystem( DataModel model, String path ) {
		return createSubSystem( model, path, null );
	}
	
	/**
	 * The factory returns an ISubSystem, which is cast to IBlock so that the block model accepts
	 * it; the factory's result must therefore also be a block. Children created later address this
	 * subsystem by a dotted id, such as "s1.s2" for s2 inside s1.
	 */
	public static ISubSystem createSubSystem( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		ISubSystem sub = factory.createSubSystem( name, subSystem );
		model.getBlockModel().add( (IBlock) sub );
		return sub;
	}
	
	public static ISubSystem createGroup( DataModel model ) {
		return createGroup( model, null );
	}
	
	public static ISubSystem createGroup( DataModel model, String path ) {
		return createGroup( model, path, null );
	}
	
	/**
	 * Same as createSubSystem, but built through the factory's createGroupSubSystem.
	 */
	public static ISubSystem createGroup( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		ISubSystem sub = factory.createGroupSubSystem( name, subSystem );
		model.getBlockModel().add( (IBlock) sub );
		return sub;
	}
	
	/**
	 * createExternalModel and createExternalModelResult need an external subsystem like this one
	 * as their parent, because their path must resolve to one.
	 */
	public static ExternalSubSystem createExternalSubSystem( DataModel model, String path, String name ) {
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		ExternalSubSystem sub = factory.createExternalSubSystem( name, subSystem );
		model.getBlockModel().add( sub );
		return sub;
	}

	public static EcolegoParameter createParameter( DataModel model ) {
		return createParameter( model, null );
	}

	public static EcolegoParameter createParameter( DataModel model, String path ) {
		return createParameter( model, path, null );
	}

	/**
	 * The index lists come from findSuitableIndexLists. No value is passed, so no default entry is
	 * put.
	 */
	public static EcolegoParameter createParameter( DataModel model, String path, String name ) {
		return createParameter( model, path, name, model.getFactory().findSuitableIndexLists() );
	}

	/**
	 * Creates a parameter with no index lists and no value.
	 */
	public static EcolegoParameter createScalarParameter( DataModel model, String path, String name ) {
		return createParameter( model, path, name, new EcolegoIndexList[0] );
	}

	public static EcolegoParameter createParameter( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		return createParameter( model, path, name, null, indices );
	}

	/**
	 * Creates a parameter with no index lists whose default entry holds value.
	 */
	public static EcolegoParameter createParameter( DataModel model, String path, String name, Double value ) {
		return createParameter( model, path, name, value, new EcolegoIndexList[0] );
	}

	/**
	 * A non-null value becomes the default entry, a ParameterEntry with no distribution; a null
	 * value leaves the parameter without one. The entry is put before the parameter is added to
	 * the block model. For example, createParameter(model, null, "scalar", .3) yields a top-level
	 * parameter whose default value is 0.3.
	 */
	public static EcolegoParameter createParameter( DataModel model, String path, String name, Double value, EcolegoIndexList ... indices ) {
		BlockModel parModel = model.getBlockModel();
		ISubSystem subSystem = (ISubSystem) model.getFinder().getById( path );
		EcolegoParameter p = model.getFactory().createParameter( name, subSystem, indices );
		if ( value != null ) {
			p.put( new ParameterEntry( value, null ) );
		}
		parModel.add( p );
		return p;
	}

	/**
	 * The path must resolve to an ExternalSubSystem; any other type fails the cast with a
	 * ClassCastException.
	 */
	public static ExternalModel createExternalModel( DataModel model, String path, String name ) {
		BlockModel parModel = model.getBlockModel();
		ExternalSubSystem subSystem = (ExternalSubSystem) model.getFinder().getById( path );
		ExternalModel p = model.getFactory().createExternalModel( name, subSystem );
		parModel.add( p );
		return p;
	}

	/**
	 * The result defaults to being time dependent.
	 */
	public static ExternalModelResult createExternalModelResult( DataModel model, String path, String name, EcolegoIndexList ... indices ) {
		return createExternalModelResult( model, path, name, true, indices );
	}
	
	/**
	 * True maps to TIME_DEPENDENT and false maps to NOT_TIME_DEPENDENT. The time dependence is set
	 * before the result is registered.
	 */
	public static ExternalModelResult createExternalModelResult( DataModel model, String path, String name, boolean timeDependent, EcolegoIndexList ... indices ) {
		BlockModel parModel = model.getBlockModel();
		ExternalSubSystem subSystem = (ExternalSubSystem) model.getFinder().getById( path );
		ExternalModelResult p = model.getFactory().createExternalModelResult( name, subSystem, indices );
		p.setTimeDependence( timeDependent ? ETimeDependence.TIME_DEPENDENT : ETimeDependence.NOT_TIME_DEPENDENT );
		parModel.add( p );
		return p;
	}

	/**
	 * Creates one nuclide per entry of defaultNuclideNames, in array order, each with infinite
	 * half-life and with a and z both 0.
	 */
	public static void createDefaultNuclides( DataModel model ) {
		for ( String name : defaultNuclideNames )
			createNuclide( model, name );
	}

	/**
	 * Defaults are no name, infinite half-life, and a and z both 0.
	 */
	public static INuclide createNuclide( DataModel model ) {
		return createNuclide( model, null, Double.POSITIVE_INFINITY, 0, 0 );
	}
	
	public static INuclide createNuclide( DataModel model, String name ) {
		return createNuclide( model, name, Double.POSITIVE_INFINITY, 0, 0 );
	}
	
	/**
	 * The nuclide is built by the factory and added to the material model. halfLife, a and z are
	 * passed through unchanged.
	 */
	public static INuclide createNuclide( DataModel model, String name, double halfLife, int a, int z ) {
		MaterialModel nucModel = model.getMaterialModel();
		INuclide n = model.getFactory().createNuclide( name, halfLife, a, z );
		nucModel.add( n );
		return n;
	}
	
	public static IMaterial createMaterial( DataModel model ) {
		return createMaterial( model, null );
	}
	
	/**
	 * Plain materials share the material model with nuclides, as Water does among the nuclides in
	 * createMultiDimTestModel.
	 */
	public static IMaterial createMaterial( DataModel model, String name ) {
		MaterialModel nucModel = model.getMaterialModel();
		IMaterial n = model.getFactory().createMaterial( name );
		nucModel.add( n );
		return n;
	}
	
	/**
	 * Creates a decay pair with a null type.
	 */
	public static NuclideDecayPair createDecayPair( DataModel model, String first, String second, double ratio ) {
		return createDecayPair( model, first, second, ratio, null );
	}
		
	/**
	 * Both names are looked up in the material model and cast to DefaultNuclide, so both nuclides
	 * must already exist and be DefaultNuclide instances. The pair, with its ratio and type, is
	 * then added to the decay model.
	 */
	public static NuclideDecayPair createDecayPair( DataModel model, String first, String second, double ratio, String type ) {
		NuclideDecayModel decModel = model.getNuclideDecayModel();
		MaterialModel nucModel = model.getMaterialModel();
		
		DefaultNuclide a = (DefaultNuclide) nucModel.getByName( first );
		DefaultNuclide b = (DefaultNuclide) nucModel.getByName( second );
		
		NuclideDecayPair pair = model.getFactory().createNuclideDecayPair( a, b, ratio, type );
		decModel.add( pair );
		return pair;
	}
	
	/**
	 * Each name becomes one index built by the factory, in argument order. The list is registered
	 * in the index-list model before it is returned. With no names the list starts empty, as in
	 * createMultiDimTestModel, where such lists are then filled through createSubSet.
	 */
	public static EcolegoIndexList createIndexList( DataModel model, String name, String ... indices ) {
		DefaultIndex[] in = new DefaultIndex[ indices.length ];
		for ( int i = 0; i < indices.length; i++ )
			in[ i ] = model.getFactory().createIndex( indices[ i ].toString() );

		EcolegoIndexList list = model.getFactory().createIndexList( name,  in );
		model.getIndexListModel().add( list );
		return list;
	}

	/**
	 * Takes the root's child at position pos in the presentation model's matrix tree and assigns
	 * comp to that node. pos is zero-based, as in TreeModel.getChild, and that child must already
	 * exist and be a DefaultMutableTreeNode.
	 */
	public static void putOnMatrix( EcolegoProject project, IComponent comp, int pos ) {
		MatrixTreeConnectionModel model = project.getPresentationModel().getTreeConnectionModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		DefaultMutableTreeNode empty = (DefaultMutableTreeNode)model.getChild( root, pos );
		model.setTreeNode( empty, comp );
	}

	/**
	 * A non-null defaultEquation becomes the default entry first. Then each index combination, in
	 * iterateIndices order, takes the equation at the same position in equations. A null element
	 * skips its combination but still advances the counter, so positions stay aligned. equations
	 * needs at least as many elements as there are combinations. For a two-nuclide expression,
	 * {"1", null} sets only the first nuclide's entry.
	 */
	public static void setEquations(Expression e, String defaultEquation, String ... equations ) {
		if ( defaultEquation != null )
			e.put( new ExpressionEntry( new Equation( defaultEquation ) ) );
		
		Iterator< Object[] > i = e.iterateIndices();
		int c = 0;
		while ( i.hasNext() ) {
			Object[] indices = i.next();
			if ( equations[ c ] != null ) 
				e.put( new ExpressionEntry( new Equation( equations[ c ] ) ), indices );
			c++;
		}
		
	}
	/**
	 * Same as the full overload, with zero random expressions.
	 */
	public static void randomizeModel( EcolegoProject p, int noNucs, int noSubs, int noComps, int noConns, int noParam ) {
		randomizeModel( p, noNucs, noSubs, noComps, noConns, noParam, 0 );
	}

	/**
	 * Creates a random model
	 * 
	 * @param p A project
	 * @param noNucs Number of nuclides
	 * @param noSubs Number of sub systems
	 * @param noComps Number of compartments
	 * @param noConns Number of connections
	 */
	public static void randomizeModel( EcolegoProject p, int noNucs, int noSubs, int noComps, int noConns, int noParam, int noExpressions ) {
		// Validation is switched off while blocks are added and switched back on only after
		// reparse at the end. This happens even when building throws.
		DataModel dataModel = p.getDataModel();
		dataModel.setValidationEnabled( false );
		p.getPresentationModel();
		
		BlockModel blockModel = dataModel.getBlockModel();
		DataObjectFactory factory = dataModel.getFactory();
		dataModel.getIndexListModel().getAllMaterialIndexList();
		
		try {
			System.out.println( "Creating materials" );
			// Nuclides are built with the factory's no-argument createNuclide, so they carry
			// whatever defaults that overload assigns.
			for ( int i = 0; i < noNucs; i++ )
				dataModel.getMaterialModel().add( factory.createNuclide() );

			System.out.println( "Creating sub systems" );
			for ( int i = 0; i < noSubs; i++ ) {
				ISubSystem s;
				// The first subsystem always goes under the root. Each later one goes under a
				// randomly picked existing SubSystemBlock, which may be one created earlier in
				// this loop, so the nesting depth varies from run to run.
				if ( i == 0 ) {
					s = dataModel.getRootSubSystem();
				} else {
					s = findRandomSubSystem( dataModel.getFinder().getByType( SubSystemBlock.class ) );
				}

				blockModel.add( factory.createSubSystem( s ) );
			}
			
			// create compartments
			System.out.println( "Creating components" );
			// The order matters. Compartments and parameters exist before the expressions, whose
			// random equations draw on the ids of existing entry data objects. Transfers come last
			// because they pick their endpoints from the component list.
			randomizeComponents( dataModel, noComps );
			
			// Create parameters
			System.out.println( "Creating parameters" );
			randomizeParameters( dataModel, noParam );

			
			System.out.println( "Randomizing expressions" );
			randomizeExpressions( dataModel, noExpressions );
			
			// Create transfers between compartments
			System.out.println( "Creating transfers" );
			
			randomizeTransfers( dataModel, noConns );

			dataModel.getBlockModel().getComponents();
			
			// Select some outputs
			List< EntryDataObject< ? > > outputs = dataModel.getSimulationSettings().getOutputs();
			// The previous output selection is discarded. Each entry-data block is then kept with
			// probability 0.3, because Math.random() * 10.0 < 3.0 holds exactly for random values
			// below 0.3.
			outputs.clear();
			for ( IBlock block : blockModel ) {
				if ( block instanceof EntryDataObject< ? > ) {
					if ( Math.random() * 10.0 < 3.0 ) {
						outputs.add( (EntryDataObject< ? >) block );
					}
				}
			}
			
			// Each parameter listed by the finder gets the same independent 0.3 chance of being
			// added.
			for ( EcolegoParameter param : dataModel.getFinder().getParameters() ) {
				if ( Math.random() * 10.0 < 3.0 ) {
					outputs.add( param );
				}
			}
		} catch ( Exception e ) {
			// Any exception stops the remaining build steps and is only printed, so the method
			// returns normally with a partial model.
			e.printStackTrace();
		}
		// Reached whether or not building failed, so the model is always reparsed and its
		// validation switched back on.
		dataModel.reparse();
		dataModel.setValidationEnabled( true );
	}

	/**
	 * Needs at least two components so that the do-while can draw a distinct source and target;
	 * the pair is redrawn until the two differ. Each transfer gets a random default entry and one
	 * random entry per index combination, each of the form rate times the source id.
	 */
	private static void randomizeTransfers( DataModel model, int noConns ) {
		DataObjectFactory factory = model.getFactory();
		model.getIndexListModel().getAllMaterialIndexList();
		
		BlockModel blockModel = model.getBlockModel();
		for ( int c = 0; c < noConns; c++ ) {
			IComponent source = null;
			IComponent target = null;
			do {
				source = blockModel.getComponents().get( (int)( Math.random() * blockModel.getComponents().size() ) );
				target = blockModel.getComponents().get( (int)( Math.random() * blockModel.getComponents().size() ) );
			} while ( source == target );

			Transfer t = factory.createTransfer( null, source, target );

			t.put( randomizeTransferEntry( source ) );
			
			Iterator< Object[] > i = t.iterateIndices();
			while ( i.hasNext() ) {
				t.put( randomizeTransferEntry( source ), i.next() );
			}

			blockModel.add( t );
		}
	}

	/**
	 * Keeps two name pools for the equation generator, one for scalar expressions and one for
	 * vector expressions, and both start with "time". An object with dimension 1 adds its id and
	 * each of its per-index references to the vector pool only. An object of any other dimension
	 * adds its bare id to both pools. The references of each new expression are appended
	 * afterwards, so later expressions may refer to earlier ones.
	 */
	private static void randomizeExpressions( DataModel model, int noExp ) {
		DataObjectFinder finder = model.getFinder();
		
		DataObjectFactory factory = model.getFactory();
		EcolegoIndexList allMaterial = model.getIndexListModel().getAllMaterialIndexList();

		
		
		List< ISubSystem > hierModel = model.getFinder().getFullSubSystemHierarchy();
		BlockModel blockModel = model.getBlockModel();
		
		EquationRandomizer er = new EquationRandomizer();
		
		List< String > inventoriesForScalar = new ArrayList< String >(); 
		List< String > inventoriesForVector = new ArrayList< String >(); 

		inventoriesForScalar.add( "time" );
		inventoriesForVector.add( "time" );

		for ( EntryDataObject< ? > o : finder.getEntryDataObjects().values() ) {
			if ( o.getDimension() == 1 ) {
				inventoriesForVector.add( o.getId() );
				Iterator< Object[] > i = o.iterateIndices();
				while ( i.hasNext() ) {
					inventoriesForVector.add( InventoryReference.toString( o.getId(), i.next() ) );
				}
			} else {
				inventoriesForVector.add( o.getId() );	
				inventoriesForScalar.add( o.getId() );
			}		
		}
		
		for ( int c = 0; c < noExp; c++ ) {
			Expression e = null;
		
			// The randomizer decides whether each expression is scalar or vector and picks its
			// subsystem from the full hierarchy captured at the start.
			boolean scalar = er.nextBoolean();
			
			
			ISubSystem sub = er.nextElement( hierModel );
			

			if ( scalar ) {
				// The generator is pointed at the matching pool before each generateEquation call,
				// so a scalar expression draws names only from the scalar pool. The new
				// expression's id is then added to the scalar pool only.
				er.setInventories( inventoriesForScalar );
				e = factory.createExpression( (String)null, sub, new EcolegoIndexList[0] );
				e.put( new ExpressionEntry( new Equation( er.generateEquation() ) ) );
				inventoriesForScalar.add( e.getId() );
			} else {
				er.setInventories( inventoriesForVector );
				// Vector expressions span the all-material list and get a default equation plus
				// one equation per index combination.
				e = factory.createExpression( (String)null, sub, allMaterial );
				e.put( new ExpressionEntry( new Equation( er.generateEquation() ) ) );			

				Iterator< Object[] > i = e.iterateIndices();
				while ( i.hasNext() ) {
					Object[] indices = i.next();
					e.put( new ExpressionEntry( new Equation( er.generateEquation() ) ), indices );
				}
				
				// The iterator is restarted to record every index reference of the new expression
				// in the vector pool, followed by the expression's bare id.
				i = e.iterateIndices();
				while ( i.hasNext() ) {
					Object[] indices = i.next();
					inventoriesForVector.add( InventoryReference.toString( e.getId(), indices ) );
				}
				inventoriesForVector.add( e.getId() );
			}
			blockModel.add( e );
		}
		
	}

	/**
	 * Each compartment goes into a random subsystem from the hierarchy captured at the start,
	 * spans the all-material list and gets a random default entry plus one per index combination.
	 */
	public static void randomizeComponents( DataModel model, int noComps ) {
		List< ISubSystem > hierModel = model.getFinder().getFullSubSystemHierarchy();
		
		DataObjectFactory factory = model.getFactory();
		EcolegoIndexList allMaterial = model.getIndexListModel().getAllMaterialIndexList();

		for ( int c = 0; c < noComps; c++ ) {
			// Find a sub system
			ISubSystem s = findRandomSubSystem( hierModel );
			Compartment compartment = factory.createCompartment( (String)null, s, allMaterial );

			compartment.put( randomizeCompartmentEntry() );
			
			Iterator< Object[] > i = compartment.iterateIndices();
			while ( i.hasNext() ) {
				compartment.put( randomizeCompartmentEntry(), i.next() );
			}
			
			model.getBlockModel().add( compartment );
		}
	}
	
	/**
	 * The initial condition is a number in [0, 1000), written as a literal equation string through
	 * Double.toString.
	 */
	private static CompartmentEntry randomizeCompartmentEntry() {
		Equation ic = new Equation( Double.toString( Math.random() * 1000.0 ) );
		CompartmentEntry entry = new CompartmentEntry( ic );
		entry.setValueComment( "Randomized" );
		entry.setValueAuthor( "Random generator" );
		entry.setReference( "Ecoloco" );
		return entry;
	}

	/**
	 * Each parameter spans the all-material list when Math.random() exceeds 0.5; otherwise it is
	 * built with the factory's two-argument overload. Both kinds get a random default entry and
	 * one random entry per index combination.
	 */
	public static void randomizeParameters( DataModel model, int noParam ) {
		List< ISubSystem > hierModel = model.getFinder().getFullSubSystemHierarchy();
		DataObjectFactory factory = model.getFactory();
		EcolegoIndexList allMaterial = model.getIndexListModel().getAllMaterialIndexList();
		for ( int p = 0; p < noParam; p++ ) {
			ISubSystem s = findRandomSubSystem( hierModel );

			boolean vector = Math.random() > 0.5;
			
			EcolegoParameter parameter;
			if ( vector ) 
				parameter = factory.createParameter( (String) null, s, allMaterial );
			else 
				parameter = factory.createParameter( (String)null, s);

			parameter.put( randomizeParameterEntry() );
			Iterator< Object[] > i = parameter.iterateIndices();
			while ( i.hasNext() ) {
				parameter.put( randomizeParameterEntry(), i.next());
			}
			
			model.getBlockModel().add( parameter );
		}
	}

	/**
	 * Classic parsing is switched on for the PDF string and switched off in finally, which leaves
	 * it off afterwards whatever it was before; createProbabilisticProject saves and restores the
	 * flag instead. The value and the first two distribution arguments are independent draws in
	 * [0, 1000).
	 */
	public static ParameterEntry randomizeParameterEntry() {
		try {
			DistributionParser.getInstance().setClassic( true );
			Double c = Math.random() * 1000.0;
			PDF p = new PDF( "normal(" + Double.toString( Math.random() * 1000.0 ) + "," + Double.toString( Math.random() * 1000.0 ) + ", 0, Infinity )" );
			
			ParameterEntry entry = new ParameterEntry( c, p );
			entry.setValueComment( "Randomized" );
			entry.setValueAuthor( "Random generator" );
			entry.setReference( "Ecoloco" );
			return entry;
		} finally {
			DistributionParser.getInstance().setClassic( false );
		}
	}

	/**
	 * The rate is a whole number of hundredths from 0.05 to 0.34. For example, Math.random() = 0.5
	 * gives (int)(15 + 5) = 20, and dividing by 100 gives 0.2, so the equation reads "0.2 * "
	 * followed by the source id.
	 */
	private static TransferEntry randomizeTransferEntry( IComponent source ) {
		double rate = (int) ( Math.random() * 30.0 + 5.0 ) / 100.0;
		Equation e = new Equation( Double.toString( rate ) + " * " + source.getId() );
		TransferEntry entry = new TransferEntry(e);
		entry.setValueComment( "Randomized" );
		entry.setValueAuthor( "Random generator" );
		entry.setReference( "Ecoloco" );
		return entry;
	}
	
	/**
	 * Picks a uniform index in [0, size); an empty list makes get throw.
	 */
	private static ISubSystem findRandomSubSystem( List hierModel ) {
		int i = (int)( Math.random() * hierModel.size() );
		return (ISubSystem) hierModel.get( i );
	}

	/**
	 * Builds a top-level model that sets many kinds of properties: a compartment with default and
	 * per-nuclide initial conditions and display settings, a source and a sink, expressions in
	 * both evaluation modes, a delay, a transfer and an influence from Himlen to Skog, and scalar
	 * and vector parameters.
	 */
	public static void createFlatTestModel( EcolegoProject project ) {
		DataModel dataModel = project.getDataModel();
	
		// Create a flat model with support for all types and all kinds of properties
		createDefaultNuclides( dataModel );

		// Read after createDefaultNuclides; the get(0) and get(1) calls below need this list to
		// hold at least two indices.
		EcolegoIndexList nucs = dataModel.getIndexListModel().getAllMaterialIndexList();
		Compartment skog = createCompartment( dataModel, null, "Skog", nucs );
		// The entry returned by the no-argument get() is edited in place, while the per-index
		// entries are put as new objects for the first and the second index.
		skog.get().setInitialCondition( new Equation( "A*B" ) );
		skog.put( new CompartmentEntry( new Equation( "A*B" ) ), new Object[] { nucs.get( 0 ) } );
		skog.put( new CompartmentEntry( new Equation( "B*A" ) ), new Object[] { nucs.get( 1 ) } );
		skog.setDescription( "Hello" );
		skog.setFont( new Font( "Dialog", Font.PLAIN, 20 ) );
		skog.setURL( "http://test.html" );
		skog.setAuthor( "I am an authority" );
		skog.setColor( Color.blue );
		skog.setImageVisible( false );
		skog.setColorVisible( false );
		skog.setNameVisible( false );
		
		skog.setImageFileName( "Transfer.png" );
		
		// The source and the sink are both built through the factory's createSource; the transfer
		// below starts at Himlen.
		createSource( dataModel, null, "Himlen" );
		createSink( dataModel, null, "Helvetet" );
		
		Expression e = createExpression( dataModel, null, "e", nucs );
		e.put( new ExpressionEntry( new Equation( "Testing" ) ) );
		
		Expression c = createExpression( dataModel, null, "c", nucs );
		c.setEvaluationMode( EEvaluationMode.BEFORE );
		c.put( new ExpressionEntry( new Equation( "vector" )  ) );
		
		Delay d = createDelay( dataModel, null, "d", nucs );
		d.put( new DelayEntry( new Equation( "B*A" ), new Equation("B*A"), new Equation("0.0") ) );
		
		// The endpoints are addressed by bare names because both blocks sit at the null path. The
		// transfer's equation refers to expression e.
		Transfer t1 = createTransfer( dataModel, null, "Himlen", "Skog" );
		t1.put( new TransferEntry( new Equation( "e" ) ) );
		
		createInfluence( dataModel, null, "Himlen", "Skog" );
		
		createParameter( dataModel, null, "scalar", .3 );
		EcolegoParameter vector = createParameter( dataModel, null, "vector", 1.4, nucs );
		
		// This entry is put at the second index of vector, with its own distribution and metadata;
		// that same index is then selected for probabilistic sampling.
		ParameterEntry entry = new ParameterEntry( .3, new PDF( "normal(1,2,3)" ) );
		entry.setValueComment( EcolegoLabels.COMMENT );
		entry.setValueAuthor( "Me myself and I" );
		entry.setReference( "The big book" );
		
		vector.put( entry, new Object[] { nucs.get( 1 ) } );
		
		dataModel.getProbabilisticSettings().setSelectedParameter( true, vector, nucs.get( 1 ) );

		// Null name and suitable index lists; set to AFTER evaluation, like vectorFnc below.
		Expression scalarFnc = createExpression( dataModel, null, null );
		scalarFnc.put( new ExpressionEntry( new Equation( "0.9" ) ) );
		scalarFnc.setEvaluationMode( EEvaluationMode.AFTER );
		

		Expression vectorFnc = createExpression( dataModel, null, null, nucs );
		vectorFnc.put( new ExpressionEntry( new Equation( "1.8" ) ) );
		vectorFnc.setEvaluationMode( EEvaluationMode.AFTER );
		vectorFnc.put( new ExpressionEntry( new Equation( "0.3" ) ), new Object[] { nucs.get( 1 ) } );
	}
	
	/**
	 * Nests s2 and s3 inside s1 and addresses each nested block by its dotted path, for example
	 * "s1.s2.Himlen" for the source created under path "s1.s2". Objects at the null path, such as
	 * Uttryck, keep their bare name. All three parameters are unnamed.
	 */
	public static void createHierarchicalTestModel( EcolegoProject project ) {
		DataModel dataModel = project.getDataModel();
	
		createDefaultNuclides( dataModel );

		EcolegoIndexList nucs = dataModel.getIndexListModel().getAllMaterialIndexList();
		createSubSystem( dataModel, null, "s1" );
		createSubSystem( dataModel, "s1", "s2" );
		createSubSystem( dataModel, "s1", "s3" );

		createExpression( dataModel, null, "Uttryck", nucs );
		
		createCompartment( dataModel, "s1", "Skog", nucs );
		
		createSource( dataModel, "s1.s2", "Himlen" );
		createSink( dataModel, "s1.s3", "Helvetet" );
		
		createTransfer( dataModel, null, "s1.s2.Himlen", "s1.Skog" );
		createInfluence( dataModel, null, "s1.s2.Himlen", "s1.Skog" );
		createInfluence( dataModel, null, "s1.s3.Helvetet", "s1.Skog" );

		createInfluence( dataModel, null, "Uttryck", "s1.s2.Himlen" );
		createInfluence( dataModel, null, "s1.s2.Himlen", "s1.s3.Helvetet" );

		createParameter( dataModel, null, null, .3 );
		createParameter( dataModel, "s1.s2", null, .3 );

		createParameter( dataModel, "s1.s3", null, 1.4, nucs );
	}

	/**
	 * The classic flag of the shared DistributionParser is saved, switched on for the distribution
	 * strings below, and restored in finally, so callers keep their setting even when building
	 * throws.
	 */
	public static void createProbabilisticProject( EcolegoProject project ) {
		boolean wasClassic = DistributionParser.getInstance().isClassic();
		try {
			DistributionParser.getInstance().setClassic( true );
			DataModel dataModel = project.getDataModel();
		
			createDefaultNuclides( dataModel );
	
			EcolegoIndexList nucs = dataModel.getIndexListModel().getAllMaterialIndexList();
	
			EcolegoParameter scalar = createParameter( dataModel, null, "scalar", 0.3 );
			assignValue( scalar, .3, "exp(1,1e-100,40)" );
			
			EcolegoParameter vector = createParameter( dataModel, null, "vector", 1.4, nucs );
			assignValue( vector, 0.0, "logu(0.5,2)", "Cs-137" );
			assignValue( vector, 0.0, "logt(0.0000001,100,30)", "Sr-90" );
			
			ParameterCorrelationMatrix matrix = dataModel.getProbabilisticSettings().getCorrelationMatrix();
			// Adds a correlation of 0.3 between vector's entries at its second and its first
			// index.
			matrix.addCorrelation( .3, new InventoryReference( vector, new Object[] { nucs.get( 1 ) } ), new InventoryReference( vector, new Object[] { nucs.get( 0 ) } ) );
			
			SimulationSettings simSettings = dataModel.getSimulationSettings();
			simSettings.setSimulationType( SimulationSettings.SimulationType.PROBABILISTIC );
			// Output goes to the eleven fixed times from 0 to 100 in steps of 10.
			setOutputSpecifiedTimeSeriesOnly( simSettings );
			
			ProbabilisticSettings settings = dataModel.getProbabilisticSettings();
			settings.putSetting( "correlation-enabled", true );
			settings.setSelectedParameter( true, scalar );
			settings.setSelectedParameter( true, vector, nucs.get( 0 ) );
			settings.setSelectedParameter( true, vector, nucs.get( 1 ) );
			// Sets 50 runs with Latin Hypercube sampling and seed 23.
			settings.setNumberOfSimulations( 50 );
			settings.putSetting( "sampling", "Latin Hypercube" );
			settings.setSeed( 23 );
		} finally {
			DistributionParser.getInstance().setClassic( wasClassic );
		}
	}

	/**
	 * Casts the settings' parent to DataModel, so the settings must belong to a DataModel.
	 */
	public static void setOutputSpecifiedTimeSeriesOnly( SimulationSettings simSettings ) {
		setOutputTimes( (DataModel)simSettings.getParent(), 0.0, 10.0, 20.0, 30.0, 40.0, 50.0, 60.0, 70.0, 80.0, 90.0, 100.0 );
	}
	
	public static void setDecayUnit( DataModel dataModel, IUnit unit ) {
		dataModel.getMaterialModel().setDecayUnit( unit );
	}
	
	public static void setTimeUnit( DataModel dataModel, IUnit unit ) {
		dataModel.getSimulationSettings().setTimeUnit( unit );
	}
	
	/**
	 * Stores the value under the start-time setting key; getStartTime reads it back through
	 * SimulationUtil.
	 */
	public static void setStartTime(DataModel dataModel, double value) {
		dataModel.getSimulationSettings().putSetting( SimulationSettings.SETTING_START_TIME.getKey(), value );
	}
	
	/**
	 * Stores the value under the end-time setting key; getEndTime reads it back through
	 * SimulationUtil.
	 */
	public static void setEndTime(DataModel dataModel, double value) {
		dataModel.getSimulationSettings().putSetting( SimulationSettings.SETTING_END_TIME.getKey(), value );
	}
	
	/**
	 * Uses the SolverSettingInfo.STEP_SIZE constant directly as the setting key.
	 */
	public static void setStepSize(DataModel dataModel, double value) {
		dataModel.getSimulationSettings().putSetting( SolverSettingInfo.STEP_SIZE, value );
	}
	
	public static void setOutputOption(DataModel dataModel, String value) {
		dataModel.getSimulationSettings().putSetting( SimulationSettings.SETTING_OUTPUT_OPTIONS, value );
	}
	
	/**
	 * Selects the output option at index 2 of the allowed values, then stores the given points as
	 * one custom series under "output-times". The points are used in the order given; nothing here
	 * sorts them.
	 */
	public static void setOutputTimes( DataModel dataModel, Double ... timePoints ) {
		setOutputOption( dataModel, SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[ 2 ] );
		
		// output times
		dataModel.getSimulationSettings().putSetting( "output-times", new TimeSeriesList( new CustomTimeSeries( timePoints ) ) );
	}

	
	
	public static void setSolver(DataModel dataModel, EServerType type, SolverSettingPage value) {
		dataModel.getSimulationSettings().setSolver( type, value );
	}
	
	
	/**
	 * Any count above 1 makes the run probabilistic, while 1, 0 or a negative count makes it
	 * deterministic. The count is stored in the probabilistic settings in every case; for example,
	 * a count of 1 is stored while the type is deterministic.
	 */
	public static void setNumberOfSimulations( DataModel dataModel, int i ) {
		if ( i > 1 )
			dataModel.getSimulationSettings().setSimulationType( SimulationSettings.SimulationType.PROBABILISTIC );
		else 
			dataModel.getSimulationSettings().setSimulationType( SimulationSettings.SimulationType.DETERMINISTIC );
		dataModel.getProbabilisticSettings().setNumberOfSimulations( i );
	}
	
	/**
	 * Builds a small model whose expressions chain the parameters: eScalar uses pScalar and time,
	 * eVector uses eScalar and pVector, and eMatrix uses eVector and pMatrix. Two AFTER-mode
	 * functions read single entries of eVector. The run spans 0 to 4 with step size 2 on the
	 * internal server type with JAVA_ODE45, so the output times 0, 2 and 4 coincide with the
	 * steps.
	 */
	public static void createJavaModel( EcolegoProject project ) {
		DataModel dataModel = project.getDataModel();
		
		createDefaultNuclides( dataModel );
		
		EcolegoIndexList nucs = dataModel.getIndexListModel().getAllMaterialIndexList();
		EcolegoIndexList elements = dataModel.getIndexListModel().getAllElementsIndexList();
		// A custom list of three named indices, used as the first index list of pMatrix.
		EcolegoIndexList orgs = createIndexList( dataModel, "Orgs", "Cat", "Dog", "Cow" );
		
		EcolegoParameter scalarParameter = createScalarParameter( dataModel, null, "pScalar" );
		scalarParameter.put( new ParameterEntry( 1.0, new PDF( "normal( 1, 0.03, 0, Infinity )" ) ) );

		EcolegoParameter vectorParameter = createParameter( dataModel, null, "pVector", elements );
		vectorParameter.put( new ParameterEntry( 5.0, new PDF( "normal( 5, 0.03, 0, Infinity )" ) ) );
		vectorParameter.put( new ParameterEntry( 10.0, new PDF( "normal( 10, 0.03, 0, Infinity )" ) ), new Object[] { elements.get( 1 ) } );
		
		EcolegoParameter matrixParameter = createParameter( dataModel, null, "pMatrix", orgs, nucs );
		// Each call addresses one cell by index names in list order, organism first and then
		// nuclide, matching the order in which pMatrix's lists were given.
		assignValue( matrixParameter, 1.0, "normal(1,0.04,0,Infinity)", "Cat", "Cs-137" );
		assignValue( matrixParameter, 2.0, "normal(2,0.04,0,Infinity)", "Dog", "Cs-137" );
		assignValue( matrixParameter, 3.0, "normal(3,0.04,0,Infinity)", "Cow", "Cs-137" );
		
		assignValue( matrixParameter, 4.0, "normal(4,0.04,0,Infinity)", "Cat", "Sr-90" );
		assignValue( matrixParameter, 5.0, "normal(5,0.04,0,Infinity)", "Dog", "Sr-90" );
		assignValue( matrixParameter, 6.0, "normal(6,0.04,0,Infinity)", "Cow", "Sr-90" );
		
		Expression scalarExpression = createScalarExpression( dataModel, null, "eScalar" );
		scalarExpression.put( new ExpressionEntry( new Equation( "pScalar*time" ) ) );
		
		Expression vectorExpression = createExpression( dataModel, null, "eVector", elements );
		vectorExpression.put( new ExpressionEntry( new Equation( "eScalar*pVector" ) ) );
		
		Expression matrixExpression = createExpression( dataModel, null, "eMatrix", nucs, orgs );
		matrixExpression.put( new ExpressionEntry( new Equation( "eVector*pMatrix" ) ) );
		
		Expression scalarFunction = createExpression( dataModel, null, "fScalar", new EcolegoIndexList[ 0 ] );
		scalarFunction.setEvaluationMode( EEvaluationMode.AFTER );
		scalarFunction.put( new ExpressionEntry( new Equation( "time*eVector[Cs-137]" ) ) );
		
		Expression vectorFunction = createExpression( dataModel, null, "fVector", nucs );
		vectorFunction.setEvaluationMode( EEvaluationMode.AFTER );
		// The entry at nucs.get(0) reads eVector[Sr-90] and the entry at nucs.get(1) reads
		// eVector[Cs-137], each multiplied by pVector.
		vectorFunction.put( new ExpressionEntry( new Equation( "eVector[Sr-90]*pVector" ) ), new Object[] { nucs.get( 0 ) } );
		vectorFunction.put( new ExpressionEntry( new Equation( "eVector[Cs-137]*pVector" ) ), new Object[] { nucs.get( 1 ) } );
		
		

		ProbabilisticSettings probSettings = dataModel.getProbabilisticSettings();
		// pScalar and both pVector indices are selected for probabilistic sampling; pMatrix is not
		// selected.
		probSettings.setSelectedParameter( true, scalarParameter );
		probSettings.setSelectedParameter( true, vectorParameter, elements.get( 0 ) );		
		probSettings.setSelectedParameter( true, vectorParameter, elements.get( 1 ) );		
		

		setStartTime( dataModel, 0 );
		setEndTime( dataModel, 4 );
		setStepSize( dataModel, 2.0 );
		
		setSolver( dataModel, EServerType.INTERNAL, SolverSettingPage.JAVA_ODE45 );
		setOutputTimes( dataModel, 0.0, 2.0, 4.0 );
	}
	
	/**
	 * A null pdfString gives an entry with no distribution. DomainUtil.getIndicesByName turns the
	 * index names into index objects, and a new entry is put there on every call, unlike
	 * assignEquation, which edits an existing entry. Returns the entry it stored.
	 */
	public static ParameterEntry assignValue( EcolegoParameter p, double value, String pdfString, String ... indices ) {
		PDF pdf = null;
		if ( pdfString != null )
			pdf = new PDF( pdfString );
		ParameterEntry entry = new ParameterEntry( value, pdf );
		p.put( entry, DomainUtil.getIndicesByName( p, indices ) );
		return entry;
	}
	
	/**
	 * Reuses the entry already stored at those indices and changes only its equation, so its other
	 * fields are kept. When no entry exists there, a new one is put first and then given the
	 * equation.
	 */
	public static ExpressionEntry assignEquation( EntryDataObject< ExpressionEntry > e, String equation, String ... indices ) {
		Object[] i = DomainUtil.getIndicesByName( e, indices );
		ExpressionEntry entry = e.get( i );
		if ( entry == null ) {
			entry = new ExpressionEntry();
			e.put( entry, i );
		}
		entry.setEquation( new Equation( equation ) );
		return entry;
	}
	
	/**
	 * Donor multiplication defaults to false.
	 */
	public static TransferEntry assignEquation( Transfer e, String equation, String ... indices ) {
		return assignEquation( e, equation, false, indices );
	}

	/**
	 * Follows the same reuse rule as the expression variant. The multiply-with-donor flag is set
	 * on every call, so an existing true flag is cleared when multiply is false.
	 */
	public static TransferEntry assignEquation( Transfer e, String equation, boolean multiply, String ... indices ) {
		Object[] i = DomainUtil.getIndicesByName( e, indices );
		TransferEntry entry = e.get( i );
		if ( entry == null ) {
			entry = new TransferEntry();
			e.put( entry, i );
		}
		entry.setTransferEquation( new Equation( equation ) );
		entry.setMultiplyWithDonor( multiply );
		
		return entry;
	}
	
	/**
	 * Reuses or creates the entry at the named indices, then sets its time and value lists from
	 * the two arrays converted by CollectionUtil.asList.
	 */
	public static LookupTableEntry assignValue( LookupTable l, double[] time, double[] values, String ... indices ) {
		Object[] i = DomainUtil.getIndicesByName( l, indices );
		LookupTableEntry entry = l.get( i );
		if ( entry == null ) {
			entry = new LookupTableEntry();
			l.put( entry, i );
		}
		entry.setValues( CollectionUtil.asList( time ), CollectionUtil.asList( values ) );
		return entry;
	}

	/**
	 * Each string is resolved to an inventory reference and marked as selected in the
	 * probabilistic settings, in argument order.
	 */
	public static void selectPA( DataModel dataModel, String ... invRefs ) {
		for ( String invRef : invRefs ) {
			InventoryReference i = dataModel.getFinder().getInventoryReference( invRef );
			dataModel.getProbabilisticSettings().setSelectedParameter( true, i );
		}
	}
	
	
	/**
	 * Builds a model that mixes nuclides with the plain material Water. It adds custom index lists
	 * that map or subset the built-in material, compartment and transfer lists, random compartment
	 * and transfer entries, parameters over those lists, and a transport subsystem T that is fed
	 * from RootComp and drained into a sink.
	 */
	public static void createMultiDimTestModel ( EcolegoProject originalProject ) {
		DataModel model = originalProject.getDataModel();
		createNuclide( model, "Cs-133" );
		createNuclide( model, "Fe-59" );
		createMaterial( model, "Water" );
		createNuclide( model, "Fe-37" );
		createNuclide( model, "Cs-137" );

		createSubSystem( model, null, "WaterModel" );
		createSubSystem( model, null, "NuclideModel" );

		Compartment rootComp = createCompartment( model, null, "RootComp" );
		Compartment waterComp = createCompartment( model, "WaterModel", "WaterComp" );
		Compartment nuclideComp = createCompartment( model, "NuclideModel", "NuclideComp" );

		Transfer rootToWater = createTransfer( model, "RootToWater", "RootComp", "WaterModel.WaterComp" );
		Transfer rootToNuclide = createTransfer( model, "RootToNuclide", "RootComp", "NuclideModel.NuclideComp" );

		EcolegoIndexList organisms = createIndexList( model, "Organism", "hippo", "donkey", "monkey" );
		
		EcolegoIndexList allMaterial = model.getIndexListModel().getAllMaterialIndexList();
		EcolegoIndexList elements = createIndexList( model, "My_Elements", "Cs", "Fe", "Water" );
		// createMapping ties elements to the all-material list, and each putMapping then assigns
		// one material to an element group: Cs-133 and Cs-137 both map to Cs, and Fe-59 and Fe-37
		// both map to Fe.
		elements.createMapping( allMaterial );

		elements.putMapping( allMaterial.getByName( "Cs-133" ), elements.getByName( "Cs" ) );
		elements.putMapping( allMaterial.getByName( "Cs-137" ), elements.getByName( "Cs" ) );
		elements.putMapping( allMaterial.getByName( "Fe-59" ), elements.getByName( "Fe" ) );
		elements.putMapping( allMaterial.getByName( "Fe-37" ), elements.getByName( "Fe" ) );
		elements.putMapping( allMaterial.getByName( "Water" ), elements.getByName( "Water" ) );

		EcolegoIndexList allComps = model.getIndexListModel().getAllCompartmentsIndexList();
		EcolegoIndexList comps = createIndexList( model, "My_Compartments", "B", "C" );
		// Maps each of the two nested compartments to a custom index; RootComp gets no mapping
		// here.
		comps.createMapping( allComps );

		comps.putMapping( allComps.getByName( "WaterModel.WaterComp" ), comps.getByName( "B" ) );
		comps.putMapping( allComps.getByName( "NuclideModel.NuclideComp" ), comps.getByName( "C" ) );

		EcolegoIndexList water = createIndexList( model, "WaterIndices" );
		// Starts as a subset of the all-material list and removes the four nuclides, leaving only
		// Water. The nucs list below does the opposite and removes only Water.
		water.createSubSet( allMaterial );
		water.remove( water.getByName( "Cs-133" ) );
		water.remove( water.getByName( "Cs-137" ) );
		water.remove( water.getByName( "Fe-59" ) );
		water.remove( water.getByName( "Fe-37" ) );

		EcolegoIndexList nucs = createIndexList( model, "NuclideIndices" );
		nucs.createSubSet( allMaterial );
		nucs.remove( nucs.getByName( "Water" ) );

		// The custom lists become the two compartments' index lists, so the entries put below for
		// these compartments follow these lists.
		waterComp.setIndexLists( water );
		nuclideComp.setIndexLists( nucs );
		
		EcolegoIndexList allTrans = model.getIndexListModel().getAllTransfersIndexList();
		EcolegoIndexList someTrans = createIndexList( model, "SomeTransIndices" );
		// createSubSet is called with false, and then clones of the two named transfer indices are
		// added; vectorTrans is later indexed by these two names.
		someTrans.createSubSet( allTrans, false );
		someTrans.add( DataObjectFactory.clone( allTrans.getByName( "RootToWater" ) ) );
		someTrans.add( DataObjectFactory.clone( allTrans.getByName( "RootToNuclide" ) ) );

		// Each compartment gets one random entry per index of its first index list, so the values
		// change on every call.
		Compartment []compsArray = { rootComp, nuclideComp, waterComp };
		for ( Compartment c : compsArray ) {
			for ( IIndex m : c.getIndexList( 0 ) ) {
				c.put( new CompartmentEntry( new Equation( "" + Math.random() ) ), m );
			}
		}

		Transfer []transArray = { rootToNuclide, rootToWater };
		for ( Transfer t : transArray ) {
			for ( IIndex m : t.getIndexList( 0 ) ) {
				// Transfer values are random numbers below 0.1, built with the two-argument
				// TransferEntry constructor with true as the second argument.
				t.put( new TransferEntry( new Equation( "" + ( Math.random() * 0.1 ) ), true ), m );
			}
		}
		
		// Create parameter with two indexlists
		EcolegoParameter matrixP = createParameter( model, null, "matrixMatOrg", allMaterial, organisms );
		// Fills all 15 cells, five materials times three organisms. Each put passes the material
		// index first, in the same order as the parameter's index lists.
		matrixP.put( new ParameterEntry( 10.0 ), allMaterial.getByName( "Cs-133" ), organisms.getByName( "hippo" ) );
		matrixP.put( new ParameterEntry( 1240.0 ), allMaterial.getByName( "Fe-59" ), organisms.getByName( "hippo" ) );
		matrixP.put( new ParameterEntry( 120.0 ), allMaterial.getByName( "Water" ), organisms.getByName( "hippo" ) );
		matrixP.put( new ParameterEntry( 510.0 ), allMaterial.getByName( "Fe-37" ), organisms.getByName( "hippo" ) );
		matrixP.put( new ParameterEntry( 1760.0 ), allMaterial.getByName( "Cs-137" ), organisms.getByName( "hippo" ) );

		matrixP.put( new ParameterEntry( 104.0 ), allMaterial.getByName( "Cs-133" ), organisms.getByName( "donkey" ) );
		matrixP.put( new ParameterEntry( 103.0 ), allMaterial.getByName( "Fe-59" ), organisms.getByName( "donkey" ) );
		matrixP.put( new ParameterEntry( 101.0 ), allMaterial.getByName( "Water" ), organisms.getByName( "donkey" ) );
		matrixP.put( new ParameterEntry( 130.0 ), allMaterial.getByName( "Fe-37" ), organisms.getByName( "donkey" ) );
		matrixP.put( new ParameterEntry( 140.0 ), allMaterial.getByName( "Cs-137" ), organisms.getByName( "donkey" ) );

		matrixP.put( new ParameterEntry( 160.0 ), allMaterial.getByName( "Cs-133" ), organisms.getByName( "monkey" ) );
		matrixP.put( new ParameterEntry( 106.0 ), allMaterial.getByName( "Fe-59" ), organisms.getByName( "monkey" ) );
		matrixP.put( new ParameterEntry( 108.0 ), allMaterial.getByName( "Water" ), organisms.getByName( "monkey" ) );
		matrixP.put( new ParameterEntry( 109.0 ), allMaterial.getByName( "Fe-37" ), organisms.getByName( "monkey" ) );
		matrixP.put( new ParameterEntry( 104.0 ), allMaterial.getByName( "Cs-137" ), organisms.getByName( "monkey" ) );

		// Create vector parameter
		EcolegoParameter vectorP = createParameter( model, null, "vectorTrans", someTrans);
		vectorP.put( new ParameterEntry( 109.0 ), someTrans.getByName( "RootToWater" ) );
		vectorP.put( new ParameterEntry( 104.0 ), someTrans.getByName( "RootToNuclide" ) );
		
		// Create vector parameter
		EcolegoParameter vectorElementP = createParameter( model, null, "vectorElement", elements);
		vectorElementP.put( new ParameterEntry( 0.34 ), elements.getByName( "Cs" ) );
		vectorElementP.put( new ParameterEntry( 0.14 ), elements.getByName( "Water" ) );
		vectorElementP.put( new ParameterEntry( 0.04 ), elements.getByName( "Fe" ) );

		
		// Create scalar parameter
		EcolegoParameter scalarP = createParameter( model, null, "scalar" );
		// No index lists were passed, so the parameter uses findSuitableIndexLists; the entry put
		// here without indices holds 34.0.
		scalarP.put( new ParameterEntry( 34.0 ) );
		
		// Transport model
		createSink( model, null, "Sink" );
		// createTransportSubSystem also creates the Begin, End and N blocks and the element
		// counter. The transfers and the "T.N" lookup below address these blocks by their dotted
		// ids.
		createTransportSubSystem( model, "T" );
		
		
		Transfer input2 = createTransfer( model, "Input2", "RootComp", "T.Begin" );
		input2.put( new TransferEntry( new Equation( "matrixMatOrg[donkey]" ) ) );

		// TC12 and TC21 form a loop between T.Begin and T.End, while TC3sink leads from End to the
		// sink.
		Transfer ttc12 = createTransfer( model, "TC12", "T.Begin", "T.End" );
		ttc12.put( new TransferEntry( new Equation( "scalar" ), true ) );

		Transfer ttc3sink = createTransfer( model, "TC3sink", "T.End", "Sink" );
		ttc3sink.put( new TransferEntry( new Equation( "vectorElement" ), true ) );

		Transfer ttc21 = createTransfer( model, "TC21", "T.End", "T.Begin" );
		ttc21.put( new TransferEntry( new Equation( "0.05" ), true ) );
		
		// Cast to TransportNumber because the finder returns a general data object.
		TransportNumber n = (TransportNumber) model.getFinder().getById( "T.N" );
		n.put( new ExpressionEntry( new Equation( "10" ) ) );
		
		// Selects output option index 2 and stores a linear series whose start and end are D_AUTO,
		// with 13 as its third argument.
		setOutputOption( model, SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[ 2 ] );

		TimeSeriesList list = new TimeSeriesList();
		list.add( new LinearTimeSeries( IMetadataConstants.D_AUTO.doubleValue(), IMetadataConstants.D_AUTO.doubleValue(), 13 ) );
		
		model.getSimulationSettings().putSetting( "output-times", list );
	}

	/**
	 * Takes the settings through SimulationUtil from the data model's parent rather than from
	 * dataModel.getSimulationSettings. The existing selection is cleared and replaced by every
	 * entry data object the finder knows, in the iteration order of its map values.
	 */
	public static void addAllToSimulationOutputs( DataModel dataModel ) {
		DataObjectFinder finder = dataModel.getFinder();
		SimulationSettings settings = SimulationUtil.getSimulationSettings( dataModel.getParent() );
		List< EntryDataObject< ? > > outputs = settings.getOutputs();
		outputs.clear();
		outputs.addAll( finder.getEntryDataObjects().values() );
	}
	
	/**
	 * Replaces the output selection with exactly the given objects, in argument order; calling it
	 * with no arguments clears the selection.
	 */
	public static void setOutputs( DataModel dataModel, EntryDataObject< ? > ... edos ) {
		SimulationSettings settings = SimulationUtil.getSimulationSettings( dataModel.getParent() );
		List< EntryDataObject< ? > > outputs = settings.getOutputs();
		outputs.clear();
		outputs.addAll( Arrays.asList( edos ) );
	}
	
	public static TransportSubSystem createTransportSubSystem( DataModel dataModel, String name ) {
		return createTransportSubSystem( dataModel, name, dataModel.getRootSubSystem() );
	}

	/**
	 * The transport subsystem is registered first. Its Begin, End, number and element-counter
	 * blocks are then created for it and added in that order.
	 */
	public static TransportSubSystem createTransportSubSystem( DataModel dataModel, String name, ISubSystem subSystem ) {
		TransportSubSystem transport = dataModel.getFactory().createTransportSubSystem( name, subSystem );
		dataModel.getBlockModel().add( transport );
		
		TransportBegin begin = dataModel.getFactory().createTransportBegin( transport );
		TransportEnd end = dataModel.getFactory().createTransportEnd( transport );
		TransportNumber number = dataModel.getFactory().createTransportNumber( transport );
		TransportElementCounter counter = dataModel.getFactory().createTransportElementCounter( transport );
		
		dataModel.getBlockModel().add( begin );
		dataModel.getBlockModel().add( end );
		dataModel.getBlockModel().add( number );
		dataModel.getBlockModel().add( counter );
		
		return transport;
	}

	/**
	 * The path must resolve to a TransportSubSystem; otherwise the cast fails.
	 */
	public static TransportOperation createTransportOperation( DataModel model, String path, String name ) {
		TransportSubSystem subSystem = (TransportSubSystem) model.getFinder().getById( path );
		DataObjectFactory factory = model.getFactory();
		
		TransportOperation operation = factory.createTransportOperation( name, subSystem);
		model.getBlockModel().add( operation );
		return operation;
	}

	/**
	 * Adds the new scenario to the scenario model and returns it.
	 */
	public static Scenario createScenario( DataModel dataModel, String name ) {
		Scenario scenario = dataModel.getFactory().createScenario( name );
		dataModel.getScenarioModel().add( scenario );
		return scenario;
	}

	/**
	 * Builds a reference to id that is bound to the named context, then asks the result model
	 * whether it is time dependent. If it is, data for all time points is returned; otherwise a
	 * single value is returned, with 0 passed for the remaining index arguments. The type of the
	 * returned object therefore depends on the output.
	 */
	public static Object getResult( EcolegoProject project, String contextName, String id ) throws RepositoryException {
		SimulationModel model = project.getSimulationModel();
		SimulationContext context = model.getContextByName( contextName );
		OutputReference ref = OutputReference.create( new ContextReference( contextName, null ), id );
		if ( project.getSimulationModel().getResultModel().isTimeDependent( ref ) )
			return context.getDataForAllTimePoints( ref, 0 );
		else 
			return context.getData( ref, 0, 0 );
	}
	
	public static void setProbabilistic( DataModel model ) {
		model.getSimulationSettings().setProbabilistic();
	}

	public static void setSensitivity( DataModel model ) {
		model.getSimulationSettings().setSensitivityAnalysis();
	}

	/**
	 * Searches the model's index lists in order and returns the first index with that name, so a
	 * name present in several lists resolves from the earliest list. No match throws
	 * IllegalArgumentException without a message.
	 */
	public static Object getIndex( DataModel model, String string ) {
		for ( EcolegoIndexList list : model.getIndexListModel() ) {
			IIndex index = list.getByName( string );
			if ( index != null )
				return index;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Marks one resolved reference for probabilistic sampling, like a single iteration of
	 * selectPA.
	 */
	public static void setProbabilistic( DataModel model, String refText ) {
		InventoryReference ref = model.getFinder().getInventoryReference( refText );
		model.getProbabilisticSettings().setSelectedParameter( true, ref ); 
	}
	
	/**
	 * Same as the probabilistic variant, but the reference is selected in the sensitivity-analysis
	 * settings.
	 */
	public static void setSensitivity( DataModel model, String refText ) {
		InventoryReference ref = model.getFinder().getInventoryReference( refText );
		model.getSensitivityAnalysisSettings().setSelectedParameter( true, ref ); 
	}

	/**
	 * Reuses the entry at the named indices, or puts the container's default entry there first.
	 * The entry then gets a ResultLink to ref and its linked flag set.
	 */
	public static < T extends ValueContainerEntry > T assignLink( EntryDataObject< T > e, OutputReference ref, String ... indices ) {
		Object[] i = DomainUtil.getIndicesByName( e, indices );
		T entry = e.get( i );
		if ( entry == null ) {
			entry = e.createDefaultEntry();
			e.put( entry, i );
		}
		entry.setLink( new ResultLink( ref ) );
		entry.setLinked( true );
		return entry;
	}

	public static EcolegoIndexList allMaterial( DataModel dataModel ) {
		return dataModel.getIndexListModel().getAllMaterialIndexList();
	}
	
	/**
	 * Every combination the iterator yields gets a new entry with a value in [0, 1). The three
	 * boolean arguments to DomainUtil.iterateIndices decide which combinations are visited.
	 */
	public static void randomize( EcolegoParameter p1 ) {
		Iterator< Object[] > i = DomainUtil.iterateIndices( p1, true, false, true );
		while ( i.hasNext() ) {
			Object[] indices = i.next();
			p1.put( new ParameterEntry( Math.random() ), indices );
		}
	}
}

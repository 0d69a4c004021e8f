/*
 * Rebuilds presentation tables from SAX events and adds them to the tables model of a presentation
 * model. A "table" start element creates the table object chosen by its type attribute. Later
 * elements fill a row info, column info, time series, time series list or output reference held in
 * fields. Their end elements copy the element text or the held value into the current row or
 * column, which is attached to the table when the row or column ends. A finished table either
 * replaces the first entry of the tables model, when it has the quick-view name, or is appended.
 * init must run before parsing.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.presentation.AbstractColumnInfo;
import se.belbezo.ecolego.presentation.CompareColumnInfo;
import se.belbezo.ecolego.presentation.CompareRowInfo;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.CorrelationOverviewColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewRowInfo;
import se.belbezo.ecolego.presentation.CorrelationRowInfo;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.ETimeType;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.IndexColumnInfo;
import se.belbezo.ecolego.presentation.IndexRowInfo;
import se.belbezo.ecolego.presentation.MatrixRowInfo;
import se.belbezo.ecolego.presentation.StatisticsRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeRowInfo;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.presentation.model.TablesModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class TableXMLHandler extends DataObjectXMLHandler<PresentationModel> {

	/**
	 * Destination for finished tables; it is set to null when a tables-model element ends while no
	 * table is open.
	 */
	private TablesModel tableModel;

	private PresentationObjectFactory factory;
	/**
	 * Row being built between a row start and end; most end branches cast it to the class they
	 * expect.
	 */
	private IRowInfo rowInfo;
	private IColumnInfo columnInfo;
	/**
	 * Series being built between time-series start and end; an unrecognised type attribute creates
	 * no series and leaves this field as it was.
	 */
	private ITimeSeriesGenerator timeSeries;
	private TimeSeriesList timeSeriesList;

	/**
	 * Holds the reference read from the attributes of one of the reference elements until the
	 * matching end element hands it to a row or column.
	 */
	private OutputReference reference; // Also used as help variable
	/**
	 * Reset only when a table starts, so once any column in the table has had a time-type element,
	 * later time-point elements in that table set only the point.
	 */
	private boolean timeTypeSet;

	@Override
	public void init(PresentationModel presentationModel) {
		// Takes the tables model and factory from the presentation model and drops any half-built
		// row or column before the superclass initialises.
		this.tableModel = presentationModel.getTablesModel();
		this.factory = presentationModel.getFactory();
		rowInfo = null;
		columnInfo = null;
		super.init(presentationModel);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName,
			Attributes attrs) throws SAXException {
		if (qName.equals("table")) {
			String name = attrs.getValue("name");
			String type = attrs.getValue("type");
			timeTypeSet = false;
			// A missing type leaves no current object, so every element inside this table is
			// skipped until the next table starts. An unrecognised type calls no setter and leaves
			// the current object unchanged.
			if (type == null) {
				setObject(null);
			} else if (type.equals("time")) {
				setObject(factory.createTimeTable(name, null));
			} else if (type.equals("statistics")) {
				setObject(factory.createStatisticsTable(name));
			} else if (type.equals("material")) {
				// Material and matrix tables both become index tables, through different factory
				// overloads.
				setObject(factory.createIndexTable(name, 0, (String[]) null));
			} else if (type.equals("correlation")) {
				setObject(factory.createCorrelationTable(name));
			} else if (type.equals("correlation-overview")) {
				setObject(factory.createCorrelationOverviewTable(name));
			} else if (type.equals("matrix")) {
				setObject(factory.createIndexTable(name));
			} else if (type.equals("raw-data")) {
				setObject(factory.createRawDataTable(name, new OutputReference[0]));
			} else if (type.equals("compare")) {
				setObject(factory.createCompareTable(name, null, null));
			}
		} else if (getObject() == null) {
			// Do nothing...
		} else if (qName.equals("correlation-output-reference") 
				|| qName.equals("result-reference") 
				|| qName.equals("compare-reference")
				|| qName.equals("row-compare-reference")
				|| qName.equals("row-output-reference")) {
			// The five reference elements only store the reference here; the end branch for the
			// same name decides where it goes.
			reference = PersistenceUtil.readOutputReference(attrs);
		} else if (qName.equals("format")) {
			String pattern = attrs.getValue("pattern");
			// Integer.parseInt throws NumberFormatException when the digits attribute is missing
			// or not a whole number.
			int digits = Integer.parseInt(attrs.getValue("digits"));
			getObject().setFormat(pattern, digits);
		} else if (qName.equals("row")) {
			// The table's column factory creates the row info; the end branches below choose their
			// action by its runtime class.
			this.rowInfo = getObject().getColumnFactory()
										.createRowInfo(attrs.getValue("name"));
		} else if (qName.equals("column")) {
			this.columnInfo = getObject().getColumnFactory()
					.createColumnInfo(attrs.getValue("name"));
		} else if (qName.equals("time-series-list")) {
			this.timeSeriesList = new TimeSeriesList();
		}else if (qName.equals("row-result-index")) {
			// Unlike row-index, the index is added at once from the attributes, so a row element
			// must already be open.
			rowInfo.addIndex(PersistenceUtil.readOutputReference(attrs));
		} else if (qName.equals("time-series")) {
			String type = attrs.getValue("type");
			if ("linear".equals(type)) {
				this.timeSeries = new LinearTimeSeries();
			} else if ("geometric".equals(type)) {
				this.timeSeries = new GeometricTimeSeries();
			} else if ("custom".equals(type)) {
				this.timeSeries = new CustomTimeSeries();
			}
		} else {
			// Any other element is left to the superclass.
			super.startElement(namespaceURI, lName, qName, attrs);
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName)
			throws SAXException {
		try {
			// While no table is open, the only element acted on is the end of tables-model.
			if (getObject() == null) {
				if (qName.equals("tables-model")) {
					this.tableModel = null;
				}
			} else {
				// Superclass handling runs first; the branches below then read the element text
				// through getLastChars, getLastBoolean or getLastDouble.
				super.endElement(namespaceURI, sName, qName);
				if (qName.equals("include-solver-time-points")) {
					((TimeRowInfo) rowInfo).setIncludeSolverTimePoints(
													getLastBoolean());
				} else if (qName.equals("correlation-type")) {
					// The coefficient type goes to a correlation row; otherwise it goes to the
					// current column, which must then be a correlation-overview column.
					if (rowInfo instanceof CorrelationRowInfo) {
						((CorrelationRowInfo) rowInfo).setCorrelationType(ECorrelationCoefficientType.valueOf(getLastChars()));
					} else {
						((CorrelationOverviewColumnInfo) columnInfo).setCoefficientType(ECorrelationCoefficientType.valueOf(getLastChars()));
					}
				} else if (qName.equals("correlation-time-point")) {
					if (rowInfo instanceof CorrelationRowInfo) {
						((CorrelationRowInfo) rowInfo).setTimePoint(Double
								.parseDouble(getLastChars()));
					} else {
						((CorrelationOverviewRowInfo) rowInfo).setTimePoint(Double
								.parseDouble(getLastChars()));
					}
				} else if (qName.equals("correlation-process")) {
					if (rowInfo instanceof CorrelationRowInfo) {
						((CorrelationRowInfo) rowInfo).setProcess(ECorrelationDataProcess.valueOf(getLastChars()));
					} else {
						((CorrelationOverviewRowInfo) rowInfo).setProcess(ECorrelationDataProcess.valueOf(getLastChars()));
					}
				} else if(qName.equals("correlation-outputid")) {
					// The output id is given as text here, built with an empty context reference;
					// correlation-output-reference instead supplies a full reference.
					if(rowInfo instanceof CorrelationOverviewRowInfo) {
						((CorrelationOverviewRowInfo) rowInfo).setOutputId(OutputReference.create(new ContextReference(null, null), getLastChars()));
					}
				} else if(qName.equals("correlation-output-reference")) {
					if(rowInfo instanceof CorrelationOverviewRowInfo) {
						((CorrelationOverviewRowInfo) rowInfo).setOutputId(reference);
						reference = null;
					}
				} else if(qName.equals("row-output-reference")) {
					if(rowInfo instanceof CompareRowInfo) {
						((CompareRowInfo) rowInfo).setOutputReference(reference);
					}
					// The reference is cleared even when the row is not a compare row, so it
					// cannot carry over to a later element.
					reference = null;
				} else if(qName.equals("row-compare-reference")) {
					((CompareRowInfo) rowInfo).setCompareReference(reference);
					reference = null;
				} else if(qName.equals("row-time-point")) {
					if(rowInfo instanceof MatrixRowInfo) {
						((MatrixRowInfo) rowInfo).setTimePoint(Double.parseDouble(getLastChars()));
					}
				} else if(qName.equals("row-statistics")) {
					if(rowInfo instanceof MatrixRowInfo) {
						((MatrixRowInfo) rowInfo).setStatistics(Double.parseDouble(getLastChars()));
					} else if (rowInfo instanceof CompareRowInfo) {
						((CompareRowInfo) rowInfo).setStatistics(Double.parseDouble(getLastChars()));
					}
				} else if(qName.equals("compare-option")) {
					// Enum valueOf throws IllegalArgumentException for text that names no option.
					CompareTable.Option option = CompareTable.Option.valueOf(getLastChars()) ;
					((CompareRowInfo) rowInfo).setOption(option);
				} else if(qName.equals("all-indices")) {
					((IndexRowInfo) rowInfo).setAllIndices(getLastBoolean());
				} else if(qName.equals("correlation-only-required-correlations")) {
					if(rowInfo instanceof CorrelationRowInfo) {
						((CorrelationRowInfo) rowInfo).setOnlyRequiredCorrelations(getLastBoolean());
					}
				} else if (qName.equals("values")) {
					((CustomTimeSeries) timeSeries).setSeries(StringUtil
							.parseDoubleList(getLastChars()));
				} else if (qName.equals("time-series-start-time")) {
					// Any series that is not linear is treated as geometric here and in the
					// end-time and n branches.
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries)
								.setStart(Double.parseDouble(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries)
								.setStart(Double.parseDouble(getLastChars()));
					}
				} else if (qName.equals("time-series-end-time")) {
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries).setEnd(Double
								.parseDouble(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries).setEnd(Double
								.parseDouble(getLastChars()));
					}
				} else if (qName.equals("n")) {
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries).setN(Integer
								.parseInt(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries).setN(Integer
								.parseInt(getLastChars()));
					}
				} else if (qName.equals("time-series")) {
					// A finished series goes into the open list and the field is cleared for the
					// next one.
					timeSeriesList.add(timeSeries);
					this.timeSeries = null;
				} else if (qName.equals("time-series-list")) {
					((TimeRowInfo) rowInfo).setTimeSeriesList(timeSeriesList);
					this.timeSeriesList = null;
				} else if (qName.equals("row-index")) {
					// The row's class decides how the text is read. A statistics row parses it
					// into a StatisticsInfo, an index or matrix row keeps the raw string, and both
					// correlation row kinds wrap it in an output reference with an empty context.
					String index=getLastChars();
					if (rowInfo instanceof StatisticsRowInfo) {
						rowInfo.addIndex(parseStatistics(index));
					}else
					if (rowInfo instanceof IndexRowInfo ||
							rowInfo instanceof MatrixRowInfo) {
						rowInfo.addIndex(getLastChars());
					} else if (rowInfo instanceof CorrelationRowInfo) {
						rowInfo.addIndex(OutputReference.create(new ContextReference(null, null),index));
					}else if(rowInfo instanceof CorrelationOverviewRowInfo) {
						rowInfo.addIndex(OutputReference.create(new ContextReference(null, null),index));
					}
				} else if (qName.equals("row")) {
					// The row reaches the table only here, after all its child elements have been
					// applied.
					getObject().setRowInfo(rowInfo);
					this.rowInfo = null;
				} else if (qName.equals("result-id")) {
					((AbstractColumnInfo) columnInfo).setOutputReference(
							OutputReference.create(new ContextReference(null, null), getLastChars()));
				} else if (qName.equals("result-reference")) {
					((AbstractColumnInfo) columnInfo).setOutputReference(reference);
					reference = null;
				} else if (qName.equals("compare-reference")) {
					((CompareColumnInfo) columnInfo).setCompareReference(reference);
					reference = null;
				} else if (qName.equals("time-type")) {
					((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.valueOf(getLastChars()));
					timeTypeSet = true;
				} else if (qName.equals("time-point")) {
					// Without an explicit time type, the type is inferred from the DataConstants
					// sentinel values. A value equal to DataConstants.TIME_MAX becomes
					// ETimeType.MAX and no point is stored. Any other value, such as 10.0, becomes
					// TIME_POINT with point 10.0.
					Double timePoint = getLastDouble();
					if (!timeTypeSet) {
						if (DataConstants.TIME_FOR_MAX.equals(timePoint)) {
							((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.TIME_FOR_MAX);
						} else if (DataConstants.TIME_FOR_MIN.equals(timePoint)) {
							((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.TIME_FOR_MIN);
						} else if (DataConstants.TIME_MAX.equals(timePoint)) {
							((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.MAX);
						} else if (DataConstants.TIME_MIN.equals(timePoint)) {
							((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.MIN);
						} else {
							((AbstractColumnInfo) columnInfo).setTimeType(ETimeType.TIME_POINT);
							((AbstractColumnInfo) columnInfo).setTimePoint(timePoint);
						}
					} else {
						((AbstractColumnInfo) columnInfo).setTimePoint(timePoint);
					}
				} else if (qName.equals("secondary-index")) {
					//modify the already existing outputreference resulting in storing 
					//a new value in the IColumnInfo
					OutputReference ref = columnInfo.getOutputReference();
					// The column's reference name gains a wildcard first index and the given
					// second index, so name "X" with text "2" becomes "X[*][2]". Nothing happens
					// if no result-id or result-reference came before it.
					if (ref != null) {
						String secondIndex = getLastChars();
						ref = OutputReference.create(ref.getContextId(), ref.getName() + "[*][" + secondIndex + "]");
						((IndexColumnInfo) columnInfo).setOutputReference(ref);
					}
				} else if (qName.equals("statistics")) {
					((AbstractColumnInfo) columnInfo).setStatistics(getLastDouble());
				} else if (qName.equals("column")) {
					// Adds the finished column to the table and clears the field for the next
					// column.
					getObject().addColumnInfo(columnInfo);
					this.columnInfo = null;
				} else if (qName.equals("table")) {
					// A table with the quick-view name replaces whatever sits at index 0 instead
					// of being appended.
					if (PresentationObjectFactory.QUICK_VIEW.equals(getObject()
							.getName())) {
						tableModel.set(0, getObject());
					} else {
						tableModel.add(getObject());
					}
					// Clearing the current object makes elements between tables go unhandled until
					// the next table start.
					setObject(null);
				}
			}
		} catch (AlreadyExistsException sme) {
			// A duplicate from addColumnInfo, setRowInfo or the tables model is logged and parsing
			// continues with the next element.
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		// Runs on every end element, including after an exception, so text from one element never
		// reaches the next.
		clearLastChars();
	}
	
	/**
	 * Parsing logic to create a StatisticsInfo with a double inside.
	 * @param text
	 * 		result from getLastChars
	 * @return the parsed StatisticsInfo or null if it could not be done
	 */
	public StatisticsInfo<?> parseStatistics(String text) {
		// Text matching the key of one of the five predefined statistics returns that shared
		// instance.
		if (StatisticsInfo.MEAN.getKey().equals(text)) {
			return StatisticsInfo.MEAN;
		} else if (StatisticsInfo.STD_DEV.getKey().equals(text)) {
			return StatisticsInfo.STD_DEV;
		} else if(StatisticsInfo.STD_ERR.getKey().equals(text)) {
			return StatisticsInfo.STD_ERR;
		} else if (StatisticsInfo.NO_ITERATIONS.getKey().equals(text)) {
			return StatisticsInfo.NO_ITERATIONS;
		} else if (StatisticsInfo.MEDIAN.getKey().equals(text)) {
			return StatisticsInfo.MEDIAN;
		} else if (text != null && text.length() > 1) {
			try {
				String value = text.substring(0, text.length() - 1);
				return new StatisticsInfo<Double>(Double.parseDouble(value));
			} catch (NumberFormatException nfe) {
				return null;				
			}
		}
		return null;
	}
	
	@Override
	public Table getObject() {
		// Narrows the stored object to Table so the handlers can call table methods without casts.
		return (Table) super.getObject();
	}

}

/*
 * Reads and writes a database model as an Apache POI workbook. Each sheet holds a definitions
 * block: a "Definitions" title row, a property header row, then one row per definition. A values
 * block follows, with three header rows: a title, group names such as Dependencies, Data,
 * Distribution, References and Export info, and property names. Reading hands workbooks recognized
 * by the legacy reader to that reader; otherwise it parses each sheet's definitions and then its
 * values, using get-or-create helpers on the model and logging bad rows instead of stopping.
 * Writing builds a new workbook, asks SheetStatistics per sheet which definitions, entries and
 * columns to emit, optionally packs column widths and stores the file. The public read and write
 * calls keep the file, model and progress sink in shared fields and reset them in finally blocks,
 * so an instance handles one call at a time.
 */
package se.belbezo.newdb.domain.excel;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.RegionUtil;

import se.belbezo.facilialib.db.ColumnMapper;
import se.belbezo.facilialib.db.ExcelUtil;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseDistributionArgument;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseInterpolationType;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;
import se.belbezo.newdb.util.IPropertyFilter;

public class ExcelDatabaseIO implements IExcelDatabaseConstants
{
	/**
	 * Keys under which created cell styles are stored in exportInfo, next to the caller's export
	 * options, so one style object per kind is reused for many cells of a workbook instead of
	 * adding a new style per cell.
	 */
	private final String SUB_HEADER_STYLE = "sub-header-style";

	private final String SUB_SUB_HEADER_STYLE = "sub-sub-header-style";

	private final String SHADED_STYLE = "alternate-shaded-style";

	private final String STYLE_WRAP_TEXT = "wrap-text-style";

	/**
	 * Column 0 text that marks the definitions block when reading, the title written above
	 * definitions, and the name of the combined sheet written when definitions go on the first
	 * page.
	 */
	public static final String HEADER_DEFINITIONS = "Definitions";

	/**
	 * Group names expected in the second header row of the values block; readValues finds groups
	 * by these exact strings, and a group that is missing from a sheet leaves its columns at -1 so
	 * they are skipped.
	 */
	public static final String VALUE_HEADER_EXPORT_INFO = "Export info";

	public static final String VALUE_HEADER_REFERENCES = "References";

	public static final String VALUE_HEADER_STATISTICS = "Statistics";

	public static final String VALUE_HEADER_DISTRIBUTION = "Distribution";

	public static final String VALUE_HEADER_DATA = "Data";

	public static final String VALUE_HEADER_DEPENDENCIES = "Dependencies";

	/**
	 * Column 0 text of the values block's group row; getValuesRow searches for it and readValues
	 * treats the row below it as the property header row.
	 */
	public static final String VALUE_HEADER_PARAMETER = "Parameter";

	/**
	 * In column 0 this ends the definition rows; it is also the name given to the root of the
	 * header tree built on read.
	 */
	public static final String VALUE_HEADER_VALUES = "Values";

	/**
	 * Used as a StringTokenizer delimiter set, so '|', '\r' and '\n' each split on their own and
	 * empty tokens are dropped; for example "A|\r\nB" yields the two tokens "A" and "B".
	 */
	public static final String REFERENCE_SEPARATOR = "|\r\n";

	/**
	 * Splits a reference token at its first '#': "Doc1#Section 2" gives name "Doc1" and
	 * description "Section 2", while a token without '#' becomes a name with a null description.
	 */
	public static final String NAME_REFERENCE_SEPARATOR = "#";

	/**
	 * Target file of the current read or write, and also the file recorded in each log entry; it
	 * is null between calls.
	 */
	private File file;

	private Workbook workbook;

	private ExcelDatabaseModel database;

	/**
	 * Holds the caller's export options, copied in by write, plus the cached CellStyles; the
	 * filter and the write helpers read option keys such as "include" or "pack-columns" from it.
	 */
	private final Map<Object, Object> exportInfo;

	/**
	 * Maps header text to property metadata; on read, a column whose header is found here gets
	 * typed parsing, and other columns are treated generically or ignored.
	 */
	private final Map<String, PropertyInfo<?>> propertyInfo;

	private IProgressSupport support;

	/**
	 * Layout for the sheet currently being written, set by writeSheet; writeDefinitionHeader,
	 * writeEntry and the value writers take every column index from it, so they are only valid
	 * after writeSheet has assigned it.
	 */
	private SheetStatistics statistics;

	/**
	 * Decides which properties are written: a property passes only when exportInfo maps its name
	 * to Boolean true, so a property absent from the export options is left out of the workbook.
	 */
	private final IPropertyFilter filter = new IPropertyFilter()
	{
		@Override
		public boolean acceptProperty(String property)
		{
			if (exportInfo == null)
				return true;

			if (exportInfo.containsKey(property))
			{
				return (Boolean) exportInfo.get(property);
			}
			else
				return false;
		}

	};

	/**
	 * Built from the workbook in readWorkbook and passed to ExcelUtil getters so formula cells are
	 * read as their evaluated results.
	 */
	private FormulaEvaluator evaluator;

	private boolean mergeHeaders;

	/**
	 * Problems found while reading, each with sheet, 1-based row and column letter; read replaces
	 * the list at its start.
	 */
	private ArrayList<ExcelDatabaseLogEntry> log;

	/**
	 * Shading state shared across writeEntry calls and sheets: previousInstance detects instance
	 * changes, and alternate is kept at 0 or 1, where 1 shades the row.
	 */
	DatabaseInstance previousInstance;

	int alternate;

	/**
	 * When true, reading adds an empty instance for each definition that received no values; when
	 * false, such definitions are only logged.
	 */
	private boolean createInstancesForAllDefinitions;

	/**
	 * Registers the columns that get typed handling; each PropertyInfo's name is the exact header
	 * text matched on read.
	 */
	public ExcelDatabaseIO()
	{
		exportInfo = new HashMap<Object, Object>();
		propertyInfo = new HashMap<String, PropertyInfo<?>>();
		addPropertyInfo(DatabaseDefinition.NAME);
		addPropertyInfo(DatabaseDefinition.DEPENDENCIES);
		addPropertyInfo(DatabaseDefinition.UNIT);
		addPropertyInfo(DatabaseDefinition.DESCRIPTION);
		addPropertyInfo(DatabaseDefinition.SYMBOL);
		addPropertyInfo(DatabaseDefinition.FULL_NAME);
		addPropertyInfo(DatabaseDefinition.CATEGORY);
		addPropertyInfo(DatabaseDefinition.AUTHOR);
		addPropertyInfo(DatabaseDefinition.URL);

		addPropertyInfo(DatabaseValueType.TYPE_VALUE.getMetadata());
		
		addPropertyInfo(DatabaseInstance.TAGS);
		addPropertyInfo(DatabaseInstance.DBGUID);
		addPropertyInfo(DatabaseEntry.PDF);
	}

	/**
	 * A later registration under the same name replaces the earlier one; registering before read
	 * gives typed parsing to an extra column instead of the generic handling.
	 */
	public void addPropertyInfo(PropertyInfo<?> info)
	{
		propertyInfo.put(info.getName(), info);
	}

	/**
	 * Fills a fresh ExcelDatabaseModel; see the overload for the per-call state.
	 */
	public ExcelDatabaseModel read(File file, final IProgressSupport support) throws ExcelException
	{
		final ExcelDatabaseModel database = new ExcelDatabaseModel();
		read(database, file, support);
		return database;
	}

	/**
	 * Binds the file, model and progress sink to the instance for one read and starts a new log,
	 * sized for 100 entries, so getLog afterwards reflects only this read. The finally block
	 * resets these fields even when ExcelException escapes, but keeps the log.
	 */
	public ExcelDatabaseModel read(final ExcelDatabaseModel database, File file, final IProgressSupport support) throws ExcelException
	{
		try
		{
			log = new ArrayList<ExcelDatabaseLogEntry>(100);
			setFile(file);
			setProgressSupport(support);
			this.database = database;
			readWorkbook();
			return database;
		}
		finally
		{
			setProgressSupport(null);
			setFile(null);
			this.database = null;
		}
	}

	/**
	 * Returns the live list, not a copy; it is null until a read or a logged message creates it.
	 */
	public ArrayList<ExcelDatabaseLogEntry> getLog()
	{
		return log;
	}

	/**
	 * Clearing exportInfo before copying the options also drops styles cached by an earlier write,
	 * which belonged to a different workbook; a null options map leaves exportInfo empty, so the
	 * filter then rejects every property.
	 */
	public void write(final ExcelDatabaseModel db, File file, final Map<Object, Object> exportOptions, final IProgressSupport support) throws ExcelException
	{
		try
		{
			database = db;
			exportInfo.clear();

			if (exportOptions != null)
				exportInfo.putAll(exportOptions);

			setFile(file);
			setProgressSupport(support);
			writeWorkbook();
		}
		finally
		{
			setProgressSupport(null);
			setFile(null);
			database = null;
		}
	}

	private void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * Progress runs from 1 for opening to a 25–100 range shared by the sheets; with n = 3 and i =
	 * 1, p = 25 + 75 / 3 = 50 and the sheet reports into the sub-range 50–75.
	 */
	private void readWorkbook() throws ExcelException
	{
		support.notifyStarted();
		support.notifyProgress(1, "Opening file...");

		try
		{
			// Format and I/O failures are rethrown as ExcelException carrying only the message
			// text.
			workbook = ExcelUtil.readWorkbook(file);
		}
		catch (InvalidFormatException e)
		{
			throw new ExcelException(e.getMessage());
		}
		catch (IOException e)
		{
			throw new ExcelException(e.getMessage());
		}
		// The evaluator must exist before any sheet is parsed, since every formula-aware ExcelUtil
		// getter below receives it.
		evaluator = workbook.getCreationHelper().createFormulaEvaluator();

		// Workbooks recognized by the legacy reader are filled entirely by it, skipping both
		// per-sheet parsing and the empty-definition pass.
		if (ExcelDatabaseLegacyIO.isBelbezoLib2(workbook))
		{
			ExcelDatabaseLegacyIO io = new ExcelDatabaseLegacyIO();
			io.readWorkbook(workbook, database, support);
		}
		else
		{
			int n = workbook.getNumberOfSheets();
			for (int i = 0; i < n; i++)
			{
				int p = 25 + i * 75 / n;
				support.notifyProgress(p, "Reading sheet " + workbook.getSheetName(i));
				readPage(new DefaultProgressSupport(support, p, p + 75 / n), i);
			}

			// This pass runs only after all sheets are read because a values row on one sheet can
			// target, by name, a definition declared on an earlier sheet.
			if (createInstancesForAllDefinitions)
			{
				for (int i = 0; i < n; i++)
					createInstancesForEmptyDefinitions(workbook.getSheetAt(i));
			}
			else
			{
				for (int i = 0; i < n; i++)
				{
					// Log definitions that have no values
					final String sheetName = workbook.getSheetName(i);
					for (final DatabaseDefinition def : database.getSheetDefinitions(sheetName))
					{
						// Passing -1 for row and column logs row 0 and no column letter, marking a
						// message about a definition as a whole.
						if (CollectionUtil.isEmpty(database.getInstances(def)))
							log(String.format(BelbezoLibMessages.getString("ExcelDatabaseIO.NoValuesForDefinitionErrorMessage"), def.getName()), workbook.getSheetAt(i), -1, -1);
					}
				}
			}
		}
	}

	/**
	 * The sheet is registered under its index before parsing; definition reading returns the row
	 * where it stopped, and the values search starts there, or at row 0 when no definitions block
	 * exists.
	 */
	private void readPage(IProgressSupport support, int sheetIndex) throws ExcelException
	{
		final Sheet sheet = workbook.getSheetAt(sheetIndex);
		database.addSheet(sheetIndex, sheet.getSheetName());

		int r = 0;
		Row row = getDefinitionsRow(sheet);
		if (row != null)
			r = readDefinitions(support, row);

		row = getValuesRow(sheet, r);
		if (row != null)
			readValues(support, row);
	}

	/**
	 * Adds an instance with null GUID and tags, and registers it with the sheet so it is found per
	 * sheet like instances read from value rows.
	 */
	private void createInstancesForEmptyDefinitions(Sheet sheet)
	{
		final String sheetName = sheet.getSheetName();
		for (final DatabaseDefinition def : database.getSheetDefinitions(sheetName))
		{
			if (CollectionUtil.isEmpty(database.getInstances(def)))
			{
				final DatabaseInstance instance = database.addInstance(def, null, null);
				database.addInstance(sheetName, instance);
			}
		}
	}

	/**
	 * Starts two rows below the title row, the row after it being the property header, and returns
	 * the index of the row that stopped the scan: a blank first cell, "Values", or one past the
	 * last row.
	 */
	private int readDefinitions(IProgressSupport support, Row row)
	{
		int r;
		final Sheet sheet = row.getSheet();
		// Unit given to definitions whose Unit column is missing; createUnit maps null to the
		// empty name, so all such definitions share one unit object.
		final DatabaseUnit UNIT_LESS = createUnit(null);

		final Row propertyHeader = sheet.getRow(row.getRowNum() + 1);
		final ColumnMapper headerMapper = new ColumnMapper(propertyHeader, 0, propertyHeader.getLastCellNum());

		for (r = row.getRowNum() + 2; r <= sheet.getLastRowNum(); r++)
		{
			// Reports progress as a percentage of the sheet's last row number: reading row 50 of a
			// sheet whose last row is 200 reports 25.
			support.notifyProgress((100 * r) / sheet.getLastRowNum(), "Reading " + sheet.getSheetName() + " definitions");
			row = sheet.getRow(r);

			final Map<String, Object> props = new HashMap<String, Object>();
			final String firstItem = ExcelUtil.getString(row, 0, evaluator);
			if ((firstItem == null) || (firstItem.isEmpty()) || (VALUE_HEADER_VALUES.equals(firstItem)))
				break;

			List<DatabaseIndexList> lists = new ArrayList<DatabaseIndexList>();
			String name = null;
			DatabaseUnit unit = UNIT_LESS;
			// Name, Dependencies and Unit columns set the definition's identity; other registered
			// columns become properties typed by their PropertyInfo. Unregistered columns count
			// only if they are the two extra index-list columns.
			for (final String columnName : headerMapper.getColumnNames())
			{
				final int column = headerMapper.getColumn(columnName);
				final PropertyInfo<?> info = propertyInfo.get(columnName);

				if (info != null)
				{
					if (DatabaseDefinition.NAME.getName().equals(info.getName()))
					{
						name = ExcelUtil.getString(row, column, evaluator);
						continue;
					}
					if (DatabaseDefinition.DEPENDENCIES.getName().equals(info.getName()))
					{
						final String indexListNames = ExcelUtil.getString(row, column, evaluator);
						if (StringUtil.isEmpty(indexListNames) == false)
						{
							// A comma-separated list such as "Time, Region" yields two index
							// lists, each trimmed and created when missing; their order fixes the
							// index positions of this definition's entries.
							final String[] l = indexListNames.split(",");
							for (final String indexList : l)
								lists.add(createIndexList(indexList.trim()));
						}
						continue;
					}
					if (DatabaseDefinition.UNIT.getName().equals(info.getName()))
					{
						// The unit is read as rich text, so formatting in the cell reaches
						// createUnit.
						final String unitName = ExcelUtil.getRichString(row, column);
						unit = createUnit(unitName);
						continue;
					}

					// Default handling - treat as property
					Object value;
					// String properties keep rich text, with the Description column passing true
					// to getRichString; categories and symbols become model objects, and empty
					// cells give null instead of an object.
					if (info.getParameterType() == String.class)
						value = ExcelUtil.getRichString(row, column, DatabaseDefinition.DESCRIPTION.getName().equals(info.getName()));
					else if (info.getParameterType() == DatabaseCategory.class)
					{
						final String category = ExcelUtil.getString(row, column);
						value = (StringUtil.isEmpty(category) == false ? createCategory(category) : null);
					}
					else if (info.getParameterType() == ISymbol.class)
					{
						final String symbol = ExcelUtil.getRichString(row, column);
						value = (StringUtil.isEmpty(symbol) == false ? DefaultSymbol.createSymbol(symbol) : null);
					}
					else
					{
						value = ExcelUtil.getValue(row, column);
					}

					props.put(info.getName(), value);
					continue;
				}

				// These columns append to the same list as Dependencies, in the order
				// getColumnNames yields them.
				if (DatabaseDefinition.INDEX_LIST_1.getName().equals(columnName))
				{
					final String indexListName1 = ExcelUtil.getString(row, column, evaluator);
					if (StringUtil.isEmpty(indexListName1) == false)
						lists.add(createIndexList(indexListName1));
				}
				else if (DatabaseDefinition.INDEX_LIST_2.getName().equals(columnName))
				{
					final String indexListName2 = ExcelUtil.getString(row, column, evaluator);
					if (StringUtil.isEmpty(indexListName2) == false)
						lists.add(createIndexList(indexListName2));
				}

			}

			// A name already known to the model, from this sheet or an earlier one, is logged with
			// its row and skipped, so the first declaration wins.
			if (database.getDefinition(name) != null)
			{
				log(String.format(BelbezoLibMessages.getString("ExcelDatabaseIO.DefinitionAlreadyDefinedErrorMessage"), name), sheet, r, -1);
			}
			else
			{
				// Both calls are needed: creation adds the definition to the model, and the sheet
				// registration is what getSheetDefinitions later reports.
				final DatabaseDefinition definition = database.createDefinition(name, unit, lists, props);
				database.addDefinition(sheet.getSheetName(), definition);
			}
		}
		return r;
	}

	/**
	 * Builds a header tree from the group row and the property row below it, then reads one entry
	 * per data row. Each group spans from its own column to one before the next group's column,
	 * and the last group spans to the final property cell. Example: groups at columns 0, 2 and 4
	 * with a last cell number of 8 span 0–1, 2–3 and 4–7.
	 */
	private int readValues(IProgressSupport support, final Row subHeaderRow) throws ExcelException
	{
		final Sheet sheet = subHeaderRow.getSheet();
		final Row propertyHeaderRow = sheet.getRow(subHeaderRow.getRowNum() + 1);

		// Read headers
		// Read sub header names
		final ColumnMapper subHeaderMapper = new ColumnMapper(subHeaderRow);

		// Set up header meta structure
		// First level headers
		final SubHeader topHeader = new SubHeader(VALUE_HEADER_VALUES);
		// The header nodes are created without explicit starts, so their columns are recomputed by
		// counting headers from column 0; the tree matches the sheet only while groups and
		// properties sit in adjacent columns.
		final List<String> subColumnNames = subHeaderMapper.getColumnOrder();
		for (int i = 0; i < subColumnNames.size(); i++)
		{
			final String columnName = subColumnNames.get(i);
			final int start = subHeaderMapper.getColumn(columnName);
			final int end;
			if (i < subColumnNames.size() - 1)
			{
				final String nextColumnName = subColumnNames.get(i + 1);
				end = subHeaderMapper.getColumn(nextColumnName) - 1;
			}
			else
			{
				end = propertyHeaderRow.getLastCellNum() - 1;
			}

			// For each sub header, read header names
			final ColumnMapper propertyHeaderMapper = new ColumnMapper(propertyHeaderRow, start, end);
			final List<String> propertyColumnNames = propertyHeaderMapper.getColumnOrder();

			// Create second level headers
			final SubHeader subHeader = topHeader.add(new SubHeader(columnName));
			for (final String propertyName : propertyColumnNames)
			{
				// Headers with no registered metadata get a PropertyInfo named after the header
				// text, so they are still read as generic values.
				PropertyInfo<?> info = propertyInfo.get(propertyName);
				if (info == null)
				{
					// Create property info for unknown columns
					// TODO Should we log errors?
					info = new PropertyInfo(propertyName, propertyName);
				}
				subHeader.add(new PropertyHeader(info));
			}
		}

		final SubHeader dependencyHeader = (SubHeader) topHeader.getHeader(VALUE_HEADER_DEPENDENCIES);
		final SubHeader dataHeader = (SubHeader) topHeader.getHeader(VALUE_HEADER_DATA);
		final SubHeader distributionHeader = (SubHeader) topHeader.getHeader(VALUE_HEADER_DISTRIBUTION);
		final SubHeader referencesHeader = (SubHeader) topHeader.getHeader(VALUE_HEADER_REFERENCES);
		final SubHeader exportInfoHeader = (SubHeader) topHeader.getHeader(VALUE_HEADER_EXPORT_INFO);

		int refCol = -1;
		int comCol = -1;
		int tagsCol = -1;
		int guidCol = -1;
		int idCol = -1;
		int typeCol = -1;

		// Keyed by identity because getIndexList returns the same list objects that definitions
		// hold; each maps to its position in the Dependencies group. A definition using a list
		// absent from that group gets null here, which fails on unboxing and is logged as a row
		// error.
		final Map<DatabaseIndexList, Integer> indexLists = new IdentityHashMap<DatabaseIndexList, Integer>();
		if (dependencyHeader != null)
		{
			int listCounter = 0;
			for (final Header h : dependencyHeader.getHeaders())
				indexLists.put(database.getIndexList(h.getName()), listCounter++);

		}
		if (referencesHeader != null)
		{
			comCol = referencesHeader.getHeaderStart(AbstractDatabaseObject.COMMENT.getName());
			refCol = referencesHeader.getHeaderStart(AbstractDatabaseObject.REFERENCE.getName());
		}
		if (exportInfoHeader != null)
		{
			tagsCol = exportInfoHeader.getHeaderStart(DatabaseInstance.TAGS.getName());
			guidCol = exportInfoHeader.getHeaderStart(DatabaseInstance.DBGUID.getName());
			idCol = exportInfoHeader.getHeaderStart(IDataObject.ID.getName());
			typeCol = exportInfoHeader.getHeaderStart(DatabaseUtil.TYPE.getName());
		}

		// Data rows begin two rows below the group row, after the property header row.
		int r = subHeaderRow.getRowNum() + 2;
		int c = 0;
		for (; r <= sheet.getLastRowNum(); r++)
		{
			support.notifyProgress((100 * r) / sheet.getLastRowNum(), "Reading " + sheet.getSheetName() + " values");

			// A RuntimeException in one row is logged with that row and reading continues; an
			// ExcelException from distribution parsing is not caught here and ends the whole read.
			try
			{

				final Row row = sheet.getRow(r);

				// Parameter
				final String name = ExcelUtil.getString(row, 0, evaluator);
				// Rows whose first cell reads as null are skipped silently, while a name with no
				// definition is logged.
				if (name != null)
				{

					// Get definition
					final DatabaseDefinition definition = database.getDefinition(name);
					if (definition == null)
					{
						log(String.format(BelbezoLibMessages.getString("ExcelDatabaseIO.NoDefinitionFoundForErrorMessage"), name), sheet, r, 0);
					}
					else
					{

						// Create instance
						List<DatabaseTag> tags = Collections.emptyList();
						GUID guid = null;
						if (tagsCol != -1)
						{
							final String tagString = ExcelUtil.getString(row, tagsCol, evaluator);
							if (tagString != null)
							{
								final List<String> tagNames = StringUtil.parseList(tagString);
								tags = createTags(tagNames);
							}
						}
						if (guidCol != -1)
						{
							final String guidString = ExcelUtil.getString(row, guidCol, evaluator);
							if (guidString != null)
							{
								guid = GUID.create(guidString);
							}
						}
						// Optional id and type columns become property values
						Map<String, DatabasePropertyValue> propertyValues = null;

						// Optional id and type columns become shared property values; lazyPut
						// creates the map only once a value exists, so rows without either pass
						// null.
						if (idCol != -1)
						{
							final String idString = ExcelUtil.getString(row, idCol, evaluator);
							if (idString != null)
							{
								final DatabasePropertyType idType = createPropertyType(IDataObject.ID);
								final DatabasePropertyValue idValue = createPropertyValue(idType, idString);
								propertyValues = CollectionUtil.lazyPut(propertyValues, IDataObject.ID.getName(), idValue);

							}
						}
						if (typeCol != -1)
						{
							final String typeString = ExcelUtil.getString(row, typeCol, evaluator);
							if (typeString != null)
							{
								final DatabasePropertyType typeType = createPropertyType(DatabaseUtil.TYPE);
								final DatabasePropertyValue typeValue = createPropertyValue(typeType, typeString);
								propertyValues = CollectionUtil.lazyPut(propertyValues, DatabaseUtil.TYPE.getName(), typeValue);
							}
						}

						// An existing instance with the same GUID, tags, definition and property
						// values is reused, so several rows can add entries with different indices
						// to one instance.
						final DatabaseInstance instance = createInstance(sheet.getSheetName(), guid, tags, propertyValues, definition);

						final DatabaseIndex[] indices = new DatabaseIndex[definition.getDimension()];
						for (int i = 0; i < indices.length; i++)
						{
							final DatabaseIndexList indexList = definition.getIndexLists().get(i);
							c = indexLists.get(indexList);
							// Index cells are read at the list's position within Dependencies plus
							// 2, assuming Dependencies starts at column 2; the second dependency
							// list is read from column 3, and an empty cell leaves that index
							// null.
							final String indexName = ExcelUtil.getString(row, c + 2, evaluator);
							if (StringUtil.isEmpty(indexName) == false)
								indices[i] = createIndex(indexList, indexName);
						}

						// Reusing an existing entry lets repeated rows with identical parameter,
						// identity and indices extend one entry; three such rows with X values 0,
						// 1 and 2 build a single lookup collection with X values [0, 1, 2].
						DatabaseEntry entry = database.getEntry(instance, indices);
						if (entry == null)
						{
							entry = database.createEntryFor(instance, indices);
						}

						// Value
						for (final Header h : dataHeader.getHeaders())
						{
							final Cell cell = row.getCell(h.getStart());
							if (ExcelUtil.containsData(cell))
							{
								final PropertyInfo<?> info = ((PropertyHeader) h).getInfo();

								// X, Y, Cyclic and Interpolation columns all feed the entry's
								// lookup collection, created on first use; X and Y values are
								// appended in row order.
								if (h.getName().equals(DatabaseCollection.X_VALUE.getName()))
								{
									// TYPE DATA TABLE
									final DatabaseCollection collection = createCollection(entry, DatabaseValueType.TYPE_LOOKUP_DATA);
									final Double time = ExcelUtil.getDouble(row, h.getStart(), evaluator);
									collection.getXValues().add(time);
								}
								else if (h.getName().equals(DatabaseCollection.Y_VALUE.getName()))
								{
									// TYPE DATA TABLE
									final DatabaseCollection collection = createCollection(entry, DatabaseValueType.TYPE_LOOKUP_DATA);
									final Double value = ExcelUtil.getDouble(row, h.getStart(), evaluator);
									collection.getYValues().add(value);
								}
								else if (h.getName().equals(DatabaseCollection.CYCLIC.getName()))
								{
									// TYPE DATA TABLE
									final DatabaseCollection collection = createCollection(entry, DatabaseValueType.TYPE_LOOKUP_DATA);
									final Boolean cyclic = ExcelUtil.getBoolean(row, h.getStart(), evaluator);
									if (cyclic != null)
										collection.setCyclic(cyclic);

								}
								else if (h.getName().equals(DatabaseCollection.INTERPOLATION.getName()))
								{
									// TYPE DATA TABLE
									final DatabaseCollection collection = createCollection(entry, DatabaseValueType.TYPE_LOOKUP_DATA);
									final String interpolation = ExcelUtil.getString(row, h.getStart(), evaluator);
									if (StringUtil.isEmpty(interpolation) == false)
									{
										final DatabaseInterpolationType interpolationType = DatabaseInterpolationType.getByName(interpolation);
										collection.setInterpolationType(interpolationType);
									}
								}
								else
								{
									// Every other data column gets a value type derived from its
									// header's metadata and is read together with any cell
									// comment.
									final DatabaseValueType type = DatabaseUtil.createType(database, info.getParameterType(), info.getName(), info.getDescription());
									readValueWithComments(h.getStart(), type, row, entry);
								}

							}
						}

						// Distribution
						DatabaseDistribution dbDist = null;
						String distString = null;
						// The distribution text is parsed into a model distribution, and each of
						// its arguments is read from the Distribution column with the same name,
						// if there is one.
						if (distributionHeader != null)
						{
							distString = ExcelUtil.getString(row, distributionHeader.getStart());
							if (StringUtil.isEmpty(distString) == false)
							{
								try
								{
									final IDistribution dist = DistributionParser.getInstance().parse(distString);
									dbDist = database.getDistribution(dist);
									for (final DatabaseDistributionArgument argType : dbDist.getArguments())
									{
										c = distributionHeader.getHeaderStart(argType.getName());
										if (c != -1)
										{
											final Object value = readValue(row, c, argType);
											entry.setValue(argType, value);
										}
									}
								}
								catch (final ParseException e)
								{
									e.printStackTrace();
									throw new ExcelException(e.getMessage(), row, distributionHeader.getStart());
								}
							}
						}
						// Runs even when no distribution text was found, so a later row for the
						// same entry without text sets the distribution to null.
						entry.setDistribution(dbDist);

						// Reference & Comment
						if (refCol != -1)
						{
							final String refs = ExcelUtil.getRichString(row, refCol);
							final Map<Integer, DatabaseReference> references = createReferences(refs);
							if (references != null)
								entry.setReferenceIds(new ArrayList<Integer>(references.keySet()));
						}

						// Each separated token in the comment cell becomes its own comment on the
						// entry.
						if (comCol != -1)
						{
							final String coms = ExcelUtil.getRichString(row, comCol);
							createComments(entry, coms);
						}

					}
				}
			}
			catch (RuntimeException e)
			{
				// TODO use logging system
				e.printStackTrace();

				// Log error
				log(String.format(BelbezoLibMessages.getString("ExcelDatabaseIO.ReadingRowErrorMessage"), e.getMessage() != null ? e.getMessage() : e.toString()), sheet, r, -1);
			}
		}
		return r;
	}

	private void log(String message, Sheet sheet, int row, int cell)
	{
		if (log == null)
			log = new ArrayList<ExcelDatabaseLogEntry>();

		// Converts to spreadsheet notation: row index 4 is logged as row 5, and column index 27 as
		// "AB".
		log.add(new ExcelDatabaseLogEntry(message, file, sheet.getSheetName(), row + 1, (cell != -1 ? CellReference.convertNumToColString(cell) : null)));
	}

	/**
	 * Returns the entry's lookup collection, creating an empty one on first call: a map type with
	 * end-value interpolation, not cyclic, and id -1, which the data columns then fill.
	 */
	private DatabaseCollection createCollection(final DatabaseEntry entry, DatabaseValueType typeLookupData)
	{
		DatabaseCollection collection = (DatabaseCollection) entry.getObject(typeLookupData);
		if (collection == null)
		{
			collection = new DatabaseCollection(
					-1,
					new ArrayList(),
					new ArrayList(),
					DatabaseCollectionType.MAP,
					DatabaseInterpolationType.INTERPOLATION_USE_END_VALUES,
					false);
			entry.setValue(DatabaseValueType.TYPE_LOOKUP_DATA, collection);
		}

		return collection;
	}

	private void readValueWithComments(int valueCol, final DatabaseValueType type, Row row, DatabaseEntry entry)
	{
		Object value = readValue(row, valueCol, type);
		final String commentText = ExcelUtil.getComment(row, valueCol);
		// A value is stored when present or when the cell carries a comment, so a commented empty
		// cell yields a null value that still holds its comments.
		if ((value != null) || (StringUtil.isEmpty(commentText) == false))
		{
			entry.setValue(type, value);
			if (StringUtil.isEmpty(commentText) == false)
				createComments(entry.getValue(type), commentText);
		}
	}

	/**
	 * Chooses the parser from the value type's Java class: double arrays and collections are
	 * parsed from text, other listed types through typed getters, and any other class takes the
	 * raw cell value; a missing cell gives null.
	 */
	public Object readValue(final Row row, int column, DatabaseValueType type)
	{
		Object result;
		if (row.getCell(column) != null)
		{
			if (type.getType() == Double.class)
				result = ExcelUtil.getDouble(row, column, evaluator);
			else if (type.getType() == Integer.class)
				result = ExcelUtil.getInt(row.getCell(column), evaluator);
			else if (type.getType() == String.class)
				result = ExcelUtil.getString(row, column, evaluator);
			else if (type.getType() == double[].class)
			{
				final String text = ExcelUtil.getString(row, column, evaluator);
				result = StringUtil.parseDoubleArray(text);
			}
			else if (type.getType() == Boolean.class)
				result = ExcelUtil.getBoolean(row.getCell(column), evaluator);
			else if (type.getType() == DatabaseCollection.class)
			{
				final String text = ExcelUtil.getString(row, column, evaluator);
				final double[] array = StringUtil.parseDoubleArray(text);
				result = new DatabaseCollection(array);
			}
			else if (type.getType() == DatabaseCollection.class)
			{
				final String text = ExcelUtil.getString(row, column, evaluator);
				final double[] array = StringUtil.parseDoubleArray(text);
				result = new DatabaseCollection(array);
			}
			else
				result = ExcelUtil.getValue(row, column);
		}
		else
			result = null;
		return result;
	}

	/**
	 * Keeps the order of the names and reuses tags already in the model, creating only unknown
	 * ones.
	 */
	private List<DatabaseTag> createTags(final List<String> tagNames)
	{
		final List<DatabaseTag> tags = new ArrayList<DatabaseTag>();

		for (final String tagName : tagNames)
		{
			DatabaseTag tag = database.getTag(tagName);
			if (tag == null)
				tag = database.createTag(tagName);
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * A new instance gets its property values after creation and is registered with the sheet, so
	 * later rows with the same identity find it.
	 */
	private DatabaseInstance createInstance(String sheetName, GUID guid, final List<DatabaseTag> tags, Map<String, DatabasePropertyValue> propertyValues, final DatabaseDefinition definition)
	{
		DatabaseInstance instance = database.getInstance(guid, tags, definition, propertyValues);
		if (instance == null)
		{
			instance = database.createInstance(definition, guid, tags, null);
			database.setPropertyValues(instance, propertyValues);
			database.addInstance(sheetName, instance);
		}
		return instance;
	}

	/**
	 * Categories created here get an empty description.
	 */
	private DatabaseCategory createCategory(String name)
	{
		DatabaseCategory category = database.getCategory(name);
		if (category == null)
			category = database.createCategory(name, "");

		return category;
	}

	/**
	 * Unknown index lists are created with type NONE and no initial indices; createIndex fills
	 * them as rows name indices.
	 */
	private DatabaseIndexList createIndexList(String name)
	{
		DatabaseIndexList list = database.getIndexList(name);

		if (list == null)
		{
			list = database.addIndexList(name, DatabaseIndexList.IndexListType.NONE, null, null, new ArrayList());
		}

		return list;
	}

	private DatabaseIndex createIndex(final DatabaseIndexList list, String name)
	{
		DatabaseIndex index = list.getIndexByName(name);
		if (index == null)
			index = database.addIndex(list, name);
		return index;
	}

	/**
	 * Property types are looked up by name, so columns sharing a name share one type.
	 */
	private DatabasePropertyType createPropertyType(final PropertyInfo<?> info)
	{
		DatabasePropertyType type = database.getPropertyType(info.getName());
		if (type == null)
			type = database.createPropertyType(info.getName(), info.getParameterType(), info.getDescription());
		return type;
	}

	/**
	 * Equal values of one type share a property value object, which lets getInstance compare
	 * instances by their property values.
	 */
	private DatabasePropertyValue createPropertyValue(final DatabasePropertyType type, Object value)
	{
		DatabasePropertyValue propertyValue = database.getPropertyValue(type, value);
		if (propertyValue == null)
			propertyValue = database.createPropertyValue(type, value);
		return propertyValue;
	}

	/**
	 * Null is mapped to the empty name before lookup, so every definition without a unit shares
	 * one unitless unit.
	 */
	private DatabaseUnit createUnit(String unitName)
	{
		if (unitName == null)
			unitName = "";

		DatabaseUnit unit = database.getUnit(unitName);
		if (unit == null)
			unit = database.createUnit(unitName);
		return unit;
	}

	/**
	 * Returns the first row whose first cell reads exactly "Definitions"; null means the sheet has
	 * no definitions block.
	 */
	private Row getDefinitionsRow(final Sheet sheet)
	{
		for (int i = sheet.getFirstRowNum(); i < sheet.getLastRowNum(); i++)
		{
			final Row row = sheet.getRow(i);
			if (row != null)
			{
				if (HEADER_DEFINITIONS.equals(ExcelUtil.getString((row.getCell(0)), evaluator)))
					return row;
			}
		}
		return null;
	}

	/**
	 * Searches from the row where definitions stopped for the first row whose first cell reads
	 * "Parameter".
	 */
	private Row getValuesRow(final Sheet sheet, int r)
	{
		for (int i = r; i < sheet.getLastRowNum(); i++)
		{
			final Row row = sheet.getRow(i);
			final String name = ExcelUtil.getString(row, 0, evaluator);
			if (VALUE_HEADER_PARAMETER.equals(name))
				return row;
		}
		return null;
	}

	/**
	 * The workbook format is chosen by ExcelUtil from the file; font 0, the default for new cells,
	 * is set to 8 points.
	 */
	private void createWorkbook() throws InvalidFormatException, IOException
	{
		workbook = ExcelUtil.createWorkbookForFile(file);
		workbook.getFontAt((short) 0).setFontHeightInPoints((short) 8);
	}

	/**
	 * Progress is split into 0–50 for sheets, 50–80 for packing and 80 onward for saving; with n =
	 * 4 sheets, sheet 1 reports into 12–25.
	 */
	private void writeWorkbook() throws ExcelException
	{
		support.notifyStarted();
		support.notifyProgress(0, "Creating workbook");

		try
		{
			createWorkbook();
		}
		catch (final Exception e)
		{
			throw new ExcelException(e.getMessage());
		}

		final IProgressSupport parent = support;
		final int n = database.getNumberOfSheets();
		// With this option, one extra sheet lists every definition and each model sheet gets only
		// its values.
		final boolean definitionsOnPageOne = Boolean.TRUE.equals(exportInfo.get("definitions-on-first-page"));
		if (definitionsOnPageOne)
		{
			writeDefinitionsSheet();
			for (int i = 0; i < n; i++)
			{
				final String sheetName = database.getSheet(i);

				// The support field is swapped per sheet so the progress calls inside writeSheet
				// land in that sheet's slice; it is restored after the loop.
				support = new DefaultProgressSupport(parent, (i * 50) / n, ((i + 1) * 50) / n);
				writeSheet(sheetName, false, true);
			}
		}
		else
		{
			for (int i = 0; i < n; i++)
			{
				final String sheetName = database.getSheet(i);

				support = new DefaultProgressSupport(parent, (i * 50) / n, ((i + 1) * 50) / n);
				writeSheet(sheetName);
			}
		}

		support = parent;
		// Column packing runs only when this option is Boolean true.
		boolean adjustWidths = Boolean.TRUE.equals(exportInfo.get("pack-columns"));
		if (adjustWidths)
		{
			final IProgressSupport packSupport = new DefaultProgressSupport(support, 50, 80);
			ExcelUtil.autoSetWidths(workbook, 30, packSupport);
		}
		support.notifyProgress(80, "Saving workbook");

		try
		{
			ExcelUtil.storeWorkbook(file, workbook);
		}
		catch (final Exception e)
		{
			throw new ExcelException(e.getMessage());
		}

		support.notifyFinished();
	}

	/**
	 * Definitions are always written here; values are written unless the "include" option is
	 * DEFINITIONS_ONLY.
	 */
	private void writeSheet(final String sheetName)
	{
		writeSheet(sheetName, true,
				IExcelDatabaseConstants.Include.DEFINITIONS_ONLY.equals(exportInfo.get("include")) == false);
	}

	private void writeSheet(final String sheetName, final boolean definitions, final boolean values)
	{
		writeSheet(sheetName, definitions, values, null);
	}

	private void writeDefinitionsSheet()
	{
		writeSheet(HEADER_DEFINITIONS, true, false, createSheetStatistics(null));
	}

	/**
	 * Creates the sheet, replacing any sheet of that name, and makes the given layout, or one
	 * computed for this sheet, the current statistics. Each writer returns the next free row,
	 * which is how the blocks stack one after another.
	 */
	private void writeSheet(final String sheetName, final boolean definitions, final boolean values, SheetStatistics stats)
	{
		final Sheet sheet = createSheet(sheetName);

		if (stats == null)
			statistics = createSheetStatistics(sheetName);
		else
			statistics = stats;

		int r = 0;
		if (definitions)
		{
			support.notifyProgress(0, "Writing definitions for " + sheetName);
			final int defHeader = writeDefinitionHeader(0, sheet);
			r = defHeader;

			for (final DatabaseDefinition def : statistics.getDefinitions())
				r = writeDefinition(r, sheet, def);
		}
		if (values)
		{
			r = writeValuesHeader(r, sheet);
			int n = statistics.getEntries().size();
			int c = 0;
			for (final DatabaseEntry entry : statistics.getEntries())
			{
				support.notifyProgress(c++, n, null);
				r = writeEntry(r, sheet, entry);
			}
		}
	}

	/**
	 * Builds the layout from the model, the filter and the flag options; writeDefinitionsSheet
	 * passes null here to request the combined definitions sheet.
	 */
	protected SheetStatistics createSheetStatistics(final String sheetName)
	{
		return new SheetStatistics(sheetName, filter, database,
				Boolean.TRUE.equals(exportInfo.get("export-empty-values")),
				Boolean.TRUE.equals(exportInfo.get("export-default-for-empty")),
				Boolean.TRUE.equals(exportInfo.get("export-default-indices")),
				(Set) exportInfo.get("value-types"));
	}

	/**
	 * Writes the title row, 30 points high, with a medium bottom border across all definition
	 * columns, then the header-name row, and returns the first definition row; starting at r = 0
	 * this uses rows 0 and 1 and returns 2.
	 */
	private int writeDefinitionHeader(int r, final Sheet sheet)
	{
		Row row = sheet.createRow(r++);

		final CellStyle largeHeaderStyle = createLargeHeaderStyle();
		ExcelUtil.createCell(row, 0, largeHeaderStyle, HEADER_DEFINITIONS);

		final List<String> header = statistics.getDefinitionHeader();
		final int lastCol = header.size() - 1;
		CellRangeAddress region = new CellRangeAddress(r - 1, r - 1, 0, lastCol);
		RegionUtil.setBorderBottom(CellStyle.BORDER_MEDIUM, region, sheet, workbook);
		if (mergeHeaders)
			sheet.addMergedRegion(region);

		row.setHeightInPoints(30);
		row = sheet.createRow(r++);

		final CellStyle subHeaderStyle = createSubHeaderStyle();
		for (int i = 0; i < header.size(); i++)
			ExcelUtil.createCell(row, i, subHeaderStyle, header.get(i));

		region = new CellRangeAddress(r - 1, r - 1, 0, lastCol);
		RegionUtil.setBorderBottom(CellStyle.BORDER_MEDIUM, region, sheet, workbook);
		RegionUtil.setBorderRight(CellStyle.BORDER_MEDIUM, region, sheet, workbook);

		// With the definition filter option, the auto filter spans the header row plus one row per
		// definition: with 5 definitions, rows 1 to 6 when the header is row 1.
		if (HeaderFilter.DEFINITION.equals(exportInfo.get("header-filter")))
		{
			final CellRangeAddress address = new CellRangeAddress(r - 1, r - 1 + statistics.getDefinitions().size(), 0, lastCol);
			sheet.setAutoFilter(address);
		}

		return r;
	}

	/**
	 * Writes three header rows; every cell position comes from the layout's header tree, and the
	 * optional auto filter covers the property row up to the last value column.
	 */
	private int writeValuesHeader(int r, final Sheet sheet)
	{
		final CellStyle largeHeaderStyle = createLargeHeaderStyle();
		final CellStyle subHeaderStyle = createSubHeaderStyle();
		final CellStyle subSubHeaderStyle = createSubSubHeaderStyle();

		final Row topHeaderRow = sheet.createRow(r++);
		final Row subHeaderRow = sheet.createRow(r++);
		final Row propertyHeaderRow = sheet.createRow(r++);

		topHeaderRow.setHeightInPoints(30);
		final SubHeader valueHeader = statistics.getValueHeader();
		createHeader(valueHeader, topHeaderRow, largeHeaderStyle);

		for (final Header subHeader : valueHeader.getHeaders())
		{
			createHeader(subHeader, subHeaderRow, subHeaderStyle);

			for (final Header propertyHeader : ((SubHeader) subHeader).getHeaders())
				createHeader(propertyHeader, propertyHeaderRow, subSubHeaderStyle);
		}

		// Auto filter on the property header row
		if (HeaderFilter.VALUE.equals(exportInfo.get("header-filter")))
		{
			final CellRangeAddress address = new CellRangeAddress(r - 1, r - 1, 0, valueHeader.getEnd());
			sheet.setAutoFilter(address);
		}

		return r;
	}

	/**
	 * Group headers also fill their whole span with styled empty cells and get bottom and right
	 * borders; a group's last property gets only a right border, marking where the group ends.
	 */
	private void createHeader(final Header header, final Row row, final CellStyle style)
	{
		ExcelUtil.createCell(row, header.getStart(), style, header.getName());

		final Sheet sheet = row.getSheet();
		if (header instanceof SubHeader)
		{
			for (int i = header.getStart() + 1; i <= header.getEnd(); i++)
				ExcelUtil.createCell(row, i, style, null);

			final int r = row.getRowNum();
			final CellRangeAddress region = new CellRangeAddress(r, r, header.getStart(), header.getEnd());
			RegionUtil.setBorderBottom(CellStyle.BORDER_MEDIUM, region, sheet, workbook);
			RegionUtil.setBorderRight(CellStyle.BORDER_MEDIUM, region, sheet, workbook);
			if (mergeHeaders)
				sheet.addMergedRegion(region);
		}
		else if (header.isLast())
		{
			final int r = row.getRowNum();
			final CellRangeAddress region = new CellRangeAddress(r, r, header.getStart(), header.getEnd());
			RegionUtil.setBorderRight(CellStyle.BORDER_MEDIUM, region, sheet, workbook);
		}
	}

	/**
	 * Writes name, dependencies and unit first, then each remaining property;
	 * writeDefinitionProperty places and filters each value.
	 */
	private int writeDefinition(int r, final Sheet sheet, final DatabaseDefinition def)
	{
		final Row row = sheet.createRow(r++);

		writeDefinitionProperty(row, DatabaseDefinition.NAME.getKey(), def.getName());
		writeDefinitionProperty(row, DatabaseDefinition.DEPENDENCIES.getKey(), StringUtil.toString(def.getIndexLists()));
		if (def.getUnit() != null)
		{
			final IUnit unit = UnitFactory.getUnit(def.getUnit().getName());
			writeDefinitionProperty(row, DatabaseDefinition.UNIT.getKey(), unit);
		}

		for (final String property : def.getPropertyKeys())
			writeDefinitionProperty(row, property, def.getProperty(property));

		return r;
	}

	/**
	 * Skips empty or filtered properties; symbols and descriptions are converted from HTML into
	 * wrapped rich text, collections become joined text, and the column comes from the layout.
	 */
	private void writeDefinitionProperty(final Row row, String property, Object value)
	{
		if (StringUtil.isEmpty(value) == false && filter.acceptProperty(property))
		{
			Object data;
			CellStyle style = null;
			if (value instanceof ISymbol)
			{
				data = ExcelUtil.getRichTextString(workbook, ((ISymbol) value).toHTML(false));
				style = getWrapStyle();
			}
			else if (DatabaseDefinition.DESCRIPTION.getName().equals(property))
			{
				data = ExcelUtil.getRichTextString(workbook, (String) value);
				style = getWrapStyle();
			}
			else if (value instanceof Collection)
			{
				data = StringUtil.toString((Collection) value);
			}
			else
			{
				data = value;
			}
			ExcelUtil.createCell(row, statistics.getDefinitionColumn(property), style, data);
		}

	}

	private int writeEntry(int r, final Sheet sheet, final DatabaseEntry entry)
	{
		final DatabaseInstance instance = entry.getInstance();
		final DatabaseDefinition def = instance.getDefinition();

		DatabaseCollection lookupData = null;
		// Lookup-table entries span one row per X value; other entries use one row. Later rows
		// repeat the identifying columns, which is what lets readValues regroup them into the same
		// entry.
		lookupData = (DatabaseCollection) entry.getObject(DatabaseValueType.TYPE_LOOKUP_DATA);

		// Spread out lookup rows
		int noRows = lookupData != null ? lookupData.getXValues().size() : 1;
		int c = 0;
		// INSTANCES toggles shading when the instance changes between consecutive entries, ENTRIES
		// toggles once per entry, and ROWS toggles on every row; any other setting leaves the
		// counter unchanged.
		final AlternateBackground alternateBackground = (AlternateBackground) exportInfo.get("alternate-background");
		if (AlternateBackground.INSTANCES.equals(alternateBackground))
		{
			if (instance != previousInstance)
				alternate++;

			previousInstance = instance;
		}
		else if (AlternateBackground.ENTRIES.equals(alternateBackground))
			alternate++;

		for (int entryRow = 0; entryRow < noRows; entryRow++)
		{
			if (AlternateBackground.ROWS.equals(alternateBackground))
			{
				alternate++;
			}
			// Masking keeps the counter at 0 or 1; with ROWS, a counter of 0 shades the next row
			// and leaves the one after it plain.
			alternate &= 1;

			Row row = sheet.createRow(r++);
			c = statistics.getValueColumn(DatabaseDefinition.NAME.getName());

			ExcelUtil.createCell(row, c, null, def.getName());

			if (filter.acceptProperty(DatabaseDefinition.UNIT.getName()) && def.getUnit() != null)
			{
				c = statistics.getValueColumn(DatabaseDefinition.UNIT.getName());
				final IUnit unit = UnitFactory.getUnit(def.getUnit().getName());
				setUnit(row.createCell(c), unit);
			}
			for (int i = 0; i < def.getDimension(); i++)
			{
				final DatabaseIndex index = entry.getIndex(i);
				if (index != null)
				{
					c = statistics.getIndexListColumn(def.getIndexList(i));
					ExcelUtil.createCell(row, c, null, index.getName());
				}
			}

			if (statistics.hasTags())
			{
				c = statistics.getValueColumn(DatabaseInstance.TAGS.getName());
				ExcelUtil.createCell(row, c, null, StringUtil.toString(instance.getTags()));
			}

			if (filter.acceptProperty(DatabaseInstance.DBGUID.getName()) && instance.getGuid() != null)
			{
				c = statistics.getValueColumn(DatabaseInstance.DBGUID.getName());
				ExcelUtil.createCell(row, c, null, StringUtil.toString(instance.getGuid().toString()));
			}

			final DatabasePropertyValue id = instance.getPropertyValue(IDataObject.ID.getName());
			if (filter.acceptProperty(IDataObject.ID.getName()) && id != null)
			{
				c = statistics.getValueColumn(IDataObject.ID.getName());
				ExcelUtil.createCell(row, c, null, id.getValue());
			}

			final DatabasePropertyValue objectType = instance.getPropertyValue(DatabaseUtil.TYPE.getName());
			if (filter.acceptProperty(DatabaseUtil.TYPE.getName()) && objectType != null)
			{
				c = statistics.getValueColumn(DatabaseUtil.TYPE.getName());
				ExcelUtil.createCell(row, c, null, objectType.getValue());
			}
			// Rows after the first carry only the X value and, when the Y list is long enough, the
			// matching Y value.
			if (entryRow > 0)
			{
				final Double xValue = lookupData.getXValues().get(entryRow);
				if (xValue != null)
				{
					c = statistics.getValueColumn(DatabaseCollection.X_VALUE.getName());
					ExcelUtil.createCell(row, c, null, xValue);
				}

				final List<Double> yValues = lookupData.getYValues();
				if (yValues != null && entryRow < yValues.size())
				{
					final Double yValue = yValues.get(entryRow);
					if (yValue != null)
					{
						c = statistics.getValueColumn(DatabaseCollection.Y_VALUE.getName());
						ExcelUtil.createCell(row, c, null, yValue);
					}
				}
			}
			else
			{
				// The first row carries all data values, including X[0] and Y[0] of a lookup
				// table, together with the distribution, references and comments.
				if (statistics.getDataTypes().size() > 0)
				{
					for (final DatabaseValueType type : statistics.getDataTypes())
					{
						writeValueWithComments(entry, row, type);
					}
				}

				// Writes the distribution as text, then each argument value with its comments into
				// the Distribution group column named after the argument.
				if (statistics.hasPDF())
				{
					final DatabaseDistribution dist = entry.getDistribution();
					if (dist != null)
					{
						final StringBuilder buffer = createDistributionString(dist);
						c = statistics.getValueColumn(DatabaseEntry.PDF.getName());
						ExcelUtil.createCell(row, c, null, buffer.toString());

						for (final DatabaseValueType type : statistics.getDistributionTypes())
						{
							final DatabaseValue value = entry.getValue(type);
							if (value != null)
							{
								final String comments = DatabaseUtil.getCommentText(database.getComments(value.getCommentIds()));
								Object cellValue = null;

								if (type.getType() == DatabaseCollection.class)
									cellValue = StringUtil.toString(((DatabaseCollection) value.getValue()).getXValues());
								else
									cellValue = value.getValue();

								c = statistics.getDistributionHeader().getHeaderStart(type.getName());
								ExcelUtil.createCell(row, c, null, cellValue, comments);
							}
						}
					}
				}

				// References and comments are converted from HTML into wrapped rich text, and only
				// when the layout has the column, the filter accepts it and the entry has ids.
				if (statistics.hasEntryReferences() && filter.acceptProperty(AbstractDatabaseObject.REFERENCE.getName()) && CollectionUtil.isEmpty(entry.getReferenceIds()) == false)
				{
					final String html = DatabaseUtil.getReferenceText(database.getReferences(entry.getReferenceIds()));
					final RichTextString text = ExcelUtil.getRichTextString(workbook, html);
					c = statistics.getValueColumn(AbstractDatabaseObject.REFERENCE.getName());
					ExcelUtil.createCell(row, c, getWrapStyle(), text);
				}
				if (statistics.hasEntryComments() && filter.acceptProperty(AbstractDatabaseObject.COMMENT.getName()) && CollectionUtil.isEmpty(entry.getCommentIds()) == false)
				{
					final String html = DatabaseUtil.getCommentText(database.getComments(entry.getCommentIds()));
					final RichTextString text = ExcelUtil.getRichTextString(workbook, html);
					c = statistics.getValueColumn(AbstractDatabaseObject.COMMENT.getName());
					ExcelUtil.createCell(row, c, getWrapStyle(), text);
				}
			}

			// Setting the shaded style replaces any style already set on these cells, including
			// the wrap style.
			if (alternate == 1)
			{
				applyBackground(22, row, 0, row.getLastCellNum());
			}
		}
		return r;
	}

	/**
	 * CellUtil.getCell creates missing cells, so empty columns in the range are shaded too.
	 */
	public void applyBackground(int background, final Row row, int startCol, int endCol)
	{
		row.getSheet();

		// TODO Only for cells with no text formatting
		final CellStyle shaded = createShadedStyle();
		for (int c = startCol; c <= endCol; c++)
		{
			Cell cell = CellUtil.getCell(row, c);
			cell.setCellStyle(shaded);
		}
	}

	/**
	 * Lookup data writes its first X and Y and, when the layout has the columns, the cyclic flag
	 * and interpolation type; other values go to the Distribution group if they are distribution
	 * arguments, or to the Data group otherwise, with collections written as their joined X
	 * values.
	 */
	private void writeValueWithComments(final DatabaseEntry entry, final Row row, final DatabaseValueType type)
	{
		final DatabaseValue value = entry.getValue(type);
		if (value != null)
		{
			final String comments = DatabaseUtil.getCommentText(database.getComments(value.getCommentIds()));
			if (DatabaseValueType.TYPE_LOOKUP_DATA.equals(type))
			{
				int c = statistics.getValueColumn(DatabaseCollection.X_VALUE.getName());
				final DatabaseCollection lookupData = (DatabaseCollection) value.getValue();

				final String timeComments = DatabaseUtil.getCommentText(database.getComments(value.getCommentIds()));
				ExcelUtil.createCell(row, c, null, lookupData.getXValues().get(0), timeComments);

				if (lookupData.getYValues().isEmpty() == false && lookupData.getYValues().get(0) != null)
				{
					c = statistics.getValueColumn(DatabaseCollection.Y_VALUE.getName());
					ExcelUtil.createCell(row, c, null, lookupData.getYValues().get(0));
				}

				if (filter.acceptProperty(DatabaseCollection.CYCLIC.getName()))
				{
					c = statistics.getValueColumn(DatabaseCollection.CYCLIC.getName());
					if (c != -1)
						ExcelUtil.createCell(row, c, null, lookupData.isCyclic());
				}
				
				if (filter.acceptProperty(DatabaseCollection.INTERPOLATION.getName()))
				{
					c = statistics.getValueColumn(DatabaseCollection.INTERPOLATION.getName());
					if (c != -1)
						ExcelUtil.createCell(row, c, null, lookupData.getInterpolationType().toString());
				}
			}
			else
			{
				Object cellValue = null;

				if (type.getType() == DatabaseCollection.class)
					cellValue = StringUtil.toString(((DatabaseCollection) value.getValue()).getXValues());
				else
					cellValue = value.getValue();

				int c;
				if (type instanceof DatabaseDistributionArgument)
					c = statistics.getDistributionHeader().getHeaderStart(type.getName());
				else
					c = statistics.getDataHeader().getHeaderStart(type.getName());
				ExcelUtil.createCell(row, c, null, cellValue, comments);
			}
		}
	}

	/**
	 * Joins the distribution symbol and its argument symbols; a symbol N with arguments mu and
	 * sigma gives "N(mu,sigma)".
	 */
	private StringBuilder createDistributionString(final DatabaseDistribution dist)
	{
		final StringBuilder buffer = new StringBuilder();
		buffer.append(dist.getSymbol());
		buffer.append('(');
		final Iterator<DatabaseDistributionArgument> i = dist.getArguments().iterator();
		while (i.hasNext())
		{
			final DatabaseDistributionArgument arg = i.next();
			buffer.append(arg.getSymbol());

			if (i.hasNext())
				buffer.append(",");
		}
		buffer.append(")");
		return buffer;
	}

	/**
	 * Removing an existing sheet of the same name makes a rewrite replace it; the new sheet is
	 * appended at the end of the workbook.
	 */
	private Sheet createSheet(String name)
	{
		final int pos = workbook.getSheetIndex(name);
		if (pos != -1)
			workbook.removeSheetAt(pos);
		return workbook.createSheet(name);
	}

	/**
	 * Returns null for empty text; each token first matches an existing reference by its full text
	 * before being split into a name and description. Keying by id collapses tokens that resolve
	 * to the same reference.
	 */
	private Map<Integer, DatabaseReference> createReferences(final String text)
	{
		if (StringUtil.isEmpty(text))
			return null;

		final Map<Integer, DatabaseReference> refs = new HashMap<Integer, DatabaseReference>(1);
		final StringTokenizer tokenizer = new StringTokenizer(text, REFERENCE_SEPARATOR);
		while (tokenizer.hasMoreElements())
		{
			final String refText = tokenizer.nextToken();
			DatabaseReference ref = database.getReference(refText);
			if (ref == null)
			{
				String name = null;
				String desc = null;
				final int div = refText.indexOf(NAME_REFERENCE_SEPARATOR);
				if (div != -1)
				{
					name = refText.substring(0, div);
					desc = refText.substring(div + 1);
				}
				else
					name = refText;

				ref = database.createReference(name, desc);
			}
			refs.put(ref.getId(), ref);
		}
		return refs;
	}

	/**
	 * Each token becomes a separate comment attached to the given entry or value.
	 */
	private void createComments(final AbstractDatabaseObject object, final String text)
	{
		if (StringUtil.isEmpty(text))
			return;

		final StringTokenizer tokenizer = new StringTokenizer(text, REFERENCE_SEPARATOR);
		while (tokenizer.hasMoreElements())
		{
			final String comText = tokenizer.nextToken();
			database.addComment(object, comText);
		}
	}

	/**
	 * A null unit leaves the cell empty; otherwise ExcelUtil renders the unit as rich text.
	 */
	protected void setUnit(final Cell cell, IUnit unit)
	{
		if (unit != null)
		{
			final RichTextString text = ExcelUtil.writeUnit(workbook, unit);
			cell.setCellValue(text);
		}
	}

	/**
	 * Built once per write, with a bold font and a solid fill colour set through ExcelUtil, then
	 * stored in exportInfo for reuse.
	 */
	protected CellStyle createSubHeaderStyle()
	{
		// TODO dispose styles
		CellStyle style = (CellStyle) exportInfo.get(SUB_HEADER_STYLE);
		if (style == null)
		{
			style = workbook.createCellStyle();
			final Font font = workbook.createFont();
			font.setBoldweight(Font.BOLDWEIGHT_BOLD);
			style.setFont(font);

			ExcelUtil.setBackgroundColor(workbook, style, (short) 0x2a, 0xe0, 0xe0, 0xf0);
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);

			exportInfo.put(SUB_HEADER_STYLE, style);
		}
		return style;
	}

	protected CellStyle createSubSubHeaderStyle()
	{
		// TODO dispose objects
		CellStyle style = (CellStyle) exportInfo.get(SUB_SUB_HEADER_STYLE);
		if (style == null)
		{
			style = workbook.createCellStyle();

			style.setBorderBottom(CellStyle.BORDER_THICK);
			ExcelUtil.setBackgroundColor(workbook, style, (short) 0x2a, 0xe0, 0xe0, 0xf0);
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);

			exportInfo.put(SUB_SUB_HEADER_STYLE, style);
		}
		return style;
	}

	/**
	 * Creates a new 14-point style and font on each call.
	 */
	protected CellStyle createLargeHeaderStyle()
	{
		// TODO dispose objects
		CellStyle largeHeaderStyle = null;

		largeHeaderStyle = workbook.createCellStyle();
		final Font font = workbook.createFont();
		font.setFontHeightInPoints((short) 14);
		largeHeaderStyle.setFont(font);
		return largeHeaderStyle;
	}

	/**
	 * Shared by every shaded cell of the write, since applyBackground requests it for each row.
	 */
	protected CellStyle createShadedStyle()
	{
		// TODO dispose styles
		CellStyle style = (CellStyle) exportInfo.get(SHADED_STYLE);
		if (style == null)
		{
			style = workbook.createCellStyle();

			ExcelUtil.setBackgroundColor(workbook, style, (short) 0x16, 0xe0, 0xe0, 0xe0);
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);

			exportInfo.put(SHADED_STYLE, style);
		}
		return style;
	}

	private CellStyle getWrapStyle()
	{
		CellStyle style = (CellStyle) exportInfo.get(STYLE_WRAP_TEXT);
		if (style == null)
		{
			style = workbook.createCellStyle();
			style.setWrapText(true);
		}
		return style;
	}

	/**
	 * Null is replaced by NULL_SUPPORT, so the read and write code can call notify methods without
	 * null checks.
	 */
	private void setProgressSupport(IProgressSupport support)
	{
		if (support == null)
			support = IProgressSupport.NULL_SUPPORT;
		this.support = support;
	}

	public static void main(String[] args) throws InvalidFormatException, IOException, SQLException
	{
		Resources.setApplicationName("faciliadb");

		DefaultDatabaseModel.getModel().initialize();
	}

	/**
	 * Works on the workbook most recently read or written by this instance.
	 */
	public void packColumns(final IProgressSupport support)
	{
		ExcelUtil.autoSetWidths(workbook, support);
	}

	/**
	 * Group node of the header tree: its width is the sum of its children's widths, and each
	 * child's start is the group's start plus the widths of the children before it.
	 */
	public static class SubHeader extends Header
	{

		List<Header> headers = new ArrayList<Header>();

		public SubHeader(final String name)
		{
			this(name, -1);
		}

		/**
		 * Returns -1 for an absent name, which callers treat as "no such column".
		 */
		public int getHeaderStart(final String name)
		{
			final Header h = getHeader(name);
			return h != null ? h.getStart() : -1;
		}

		public Header getHeader(final String name)
		{
			for (final Header h : headers)
			{
				if (h.getName().equals(name))
					return h;
			}
			return null;
		}

		public int getSize()
		{

			return headers.size();
		}

		public Header getHeader(final int index)
		{
			return headers.get(index);
		}

		public SubHeader(String name, int start)
		{
			super(name, start);
		}

		public <T extends Header> T add(final T header)
		{
			headers.add(header);
			header.setParent(this);
			return header;
		}

		public List<Header> getHeaders()
		{
			return headers;
		}

		/**
		 * A group at column 4 whose children each have width 1 places its third child at 6; a
		 * child not in the list gets the group's own start.
		 */
		public int getPosition(final Header child)
		{
			int pos = getStart();
			final int index = headers.indexOf(child);
			for (int i = 0; i < index; i++)
			{

				pos += headers.get(i).getWidth();
			}
			return pos;

		}

		/**
		 * A group with no children has width 0, so its end is one column before its start.
		 */
		public int getWidth()
		{
			int width = 0;
			for (final Header header : headers)
			{
				width += header.getWidth();
			}
			return width;
		}

		/**
		 * Only property headers are matched, by their property name, and the first match's column
		 * is returned.
		 */
		public int getColumn(final String property)
		{
			for (final Header h : headers)
			{
				if (h instanceof PropertyHeader)
				{
					final PropertyHeader ph = (PropertyHeader) h;
					if (property.equals(ph.getProperty()))
					{
						return ph.getStart();
					}
				}
			}
			return -1;
		}
	}

	public static class PropertyHeader extends Header
	{
		PropertyInfo<?> property;

		/**
		 * Headers built this way get an empty description.
		 */
		public PropertyHeader(String key, String name, final Class<?> type)
		{
			this(new PropertyInfo(key, name, (Class) type, ""));
		}

		public PropertyInfo<?> getInfo()
		{
			return property;
		}

		public PropertyHeader(final PropertyInfo<?> info)
		{
			super(info.getName());
			property = info;
		}

		public String getProperty()
		{
			return property.getName();
		}

	}

	/**
	 * Leaf of the header tree, one column wide; an explicit start is fixed, otherwise the position
	 * is derived from the parent.
	 */
	public static class Header
	{
		SubHeader parent;

		String name;

		private final int start;

		public Header(final String name)
		{
			this(name, -1);
		}

		public Header(final String name, int i)
		{
			this.name = name;
			start = i;
		}

		/**
		 * A header without a parent counts as last; otherwise the check uses the header's index in
		 * the parent's list.
		 */
		public boolean isLast()
		{
			if (parent == null)
			{
				return true;
			}
			return parent.getHeaders().indexOf(this) == parent.getHeaders().size() - 1;
		}

		public void setParent(final SubHeader subHeader)
		{
			parent = subHeader;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Order: an explicit start first, then 0 for a root, then the position computed by the
		 * parent.
		 */
		public int getStart()
		{
			if (start != -1)
				return start;
			if (parent == null)
				return 0;

			return parent.getPosition(this);
		}

		/**
		 * The end is inclusive: a header at column 3 with width 1 ends at 3.
		 */
		public int getEnd()
		{
			return getStart() + getWidth() - 1;
		}

		public int getWidth()
		{
			return 1;
		}
	}

	/**
	 * Takes effect only for reads that start after it is set, since readWorkbook checks the flag
	 * after all sheets are parsed.
	 */
	public void setCreateInstancesForAllDefinitions(boolean createInstances)
	{
		createInstancesForAllDefinitions = createInstances;
	}

}

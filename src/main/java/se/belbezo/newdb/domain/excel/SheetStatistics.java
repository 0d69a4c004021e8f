/*
 * Gathers, in one pass over a sheet's instances, the entries to export and which value types,
 * index lists, tags, distributions, references and comments they use, then builds the definition
 * header and the nested values header from that. The constructor does all the work in a fixed
 * order: entries are collected first, the flags are then narrowed by the property filter, and only
 * after that are the headers built, since header building reads the flags and type lists. Callers
 * then look up column positions through getDefinitionColumn, getValueColumn and
 * getIndexListColumn, which give -1 for a property the sheet does not carry.
 */
package se.belbezo.newdb.domain.excel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistributionArgument;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO.PropertyHeader;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO.SubHeader;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.util.DatabaseUtil;
import se.belbezo.newdb.util.IPropertyFilter;

/**
 * What one sheet of a database workbook holds and where its columns go. The values block has the
 * groups Parameter (name, unit), Dependencies (one column per index list), Data, Distribution,
 * References and Export info, in that order; the reader expects the dependencies from column 2.
 * Groups without columns are left out; Data, which the reader needs, has at least a Value column.
 */
public class SheetStatistics {

	/**
	 * Decides which properties become columns, and is also applied after collection to the tag,
	 * PDF, reference and comment flags.
	 */
	private final IPropertyFilter filter;

	/**
	 * Copied from the model at construction, so later changes to the model's lists do not alter
	 * these statistics.
	 */
	private final List<DatabaseDefinition> definitions;

	private final List<DatabaseEntry> entries = new ArrayList<DatabaseEntry>();

	private final List<String> definitionHeader = new ArrayList<String>();

	/**
	 * The linked set keeps first-seen order and drops index lists shared by several definitions,
	 * giving one dependency column per list.
	 */
	private final Set<DatabaseIndexList> indexLists = new LinkedHashSet<DatabaseIndexList>();

	/**
	 * Holds non-distribution value types in first-seen order; distribution arguments are kept in
	 * distributionTypes instead.
	 */
	private final List<DatabaseValueType> dataTypes = new ArrayList<DatabaseValueType>();

	private final List<DatabaseValueType> distributionTypes = new ArrayList<DatabaseValueType>();

	private boolean pdf;

	private boolean tags;

	private boolean entryReferences;

	private boolean entryComments;

	private final SubHeader valueHeader = new SubHeader(ExcelDatabaseIO.VALUE_HEADER_VALUES, 0);

	/**
	 * Stays null when no collected entry has index lists, which getIndexListColumn checks.
	 */
	private SubHeader dependencyHeader;

	private SubHeader dataHeader;

	private SubHeader distributionHeader;

	/**
	 * @param sheetName the sheet, or null for all definitions of the model and no values
	 * @param exportEmptyValues whether entries without any value or distribution are written
	 * @param valueTypes the value types to write, or null for all
	 */
	@SuppressWarnings("rawtypes")
	public SheetStatistics(String sheetName, IPropertyFilter filter, ExcelDatabaseModel model, boolean exportEmptyValues, boolean exportDefaultForEmpty,
			boolean exportDefaultIndices, Set valueTypes) {
		this.filter = filter;
		if (sheetName == null) {
			definitions = new ArrayList<DatabaseDefinition>(model.getDefinitions());
		} else {
			definitions = new ArrayList<DatabaseDefinition>(model.getSheetDefinitions(sheetName));
			// getSheetDefinitions above adds a missing sheet, so this index is never -1.
			int sheet = model.getSheetNames().indexOf(sheetName);
			for (DatabaseInstance instance : model.getInstances(sheet)) {
				tags |= !instance.getTags().isEmpty();
				ClosableIterator<List<DatabaseEntry>> i = model.iterateEntries(instance);
				try {
					while (i.hasNext()) {
						for (DatabaseEntry entry : i.next()) {
							// An entry with an empty value map and a null distribution is dropped
							// unless exportEmptyValues is true.
							if (exportEmptyValues || !entry.getValues().isEmpty() || entry.getDistribution() != null)
								addEntry(entry, valueTypes);
						}
					}
				} finally {
					// The iterator is closed in finally so it is released even when reading
					// entries throws.
					i.close();
				}
			}
		}
		// Flags are only narrowed here: one stays true only if some entry needed it and the filter
		// accepts the property. With a null sheetName nothing was collected, so all four stay
		// false.
		tags &= filter.acceptProperty(DatabaseInstance.TAGS.getName());
		pdf &= filter.acceptProperty(DatabaseEntry.PDF.getName());
		entryReferences &= filter.acceptProperty(AbstractDatabaseObject.REFERENCE.getName());
		entryComments &= filter.acceptProperty(AbstractDatabaseObject.COMMENT.getName());
		createDefinitionHeader();
		createValueHeader();
	}

	@SuppressWarnings("rawtypes")
	private void addEntry(DatabaseEntry entry, Set valueTypes) {
		entries.add(entry);
		indexLists.addAll(entry.getInstance().getDefinition().getIndexLists());
		for (DatabaseValue value : entry.getValues().values()) {
			DatabaseValueType type = value.getType();
			// Distribution arguments never become data columns; they only appear under
			// Distribution.
			if (type instanceof DatabaseDistributionArgument) {
				if (!distributionTypes.contains(type))
					distributionTypes.add(type);
			} else if ((valueTypes == null || valueTypes.contains(type) || DatabaseValueType.TYPE_LOOKUP_DATA.equals(type)) && !dataTypes.contains(type)) {
				dataTypes.add(type);
			}
		}
		// Each of these flags turns true at the first entry that has the feature and never turns
		// back.
		pdf |= entry.getDistribution() != null;
		entryReferences |= entry.getReferenceIds() != null && !entry.getReferenceIds().isEmpty();
		entryComments |= entry.getCommentIds() != null && !entry.getCommentIds().isEmpty();
	}

	private void createDefinitionHeader() {
		// Name, dependencies and unit come first, then the listed standard properties that at
		// least one definition sets, then any other keys in definition order; a repeated key keeps
		// its first position.
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(DatabaseDefinition.NAME.getKey());
		keys.add(DatabaseDefinition.DEPENDENCIES.getKey());
		keys.add(DatabaseDefinition.UNIT.getKey());
		for (String key : new String[] { DatabaseDefinition.FULL_NAME.getKey(), DatabaseDefinition.SYMBOL.getKey(),
				DatabaseDefinition.DESCRIPTION.getKey(), DatabaseDefinition.CATEGORY.getKey(), DatabaseDefinition.AUTHOR.getKey(),
				DatabaseDefinition.URL.getKey() }) {
			for (DatabaseDefinition def : definitions) {
				if (def.getProperty(key) != null)
					keys.add(key);
			}
		}
		for (DatabaseDefinition def : definitions)
			keys.addAll(def.getPropertyKeys());
		// The filter is applied only here, so even the name column is left out if the filter
		// rejects it.
		for (String key : keys) {
			if (filter.acceptProperty(key))
				definitionHeader.add(key);
		}
	}

	private void createValueHeader() {
		SubHeader parameter = valueHeader.add(new SubHeader(ExcelDatabaseIO.VALUE_HEADER_PARAMETER));
		parameter.add(new PropertyHeader(DatabaseDefinition.NAME));
		parameter.add(new PropertyHeader(DatabaseDefinition.UNIT));

		if (!indexLists.isEmpty()) {
			dependencyHeader = valueHeader.add(new SubHeader(ExcelDatabaseIO.VALUE_HEADER_DEPENDENCIES));
			for (DatabaseIndexList list : indexLists)
				dependencyHeader.add(new PropertyHeader(list.getName(), list.getName(), String.class));
		}

		dataHeader = new SubHeader(ExcelDatabaseIO.VALUE_HEADER_DATA);
		for (DatabaseValueType type : dataTypes) {
			// Lookup data takes x and y columns, plus cyclic and interpolation when the filter
			// accepts them, instead of a single column of its own metadata.
			if (DatabaseValueType.TYPE_LOOKUP_DATA.equals(type)) {
				dataHeader.add(new PropertyHeader(DatabaseCollection.X_VALUE));
				dataHeader.add(new PropertyHeader(DatabaseCollection.Y_VALUE));
				if (filter.acceptProperty(DatabaseCollection.CYCLIC.getName()))
					dataHeader.add(new PropertyHeader(DatabaseCollection.CYCLIC));
				if (filter.acceptProperty(DatabaseCollection.INTERPOLATION.getName()))
					dataHeader.add(new PropertyHeader(DatabaseCollection.INTERPOLATION));
			} else {
				dataHeader.add(new PropertyHeader(type.getMetadata()));
			}
		}
		// This keeps Data from being empty; e.g. a sheet whose entries only hold distribution
		// arguments, or a null sheetName, gets exactly this one Value column.
		if (dataHeader.getSize() == 0)
			dataHeader.add(new PropertyHeader(DatabaseValueType.TYPE_VALUE.getMetadata()));
		valueHeader.add(dataHeader);

		distributionHeader = new SubHeader(ExcelDatabaseIO.VALUE_HEADER_DISTRIBUTION);
		// Without pdf the group is built but not attached, so getDistributionHeader still returns
		// a non-null group that is not part of the values block.
		if (pdf) {
			distributionHeader.add(new PropertyHeader(DatabaseEntry.PDF));
			for (DatabaseValueType type : distributionTypes)
				distributionHeader.add(new PropertyHeader(type.getMetadata()));
			valueHeader.add(distributionHeader);
		}

		// The References group appears only if at least one of the two flags survived the filter.
		if (entryReferences || entryComments) {
			SubHeader references = valueHeader.add(new SubHeader(ExcelDatabaseIO.VALUE_HEADER_REFERENCES));
			if (entryReferences)
				references.add(new PropertyHeader(AbstractDatabaseObject.REFERENCE));
			if (entryComments)
				references.add(new PropertyHeader(AbstractDatabaseObject.COMMENT));
		}

		// Export info is built apart and attached only when at least one of its columns passes.
		SubHeader exportInfo = new SubHeader(ExcelDatabaseIO.VALUE_HEADER_EXPORT_INFO);
		if (tags)
			exportInfo.add(new PropertyHeader(DatabaseInstance.TAGS));
		if (filter.acceptProperty(DatabaseInstance.DBGUID.getName()))
			exportInfo.add(new PropertyHeader(DatabaseInstance.DBGUID));
		if (filter.acceptProperty(IDataObject.ID.getName()))
			exportInfo.add(new PropertyHeader(IDataObject.ID));
		if (filter.acceptProperty(DatabaseUtil.TYPE.getName()))
			exportInfo.add(new PropertyHeader(DatabaseUtil.TYPE));
		if (exportInfo.getSize() > 0)
			valueHeader.add(exportInfo);
	}

	public List<DatabaseDefinition> getDefinitions() {
		return definitions;
	}

	public List<DatabaseEntry> getEntries() {
		return entries;
	}

	public List<String> getDefinitionHeader() {
		return definitionHeader;
	}

	public int getDefinitionColumn(String property) {
		return definitionHeader.indexOf(property);
	}

	public SubHeader getValueHeader() {
		return valueHeader;
	}

	public SubHeader getDataHeader() {
		return dataHeader;
	}

	public SubHeader getDistributionHeader() {
		return distributionHeader;
	}

	/**
	 * The column of the property in any group of the values block, or -1.
	 */
	public int getValueColumn(String property) {
		// Groups are searched in block order and the first match wins, so a property present in
		// two groups resolves to the earlier column.
		for (Object group : valueHeader.getHeaders()) {
			// Every child added to valueHeader in createValueHeader is a SubHeader, so this cast
			// holds.
			int c = ((SubHeader) group).getColumn(property);
			if (c != -1)
				return c;
		}
		return -1;
	}

	public int getIndexListColumn(DatabaseIndexList list) {
		// The column is the start of the dependency header named after the list.
		return dependencyHeader != null ? dependencyHeader.getHeaderStart(list.getName()) : -1;
	}

	public List<DatabaseValueType> getDataTypes() {
		return dataTypes;
	}

	public List<DatabaseValueType> getDistributionTypes() {
		return distributionTypes;
	}

	public boolean hasPDF() {
		return pdf;
	}

	public boolean hasTags() {
		return tags;
	}

	public boolean hasEntryReferences() {
		return entryReferences;
	}

	public boolean hasEntryComments() {
		return entryComments;
	}
}

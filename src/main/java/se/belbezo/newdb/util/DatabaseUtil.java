package se.belbezo.newdb.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseDistributionArgument;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.EEditPermission;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO;
import se.belbezo.newdb.domain.excel.ExcelDatabaseLogEntry;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelException;

/**
 * Helpers for the parameter database: permissions, copying instances between models, index
 * combinations, texts and the schema of a new database.
 */
public class DatabaseUtil {

	/** The type of the model object a value set was exported from. */
	public static final PropertyInfo<String> TYPE = new PropertyInfo<String>("Type", "Type", String.class, "Type of the exported object");

	/** Resource holding the CREATE statements of an empty database. */
	public static final String SCHEMA = "/se/belbezo/newdb/schema.sql";

	protected DatabaseUtil() {
	}

	/**
	 * Position of the object with this id in the collection's iteration order, or -1.
	 */
	public static int indexOf(Collection<? extends AbstractDatabaseObject> objects, int id) {
		int i = 0;
		for (AbstractDatabaseObject o : objects) {
			if (o.getId() == id)
				return i;
			i++;
		}
		return -1;
	}

	private static DatabaseRole role(IDatabaseModel model) {
		return model != null && model.getCurrentProject() != null ? model.getCurrentRole() : null;
	}

	public static boolean canCreateDefinition(IDatabaseModel model) {
		DatabaseRole role = role(model);
		return role != null && (role.isAdministrator() || role.isOperator());
	}

	/**
	 * A workbook's model has no users, hence no role: the parameters exported into it create their
	 * tags and instances there. In a database the role decides.
	 */
	public static boolean canCreateInstance(IDatabaseModel model) {
		return model instanceof ExcelDatabaseModel || canCreateDefinition(model);
	}

	public static boolean canEditDefinition(IDatabaseModel model, DatabaseDefinition definition) {
		DatabaseRole role = role(model);
		return definition != null && role != null && (role.isAdministrator() || role.isOperator());
	}

	/**
	 * Administrators may edit any instance that is open; operators only their own.
	 */
	public static boolean canEditInstance(IDatabaseModel model, DatabaseInstance instance) {
		DatabaseRole role = role(model);
		if (instance == null || role == null || model.getPermissions(instance) != EEditPermission.OPEN)
			return false;
		return role.isAdministrator() || (role.isOperator() && instance.getOwner() == model.getCurrentUser());
	}

	public static boolean canDeleteInstance(IDatabaseModel model, DatabaseInstance instance) {
		return canEditInstance(model, instance);
	}

	/**
	 * Instances whose values may be replaced by an import: drafts, rejected or without a state.
	 */
	public static boolean checkUsabilityCanImport(DatabaseUsabilityType type) {
		return type == null || type.getId() == 1 || type.getId() == 4;
	}

	public static List<DatabaseInstance> getEditableInstances(DatabaseDefinition definition, IDatabaseModel model) {
		List<DatabaseInstance> result = new ArrayList<DatabaseInstance>();
		List<DatabaseInstance> instances = model.getInstances(definition);
		if (instances != null) {
			for (DatabaseInstance instance : instances) {
				if (canEditInstance(model, instance))
					result.add(instance);
			}
		}
		return result;
	}

	/**
	 * Sorts by tags, putting the given instance first.
	 */
	public static void sort(List<DatabaseInstance> instances, final DatabaseInstance first) {
		Collections.sort(instances, new Comparator<DatabaseInstance>() {
			@Override
			public int compare(DatabaseInstance a, DatabaseInstance b) {
				if (a == first)
					return b == first ? 0 : -1;
				if (b == first)
					return 1;
				return String.valueOf(a.getTags()).compareToIgnoreCase(String.valueOf(b.getTags()));
			}
		});
	}

	/**
	 * The definition properties map from the old-style fields; null fields are left out.
	 */
	public static Map<String, Object> getProperties(String fullName, String description, String author, DatabaseCategory category, String url,
			ISymbol symbol) {
		Map<String, Object> properties = new HashMap<String, Object>();
		putIfSet(properties, DatabaseDefinition.FULL_NAME.getKey(), fullName);
		putIfSet(properties, DatabaseDefinition.DESCRIPTION.getKey(), description);
		putIfSet(properties, DatabaseDefinition.AUTHOR.getKey(), author);
		putIfSet(properties, DatabaseDefinition.CATEGORY.getKey(), category);
		putIfSet(properties, DatabaseDefinition.URL.getKey(), url);
		putIfSet(properties, DatabaseDefinition.SYMBOL.getKey(), symbol);
		return properties;
	}

	private static void putIfSet(Map<String, Object> map, String key, Object value) {
		if (value != null)
			map.put(key, value);
	}

	/**
	 * The value type of this name in the model, created when the model does not have it. Locked on
	 * the model, as background checks may ask for the same new type at once.
	 */
	public static DatabaseValueType createType(IDatabaseModel model, Class<?> clazz, String name, String description) {
		synchronized (model) {
			DatabaseValueType type = model.getValueType(name);
			if (type == null)
				type = model.createValueType(name, clazz, description);
			return type;
		}
	}

	/**
	 * The name under which a distribution is stored: its metadata group.
	 */
	public static String createDistributionName(FunctionDistributionMetadata metadata) {
		return metadata.getGroup();
	}

	/**
	 * The entry's distribution as parser text, e.g. "N(1, 0.5)": the distribution symbol and the
	 * entry's argument values in order, the truncation bounds last when both are set. Empty when
	 * the entry has no distribution.
	 */
	public static String createDistributionString(DatabaseEntry entry) {
		return createDistributionString(entry, null);
	}

	/**
	 * As createDistributionString(entry). The flags of use tell which argument names are also
	 * statistics of an entry (not "Min" and "Max"); every argument is written with its own value.
	 */
	public static String createDistributionString(DatabaseEntry entry, Map<String, Boolean> use) {
		DatabaseDistribution dist = entry.getDistribution();
		if (dist == null)
			return "";
		List<String> values = new ArrayList<String>();
		Object trMin = null;
		Object trMax = null;
		for (DatabaseDistributionArgument arg : dist.getArguments()) {
			Object value = entry.getObject(arg);
			if (arg.getName().equals(AbstractDistribution.TR_MIN_METADATA.getName()))
				trMin = value;
			else if (arg.getName().equals(AbstractDistribution.TR_MAX_METADATA.getName()))
				trMax = value;
			else
				values.add(formatArgument(value));
		}
		if (trMin != null && trMax != null) {
			values.add(formatArgument(trMin));
			values.add(formatArgument(trMax));
		}
		StringBuilder buffer = new StringBuilder(dist.getSymbol()).append('(');
		for (int i = 0; i < values.size(); i++)
			buffer.append(i > 0 ? ", " : "").append(values.get(i));
		return buffer.append(')').toString();
	}

	private static String formatArgument(Object value) {
		if (value instanceof DatabaseCollection)
			value = ((DatabaseCollection) value).getXValues();
		if (value instanceof double[]) {
			List<Double> list = new ArrayList<Double>();
			for (double d : (double[]) value)
				list.add(d);
			value = list;
		}
		if (value instanceof Collection) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (Collection<?>) value)
				b.append(b.length() > 1 ? " " : "").append(o);
			return b.append(']').toString();
		}
		return String.valueOf(value);
	}

	/**
	 * Options for writing a workbook (see ExcelDatabaseIO.write): the five flags, and all
	 * definition, value and export-info properties accepted.
	 */
	public static Map<Object, Object> createExportOptions(boolean exportEmptyValues, boolean exportDefaultForEmpty, boolean exportDefaultIndices,
			boolean packColumns, boolean openAfter) {
		Map<Object, Object> options = new HashMap<Object, Object>();
		options.put("export-empty-values", exportEmptyValues);
		options.put("export-default-for-empty", exportDefaultForEmpty);
		options.put("export-default-indices", exportDefaultIndices);
		options.put("pack-columns", packColumns);
		options.put("open-after", openAfter);
		for (PropertyInfo<?> info : new PropertyInfo<?>[] { DatabaseDefinition.NAME, DatabaseDefinition.DEPENDENCIES, DatabaseDefinition.UNIT,
				DatabaseDefinition.FULL_NAME, DatabaseDefinition.DESCRIPTION, DatabaseDefinition.CATEGORY, DatabaseDefinition.AUTHOR,
				DatabaseDefinition.SYMBOL, DatabaseDefinition.URL, AbstractDatabaseObject.COMMENT, AbstractDatabaseObject.REFERENCE, DatabaseEntry.PDF,
				DatabaseInstance.TAGS, DatabaseInstance.DBGUID, IDataObject.ID, TYPE, DatabaseCollection.CYCLIC, DatabaseCollection.INTERPOLATION })
			options.put(info.getName(), true);
		return options;
	}

	/** The texts of the items, one per line. */
	private static <T> String join(List<T> items, Function<T, String> text) {
		StringBuilder buffer = new StringBuilder();
		if (items != null) {
			for (T item : items)
				buffer.append(buffer.length() > 0 ? "\n" : "").append(text.apply(item));
		}
		return buffer.toString();
	}

	public static String getFormattedCommentText(List<DatabaseComment> comments) {
		return join(comments, c -> (c.getUser() != null ? c.getUser().getName() + ": " : "") + c.getComment());
	}

	public static String getFormattedReferenceText(List<DatabaseReference> references) {
		return join(references, r -> r.getName() + (r.getDescription() != null && !r.getDescription().equals(r.getName()) ? ": " + r.getDescription() : ""));
	}

	/**
	 * Comments one per line, as written to and read from a workbook cell.
	 */
	public static String getCommentText(List<DatabaseComment> comments) {
		return join(comments, DatabaseComment::getComment);
	}

	/**
	 * References one per line as "name#description" (just the name without a description), as
	 * read back from a workbook cell.
	 */
	public static String getReferenceText(List<DatabaseReference> references) {
		return join(references, r -> r.getName() + (r.getDescription() != null ? ExcelDatabaseIO.NAME_REFERENCE_SEPARATOR + r.getDescription() : ""));
	}

	/**
	 * Every combination of indices of the definition's index lists, the last list varying fastest.
	 * A definition without index lists gives one empty combination. With includeAll false,
	 * nothing is given for a definition having an empty index list.
	 */
	public static Iterator<DatabaseIndex[]> iterateIndices(DatabaseDefinition definition, final boolean includeAll) {
		final List<DatabaseIndexList> lists = definition.getIndexLists() != null ? definition.getIndexLists() : Collections.<DatabaseIndexList> emptyList();
		final int n = lists.size();
		final int[] counter = new int[n];
		boolean empty = false;
		for (DatabaseIndexList list : lists)
			empty |= list.getIndices().isEmpty();
		final boolean none = empty;
		return new Iterator<DatabaseIndex[]>() {
			boolean done = none;

			@Override
			public boolean hasNext() {
				return !done;
			}

			@Override
			public DatabaseIndex[] next() {
				if (done)
					throw new NoSuchElementException();
				DatabaseIndex[] indices = new DatabaseIndex[n];
				for (int i = 0; i < n; i++)
					indices[i] = lists.get(i).getIndices().get(counter[i]);
				int i = n - 1;
				while (i >= 0 && ++counter[i] == lists.get(i).getIndices().size()) {
					counter[i] = 0;
					i--;
				}
				done = i < 0;
				return indices;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public static List<ExcelDatabaseLogEntry> readFiles(ExcelDatabaseModel model, File[] files, Set<PropertyInfo<?>> infos, IProgressSupport support)
			throws ExcelException {
		return readFiles(model, files, infos, false, support);
	}

	/**
	 * Reads the Excel files into the model and returns what went wrong row by row.
	 */
	public static List<ExcelDatabaseLogEntry> readFiles(ExcelDatabaseModel model, File[] files, Set<PropertyInfo<?>> infos,
			boolean createInstancesForAllDefinitions, IProgressSupport support) throws ExcelException {
		List<ExcelDatabaseLogEntry> log = new ArrayList<ExcelDatabaseLogEntry>();
		if (support == null)
			support = IProgressSupport.NULL_SUPPORT;
		for (int i = 0; i < files.length; i++) {
			ExcelDatabaseIO io = new ExcelDatabaseIO();
			io.setCreateInstancesForAllDefinitions(createInstancesForAllDefinitions);
			if (infos != null) {
				for (PropertyInfo<?> info : infos)
					io.addPropertyInfo(info);
			}
			io.read(model, files[i], new DefaultProgressSupport(support, 100 * i / files.length, 100 * (i + 1) / files.length));
			if (io.getLog() != null)
				log.addAll(io.getLog());
		}
		return log;
	}

	/**
	 * Copies the instance with its definition (and what that needs), tags, property values and
	 * entries into the target model, and returns the copy.
	 */
	public static DatabaseInstance copyInstance(IDatabaseModel source, IDatabaseModel target, DatabaseInstance instance) {
		DatabaseDefinition definition = copyDefinition(target, instance.getDefinition());
		DatabaseInstance copy = target.createInstance(definition, instance.getGuid() != null ? instance.getGuid() : GUID.create(),
				copyTags(target, instance.getTags()), null);
		copyProperties(target, instance, copy);
		copyEntries(source, target, instance, copy);
		return copy;
	}

	/**
	 * Replaces the tags and values of the target instance by those of the source instance.
	 */
	public static void updateInstance(IDatabaseModel source, IDatabaseModel target, DatabaseInstance sourceInstance, DatabaseInstance targetInstance) {
		target.updateInstance(targetInstance, copyTags(target, sourceInstance.getTags()), target.getCurrentUser());
		copyProperties(target, sourceInstance, targetInstance);
		copyEntries(source, target, sourceInstance, targetInstance);
	}

	private static DatabaseDefinition copyDefinition(IDatabaseModel target, DatabaseDefinition definition) {
		DatabaseDefinition copy = target.getDefinition(definition.getName());
		if (copy != null)
			return copy;
		DatabaseUnit unit = null;
		if (definition.getUnit() != null) {
			unit = target.getUnit(definition.getUnit().getName());
			if (unit == null)
				unit = target.createUnit(definition.getUnit().getName());
		}
		List<DatabaseIndexList> lists = new ArrayList<DatabaseIndexList>();
		for (DatabaseIndexList list : definition.getIndexLists())
			lists.add(copyIndexList(target, list));
		Map<String, Object> properties = new HashMap<String, Object>(definition.getProperties());
		DatabaseCategory category = definition.getCategory();
		if (category != null) {
			DatabaseCategory targetCategory = target.getCategory(category.getName());
			if (targetCategory == null)
				targetCategory = target.createCategory(category.getName(), category.getDescription());
			properties.put(DatabaseDefinition.CATEGORY.getKey(), targetCategory);
		}
		copy = target.createDefinition(definition.getName(), unit, lists, properties);
		if (target.getDefinition(copy.getName()) == null && target instanceof se.belbezo.newdb.domain.AbstractDatabaseModel)
			((se.belbezo.newdb.domain.AbstractDatabaseModel) target).addDefinition(copy);
		return copy;
	}

	private static DatabaseIndexList copyIndexList(IDatabaseModel target, DatabaseIndexList list) {
		DatabaseIndexList copy = target.getIndexList(list.getName());
		if (copy == null) {
			DatabaseIndexList parent = list.getParent() != null ? copyIndexList(target, list.getParent()) : null;
			List<DatabaseIndex> indices = new ArrayList<DatabaseIndex>();
			for (DatabaseIndex index : list.getIndices()) {
				DatabaseIndex targetIndex = parent != null ? parent.getIndexByName(index.getName()) : null;
				indices.add(targetIndex != null ? targetIndex : target.createIndex(index.getName()));
			}
			copy = target.addIndexList(list.getName(), list.getType(), parent, list.getDescription(), indices);
		}
		return copy;
	}

	private static List<DatabaseTag> copyTags(IDatabaseModel target, List<DatabaseTag> tags) {
		List<DatabaseTag> copies = new ArrayList<DatabaseTag>();
		for (DatabaseTag tag : tags) {
			DatabaseTag copy = target.getTag(tag.getName());
			copies.add(copy != null ? copy : target.createTag(tag.getName()));
		}
		return copies;
	}

	private static void copyProperties(IDatabaseModel target, AbstractDatabaseObject from, AbstractDatabaseObject to) {
		if (from.getPropertyValues() == null)
			return;
		List<DatabasePropertyValue> values = new ArrayList<DatabasePropertyValue>();
		for (DatabasePropertyValue value : from.getPropertyValues().values()) {
			DatabasePropertyType type = target.getPropertyType(value.getType().getName());
			if (type == null)
				type = target.createPropertyType(value.getType().getName(), value.getType().getType(), value.getType().getDescription());
			values.add(target.createPropertyValue(type, value.getValue()));
		}
		target.setPropertyValues(to, values);
	}

	private static void copyEntries(IDatabaseModel source, IDatabaseModel target, DatabaseInstance from, DatabaseInstance to) {
		DatabaseDefinition definition = to.getDefinition();
		se.belbezo.newdb.domain.sql.ClosableIterator<List<DatabaseEntry>> i = source.iterateEntries(from);
		try {
			while (i.hasNext()) {
				for (DatabaseEntry entry : i.next()) {
					DatabaseIndex[] indices = new DatabaseIndex[entry.getIndices().size()];
					for (int d = 0; d < indices.length; d++)
						indices[d] = definition.getIndexList(d).getIndexByName(entry.getIndex(d).getName());
					DatabaseEntry copy = target.getEntry(to, indices);
					if (copy == null)
						copy = target.createEntryFor(to, indices);
					DatabaseDistribution dist = entry.getDistribution() != null
							? target.getDistribution(entry.getDistribution().getFullName(), entry.getDistribution().getVersion())
							: null;
					Map<DatabaseValueType, DatabaseValue> values = new LinkedHashMap<DatabaseValueType, DatabaseValue>();
					for (DatabaseValue value : entry.getValues().values()) {
						DatabaseValueType type = value.getType() instanceof DatabaseDistributionArgument ? value.getType()
								: createType(target, value.getType().getType(), value.getType().getName(), value.getType().getDescription());
						values.put(type, new DatabaseValue(-1, type, value.getValue(), GUID.create()));
					}
					target.updateEntry(copy, dist, values);
					if (entry.getReferenceIds() != null && !entry.getReferenceIds().isEmpty()) {
						List<DatabaseReference> refs = new ArrayList<DatabaseReference>();
						for (DatabaseReference ref : source.getReferences(entry.getReferenceIds())) {
							DatabaseReference targetRef = target.getReference(ref.getName());
							refs.add(targetRef != null ? targetRef : target.createReference(ref.getName(), ref.getDescription()));
						}
						target.setReferences(copy, refs);
					}
					if (entry.getCommentIds() != null) {
						List<String> existing = new ArrayList<String>();
						if (copy.getCommentIds() != null) {
							for (DatabaseComment comment : target.getComments(copy.getCommentIds()))
								existing.add(comment.getComment());
						}
						for (DatabaseComment comment : source.getComments(entry.getCommentIds())) {
							if (!existing.contains(comment.getComment()))
								target.addComment(copy, comment.getComment());
						}
					}
				}
			}
		} finally {
			i.close();
		}
	}

	/**
	 * Creates the tables of an empty database from the schema resource. Does nothing when the
	 * database already has them.
	 * 
	 * @return true when the tables were created
	 */
	public static boolean createSchema(Connection con) throws SQLException {
		ResultSet rs = con.getMetaData().getTables(null, null, "TBLPROJECTS", null);
		boolean exists = rs.next();
		rs.close();
		if (exists)
			return false;
		StringBuilder text = new StringBuilder();
		try {
			InputStream in = DatabaseUtil.class.getResourceAsStream(SCHEMA);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().startsWith("--"))
						text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
			throw new SQLException("Cannot read " + SCHEMA, e);
		}
		Statement stmt = con.createStatement();
		try {
			for (String sql : text.toString().split(";")) {
				if (sql.trim().length() > 0)
					stmt.execute(sql.trim());
			}
		} finally {
			stmt.close();
		}
		return true;
	}
}

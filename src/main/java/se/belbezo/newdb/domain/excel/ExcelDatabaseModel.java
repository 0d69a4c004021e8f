package se.belbezo.newdb.domain.excel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.util.Util;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.SimpleDatabaseModel;
import se.belbezo.newdb.domain.sql.AbstractDatabaseIterator;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * The content of a database workbook: an in-memory model whose definitions and instances are
 * also placed on named sheets. Distributions and value types are taken from the connected
 * database, when there is one, so distributions read from a sheet are the database's.
 */
public class ExcelDatabaseModel extends SimpleDatabaseModel {

	private final List<Sheet> sheets = new ArrayList<Sheet>();

	private final List<DatabasePropertyValue> propertyValues = new ArrayList<DatabasePropertyValue>();

	private static class Sheet {
		String name;

		final List<DatabaseDefinition> definitions = new ArrayList<DatabaseDefinition>();

		final List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>();

		Sheet(String name) {
			this.name = name;
		}
	}

	public ExcelDatabaseModel() {
		clear();
	}

	/**
	 * Empties the model, which keeps the value types and distributions of the database (or the
	 * value and lookup data types when not logged in).
	 */
	@Override
	public void clear() {
		super.clear();
		propertyValues.clear();
		if (DefaultDatabaseModel.isLoggedIn()) {
			DefaultDatabaseModel model = DefaultDatabaseModel.getModel();
			for (DatabaseValueType type : model.getValueTypes())
				addValueType(type);
			for (String name : new String[] { DatabaseValueType.TYPE_VALUE.getName(), DatabaseValueType.TYPE_LOOKUP_DATA.getName() }) {
				if (model.getValueType(name) == null)
					addValueType(name.equals(DatabaseValueType.TYPE_VALUE.getName()) ? DatabaseValueType.TYPE_VALUE : DatabaseValueType.TYPE_LOOKUP_DATA);
			}
			try {
				AbstractDatabaseIterator<DatabaseDistribution> i = BelbezoDatabase.getDatabase().getDistributionCache().iterate();
				while (i.hasNext())
					addDistribution(i.next());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			addValueType(DatabaseValueType.TYPE_VALUE);
			addValueType(DatabaseValueType.TYPE_LOOKUP_DATA);
		}
	}

	@Override
	public void clearCurrentProject() {
		super.clearCurrentProject();
		if (sheets != null) {
			for (Sheet sheet : sheets) {
				sheet.definitions.clear();
				sheet.instances.clear();
			}
		}
	}

	public int getNumberOfSheets() {
		return sheets.size();
	}

	public String getSheet(int index) {
		return sheets.get(index).name;
	}

	public List<String> getSheetNames() {
		List<String> names = new ArrayList<String>();
		for (Sheet sheet : sheets)
			names.add(sheet.name);
		return names;
	}

	private Sheet sheet(String name) {
		for (Sheet sheet : sheets) {
			if (sheet.name.equals(name))
				return sheet;
		}
		return addSheetImpl(sheets.size(), name);
	}

	private Sheet addSheetImpl(int index, String name) {
		Sheet sheet = new Sheet(name);
		sheets.add(index, sheet);
		return sheet;
	}

	public void addSheet(String name) {
		sheet(name);
	}

	public void addSheet(int index, String name) {
		addSheetImpl(index, name);
	}

	public void removeSheet(int index) {
		sheets.remove(index);
	}

	public void setSheetName(int index, String name) {
		sheets.get(index).name = name;
	}

	public List<DatabaseDefinition> getSheetDefinitions(String sheetName) {
		return sheet(sheetName).definitions;
	}

	public List<DatabaseDefinition> getDefinitions(int sheet) {
		return sheets.get(sheet).definitions;
	}

	public List<DatabaseInstance> getInstances(int sheet) {
		return sheets.get(sheet).instances;
	}

	/**
	 * Adds the definition to the model (unless there) and to the named sheet.
	 */
	public void addDefinition(String sheetName, DatabaseDefinition definition) {
		addDefinition(sheets.indexOf(sheet(sheetName)), definition);
	}

	public void addDefinition(int sheet, DatabaseDefinition definition) {
		if (getDefinition(definition.getName()) == null)
			addDefinition(definition);
		if (!sheets.get(sheet).definitions.contains(definition))
			sheets.get(sheet).definitions.add(definition);
	}

	public void removeDefinition(int sheet, DatabaseDefinition definition) {
		sheets.get(sheet).definitions.remove(definition);
	}

	public void addInstance(String sheetName, DatabaseInstance instance) {
		addInstance(sheets.indexOf(sheet(sheetName)), instance);
	}

	/**
	 * Adds the instance to the sheet, and to the model when it comes from elsewhere. Its
	 * definition is put on the sheet too when no sheet has it, so the workbook defines every
	 * parameter it holds values of.
	 */
	public void addInstance(int sheet, DatabaseInstance instance) {
		if (!getInstances().contains(instance))
			addInstanceImpl(instance);
		DatabaseDefinition definition = instance.getDefinition();
		boolean defined = false;
		for (Sheet s : sheets)
			defined |= s.definitions.contains(definition);
		if (!defined)
			addDefinition(sheet, definition);
		if (!sheets.get(sheet).instances.contains(instance))
			sheets.get(sheet).instances.add(instance);
	}

	public void removeInstance(int sheet, DatabaseInstance instance) {
		sheets.get(sheet).instances.remove(instance);
	}

	/**
	 * An instance of the definition with the same GUID (when given), tags and property values,
	 * or null.
	 */
	public DatabaseInstance getInstance(GUID guid, List<DatabaseTag> tags, DatabaseDefinition definition,
			Map<String, DatabasePropertyValue> propertyValues) {
		for (DatabaseInstance instance : getInstances(definition)) {
			if ((guid == null || guid.equals(instance.getGuid())) && instance.getTags().equals(tags)
					&& Util.safeEquals(instance.getPropertyValues(), propertyValues))
				return instance;
		}
		return null;
	}

	/**
	 * The property value of this type and value made earlier, or null.
	 */
	public DatabasePropertyValue getPropertyValue(DatabasePropertyType type, Object value) {
		for (DatabasePropertyValue propertyValue : propertyValues) {
			if (propertyValue.getType() == type && Util.safeEquals(propertyValue.getValue(), value))
				return propertyValue;
		}
		return null;
	}

	@Override
	public DatabasePropertyValue createPropertyValue(DatabasePropertyType propertyType, Object value) {
		DatabasePropertyValue propertyValue = super.createPropertyValue(propertyType, value);
		propertyValues.add(propertyValue);
		return propertyValue;
	}

	@Override
	public void setPropertyValues(AbstractDatabaseObject object, Map<String, DatabasePropertyValue> values) {
		object.setPropertyValues(values);
	}
}

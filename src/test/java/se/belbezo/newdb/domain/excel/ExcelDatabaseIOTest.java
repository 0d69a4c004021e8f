/*
 * Round-trips ExcelDatabaseModel contents through an .xlsx file with ExcelDatabaseIO and checks
 * them in a second model that read the file. The first test builds a definition with a unit, full
 * name and index list, an instance with a GUID and tag, and entries holding a value, a
 * distribution and a lookup table. The other two tests check that an HTML description and a table
 * without y values survive. Only the first test touches the Derby database, and only to copy its
 * distributions into both models before shutting it down.
 */
package se.belbezo.newdb.domain.excel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseInterpolationType;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.sql.AbstractDatabaseIterator;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Writes a workbook model to an Excel file and reads it back; its distributions are those of an
 * embedded Derby database.
 */
public class ExcelDatabaseIOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesAndReadsBackDefinitionsAndValues() throws Exception {
		String url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		// create=true makes a new database inside the test's temporary folder.
		BelbezoDatabase.getDatabase().connect(url + ";create=true", "", "");
		ExcelDatabaseModel model = new ExcelDatabaseModel();
		ExcelDatabaseModel read = new ExcelDatabaseModel();
		// Both models, the one that writes and the one that reads, receive the same distributions
		// from the database's cache.
		for (ExcelDatabaseModel m : Arrays.asList(model, read)) {
			AbstractDatabaseIterator<DatabaseDistribution> i = BelbezoDatabase.getDatabase().getDistributionCache().iterate();
			while (i.hasNext())
				m.addDistribution(i.next());
		}
		// Disconnected and shut down before any workbook is built, so writing and reading use only
		// what the models hold.
		BelbezoDatabase.getDatabase().disconnect();
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as an exception.
		}
		model.addSheet("Sheet1");
		List<DatabaseIndex> nuclides = Arrays.asList(model.createIndex("Cs137"), model.createIndex("I129"));
		// Type NONE, with the two nuclides as its indices.
		DatabaseIndexList list = model.addIndexList("Nuclide", DatabaseIndexList.IndexListType.NONE, null, null, nuclides);
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(DatabaseDefinition.FULL_NAME.getKey(), "Distribution coefficient");
		// The full name travels in the property map under FULL_NAME's key.
		DatabaseDefinition def = model.createDefinition("k_d", model.createUnit("m3/kg"), Collections.singletonList(list), properties);
		model.addDefinition("Sheet1", def);
		GUID guid = GUID.create();
		DatabaseInstance instance = model.createInstance(def, guid, Collections.singletonList(model.createTag("clay")), null);
		model.addInstance("Sheet1", instance);
		// This entry is for Cs137 alone; I129 gets its own entry below.
		DatabaseEntry entry = model.createEntryFor(instance, new DatabaseIndex[] { nuclides.get(0) });
		entry.setValue(DatabaseValueType.TYPE_VALUE, 0.5);
		IDistribution normal = DistributionParser.getInstance().parse("Norm(0.5, 0.1)");
		// A copy of the entry's values, holding the 0.5 just set, goes with the distribution.
		model.updateEntry(entry, normal, new HashMap<DatabaseValueType, DatabaseValue>(entry.getValues()));
		// A two-point table mapping x values 0 and 10 to y values 1 and 2, for I129.
		DatabaseCollection table = new DatabaseCollection(-1, new ArrayList<Double>(Arrays.asList(0.0, 10.0)), new ArrayList<Double>(Arrays.asList(1.0, 2.0)),
				DatabaseCollectionType.MAP, DatabaseInterpolationType.INTERPOLATION_USE_END_VALUES, false);
		model.createEntryFor(instance, new DatabaseIndex[] { nuclides.get(1) }).setValue(DatabaseValueType.TYPE_LOOKUP_DATA, table);

		File file = new File(folder.getRoot(), "values.xlsx");
		new ExcelDatabaseIO().write(model, file, DatabaseUtil.createExportOptions(true, false, false, false, false), null);
		// Read into a separate model, so every check below sees only what the file carried.
		new ExcelDatabaseIO().read(read, file, IProgressSupport.NULL_SUPPORT);

		DatabaseDefinition readDef = read.getDefinition("k_d");
		assertEquals("m3/kg", readDef.getUnit().getName());
		assertEquals("Distribution coefficient", readDef.getFullName());
		assertEquals("Nuclide", readDef.getIndexList(0).getName());
		// get(0): one instance was written for k_d.
		DatabaseInstance readInstance = read.getInstances(readDef).get(0);
		assertEquals(guid, readInstance.getGuid());
		assertEquals("clay", readInstance.getTags().get(0).getName());
		DatabaseIndexList readList = readDef.getIndexList(0);
		// Indices are looked up by name in the read list, since the ones built above belong to the
		// first model.
		DatabaseEntry cs = read.getEntry(readInstance, new DatabaseIndex[] { readList.getIndexByName("Cs137") });
		assertEquals(0.5, cs.getObject(DatabaseValueType.TYPE_VALUE));
		// Distributions are compared as new-style text, not as objects.
		assertEquals(DistributionParser.createStringNewStyle(normal), DistributionParser.createStringNewStyle(read.createDistribution(cs)));
		// Every value of the entry, keyed by type name, must read back equal, not only TYPE_VALUE.
		assertEquals(byName(entry), byName(cs));
		DatabaseEntry i = read.getEntry(readInstance, new DatabaseIndex[] { readList.getIndexByName("I129") });
		DatabaseCollection readTable = (DatabaseCollection) i.getObject(DatabaseValueType.TYPE_LOOKUP_DATA);
		assertEquals(Arrays.asList(0.0, 10.0), readTable.getXValues());
		assertEquals(Arrays.asList(1.0, 2.0), readTable.getYValues());
	}

	@Test
	public void descriptionReadsBackAsTheHtmlWritten() throws Exception {
		ExcelDatabaseModel model = new ExcelDatabaseModel();
		model.addSheet("Sheet1");
		// The entities and the <br> tag must read back as written, neither decoded nor escaped a
		// second time.
		String description = "Density a&lt;b &amp; c&#39;s<br>Second paragraph";
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(DatabaseDefinition.DESCRIPTION.getKey(), description);
		model.addDefinition("Sheet1", model.createDefinition("rho", model.createUnit("kg/m3"), Collections.<DatabaseIndexList> emptyList(), properties));

		File file = new File(folder.getRoot(), "description.xlsx");
		new ExcelDatabaseIO().write(model, file, DatabaseUtil.createExportOptions(true, false, false, false, false), null);
		ExcelDatabaseModel read = new ExcelDatabaseModel();
		new ExcelDatabaseIO().read(read, file, IProgressSupport.NULL_SUPPORT);

		assertEquals(description, read.getDefinition("rho").getDescription());
	}

	@Test
	public void writesLookupTableWithoutYValues() throws Exception {
		ExcelDatabaseModel model = new ExcelDatabaseModel();
		model.addSheet("Sheet1");
		DatabaseDefinition def = model.createDefinition("t", model.createUnit("y"), Collections.<DatabaseIndexList> emptyList(), new HashMap<String, Object>());
		model.addDefinition("Sheet1", def);
		DatabaseInstance instance = model.createInstance(def, GUID.create(), Collections.singletonList(model.createTag("clay")), null);
		model.addInstance("Sheet1", instance);
		// The y list is empty, giving a table of x values only.
		DatabaseCollection times = new DatabaseCollection(-1, new ArrayList<Double>(Arrays.asList(0.0, 10.0)), new ArrayList<Double>(),
				DatabaseCollectionType.MAP, DatabaseInterpolationType.INTERPOLATION_USE_END_VALUES, false);
		// An empty index array: t has no index lists, so its one entry is keyed by none.
		model.createEntryFor(instance, new DatabaseIndex[0]).setValue(DatabaseValueType.TYPE_LOOKUP_DATA, times);

		File file = new File(folder.getRoot(), "times.xlsx");
		new ExcelDatabaseIO().write(model, file, DatabaseUtil.createExportOptions(true, false, false, false, false), null);
		ExcelDatabaseModel read = new ExcelDatabaseModel();
		new ExcelDatabaseIO().read(read, file, IProgressSupport.NULL_SUPPORT);

		DatabaseInstance readInstance = read.getInstances(read.getDefinition("t")).get(0);
		DatabaseEntry readEntry = read.getEntry(readInstance, new DatabaseIndex[0]);
		// Only the x values are checked.
		assertEquals(Arrays.asList(0.0, 10.0), ((DatabaseCollection) readEntry.getObject(DatabaseValueType.TYPE_LOOKUP_DATA)).getXValues());
	}

	/**
	 * A TreeMap by type name, so values from two models compare by names in a fixed order.
	 */
	private static Map<String, Object> byName(DatabaseEntry entry) {
		Map<String, Object> values = new TreeMap<String, Object>();
		for (DatabaseValue value : entry.getValues().values())
			values.put(value.getType().getName(), value.getValue());
		return values;
	}
}

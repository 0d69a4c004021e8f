/*
 * Runs BelbezoDatabase against a new embedded Derby database for each test. setUp builds a URL
 * inside a JUnit temporary folder, connects with create=true, and adds a project and a user joined
 * to it, which the tests then use as owner and scope. Tests write through the database's add and
 * create methods; the first test rereads everything before asserting, so values come back from
 * tables rather than from the objects just built. tearDown disconnects and then shuts the named
 * Derby database down through DriverManager, so the next test's new folder starts an empty
 * database.
 */
package se.belbezo.newdb.domain.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseInterpolationType;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.InstanceSearchCriteria;

/**
 * Stores parameters in an embedded Derby database created from the shipped schema on connecting.
 */
public class BelbezoDatabaseTest {

	static {
		// Derby's log goes to the temporary folder, not the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	/**
	 * The rule gives each test a new folder and deletes it afterwards, so each test gets its own
	 * database files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds the database URL without options: setUp appends create=true and tearDown appends
	 * shutdown=true, so both must name the same path.
	 */
	private String url;

	/**
	 * Obtained from the static getDatabase accessor and connected again in each setUp; tearDown
	 * disconnects it before the Derby shutdown.
	 */
	private BelbezoDatabase db;

	/**
	 * The project that every unit, tag, definition and search in these tests belongs to.
	 */
	private DatabaseProject project;

	/**
	 * Owner of each definition and instance made through addInstance; its password "secret" is
	 * also what bob gets in the login test, so the two stored hashes there can differ only by
	 * salt.
	 */
	private DatabaseUser user;

	@Before
	public void setUp() throws SQLException {
		// The absolute path keeps the database inside this test's temporary folder.
		url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		db = BelbezoDatabase.getDatabase();
		db.connect(url + ";create=true", "", ""); // a new Derby database gets its tables and distributions
		project = db.addProject("Project", "Test project");
		user = db.addUser("login", "secret", "User", "Org", "user@example.org", false);
		db.addUserToProject(user, project, db.getRoleCache().getById(1));
	}

	@After
	public void tearDown() throws SQLException {
		// The program's own connection is closed first, and then the shutdown request below
		// releases the database files before the rule removes the folder.
		db.disconnect();
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as an exception.
		}
	}

	/**
	 * Creates a definition with full name "Full " + name and a symbol built from name, then one
	 * instance of it with a fresh GUID, only the given tag, and user as owner. For "k_d" the full
	 * name becomes "Full k_d", which the first test checks after rereading. unit may be null and
	 * lists may be empty, as the other tests pass them.
	 */
	private DatabaseInstance addInstance(String name, DatabaseUnit unit, List<DatabaseIndexList> lists, DatabaseTag tag) throws SQLException {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(DatabaseDefinition.FULL_NAME.getKey(), "Full " + name);
		properties.put(DatabaseDefinition.SYMBOL.getKey(), DefaultSymbol.createSymbol(name));
		DatabaseDefinition def = db.addDefinition(user, project, name, unit, lists, properties);
		return db.addInstance(def, GUID.create(), Collections.singletonList(tag), user);
	}

	@Test
	public void storesAndReadsBackParameterWithValues() throws SQLException {
		DatabaseUnit unit = db.addUnit(project, "m3/kg");
		// Two indices in one list give the instance room for two entries, one per nuclide.
		List<DatabaseIndex> nuclides = Arrays.asList(db.createIndex(project, "Cs137"), db.createIndex(project, "I129"));
		DatabaseIndexList list = db.addIndexList(project, "Nuclide", DatabaseIndexList.IndexListType.NONE, null, "Nuclides", nuclides);
		DatabaseInstance instance = addInstance("k_d", unit, Collections.singletonList(list), db.addTag(project, "clay"));
		// The index array holds one index for each index list of the definition; here it is Cs137
		// from the only list.
		DatabaseEntry first = db.createEntryFor(instance, new DatabaseIndex[] { nuclides.get(0) });
		db.addValue(first, DatabaseValueType.TYPE_VALUE, 0.5);
		// Takes whichever distribution the cache yields first; later assertions compare against
		// that distribution's own full name and first argument, so the test does not depend on
		// which one it is.
		DatabaseDistribution dist = db.getDistributionCache().iterate().next();
		// The current values are copied, 0.5 under TYPE_VALUE among them, so they are passed back
		// to updateEntry along with the new argument.
		Map<DatabaseValueType, DatabaseValue> values = new HashMap<DatabaseValueType, DatabaseValue>(first.getValues());
		// The distribution's first argument gets 2.0; this value is read back below through the
		// reread entry's distribution.
		values.put(dist.getArguments().get(0), new DatabaseValue(-1, dist.getArguments().get(0), 2.0, GUID.create()));
		db.updateEntry(first, dist, values);
		DatabaseEntry second = db.createEntryFor(instance, new DatabaseIndex[] { nuclides.get(1) });
		// Builds a two-point lookup table, mapping x 0 and 10 to y 1 and 2, as the second entry's
		// only value; the reread checks both lists and the interpolation type.
		DatabaseCollection table = new DatabaseCollection(-1, new ArrayList<Double>(Arrays.asList(0.0, 10.0)), new ArrayList<Double>(Arrays.asList(1.0, 2.0)),
				DatabaseCollectionType.MAP, DatabaseInterpolationType.USE_INPUT_BELOW, true);
		db.addValue(second, DatabaseValueType.TYPE_LOOKUP_DATA, table);

		db.read(); // forget every cached object, so all below comes from the database
		// The project holds exactly one definition here, so the first one from the iterator is
		// k_d.
		DatabaseDefinition def = db.getDefinitionsForProject(project.getId()).iterator().next();
		assertEquals("k_d", def.getName());
		assertEquals("m3/kg", def.getUnit().getName());
		assertEquals("Full k_d", def.getFullName());
		// The symbol built from "k_d" renders the part after the underscore as a subscript.
		assertEquals("k<sub>d</sub>", def.getSymbol().toHTML(false));
		assertEquals(Arrays.asList("Cs137", "I129"), Arrays.asList(def.getIndexList(0).getIndices().get(0).getName(),
				def.getIndexList(0).getIndices().get(1).getName()));

		// The instance is fetched by GUID from the reloaded cache rather than reusing the one
		// created above, so its tags and owner come from the database.
		DatabaseInstance read = db.getInstanceCache().getByGuid(instance.getGuid());
		assertEquals("clay", read.getTags().get(0).getName());
		assertEquals("User", read.getOwner().getName());
		// Only the first batch is taken and the iterator is closed right after; the test expects
		// both entries in that batch, Cs137 first and then I129.
		ClosableIterator<List<DatabaseEntry>> i = db.iterateEntries(read);
		List<DatabaseEntry> entries = i.next();
		i.close();
		assertEquals(2, entries.size());
		assertEquals("Cs137", entries.get(0).getIndex(0).getName());
		assertEquals(0.5, entries.get(0).getObject(DatabaseValueType.TYPE_VALUE));
		assertEquals(dist.getFullName(), entries.get(0).getDistribution().getFullName());
		// The argument type comes from the reread distribution, so the lookup uses the key held by
		// the reloaded entry.
		assertEquals(2.0, entries.get(0).getObject(entries.get(0).getDistribution().getArguments().get(0)));
		DatabaseCollection readTable = (DatabaseCollection) entries.get(1).getObject(DatabaseValueType.TYPE_LOOKUP_DATA);
		assertEquals(Arrays.asList(0.0, 10.0), readTable.getXValues());
		assertEquals(Arrays.asList(1.0, 2.0), readTable.getYValues());
		assertEquals(DatabaseInterpolationType.USE_INPUT_BELOW, readTable.getInterpolationType());
		// A lookup by the second index of the reread list must return the same entry as the
		// iteration did.
		assertEquals(entries.get(1), db.getEntryFor(read, new DatabaseIndex[] { def.getIndexList(0).getIndices().get(1) }));
	}

	@Test
	public void searchesInstancesByNameAndTags() throws SQLException {
		DatabaseUnit unit = db.addUnit(project, "1/y");
		DatabaseTag clay = db.addTag(project, "clay");
		DatabaseTag sand = db.addTag(project, "sand");
		DatabaseInstance kdClay = addInstance("k_d", unit, Collections.<DatabaseIndexList> emptyList(), clay);
		DatabaseInstance rateSand = addInstance("rate", unit, Collections.<DatabaseIndexList> emptyList(), sand);

		// The criterion "K_" finds k_d despite the capital letter, so name matching ignores case
		// here, and "rate" is left out.
		assertEquals(Arrays.asList(kdClay), search(new InstanceSearchCriteria().name("K_")));
		assertEquals(Arrays.asList(rateSand), search(new InstanceSearchCriteria().tags(new HashSet<DatabaseTag>(Arrays.asList(sand)))));
		// Both instances are owned by user, and the result lists them in the order they were
		// created.
		assertEquals(Arrays.asList(kdClay, rateSand), search(new InstanceSearchCriteria().user(user)));
		// Criteria combine: k_d matches the name but carries only the clay tag, so also requiring
		// sand leaves nothing.
		assertEquals(Collections.emptyList(), search(new InstanceSearchCriteria().name("k_").tags(new HashSet<DatabaseTag>(Arrays.asList(sand)))));
		// An instance never sent for review has no current review.
		assertNull(db.getCurrentReview(kdClay));
	}

	@Test
	public void newInstanceAnswersTheValueTypeOfItsValueColumn() throws SQLException {
		// A null unit and no index lists are accepted.
		DatabaseInstance instance = addInstance("k_d", null, Collections.<DatabaseIndexList> emptyList(), db.addTag(project, "clay"));
		// The values table (EntrySearchTableModel) takes the type of its Value column from these.
		assertEquals(Arrays.asList(DatabaseValueType.TYPE_VALUE.getName()), names(db.getValueTypes(instance)));
		// Adding a value does not change the answer; the list is the same before the instance has
		// any entry and after.
		db.addValue(db.createEntryFor(instance, new DatabaseIndex[0]), DatabaseValueType.TYPE_VALUE, 0.5);
		assertEquals(Arrays.asList(DatabaseValueType.TYPE_VALUE.getName()), names(db.getValueTypes(instance)));
	}

	/** A user added through the program logs in with its password only; the table holds a salted hash. */
	@Test
	public void logsInWithTheHashedPassword() throws SQLException {
		// Bob gets the same password as the setUp user, so the stored values compared below can
		// differ only through the salt.
		db.addUser("bob", "secret", "Bob", "", "", false);
		assertEquals("bob", db.getUser("bob", "secret").getLogin());
		assertNull(db.getUser("bob", "wrong"));
		// The stored text must not contain the plain password.
		assertFalse(storedPassword("bob").contains("secret"));
		assertFalse(storedPassword("bob").equals(storedPassword("login"))); // same password, another salt
	}

	/**
	 * Reads the password column directly from tblUsers over the program's own connection.
	 * rs.next() is not checked, so an unknown login makes getString throw instead of returning
	 * null.
	 */
	private String storedPassword(String login) throws SQLException {
		PreparedStatement stmt = db.getConnection().prepareStatement("SELECT password FROM tblUsers WHERE login = ?");
		stmt.setString(1, login);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		String password = rs.getString(1);
		stmt.close();
		return password;
	}

	/**
	 * Maps each value type to its name, keeping the order, so assertions compare plain strings.
	 */
	private static List<String> names(List<DatabaseValueType> types) {
		List<String> names = new ArrayList<String>();
		for (DatabaseValueType type : types)
			names.add(type.getName());
		return names;
	}

	/**
	 * Collects every instance the iterator yields, in order, then closes it; every search is
	 * limited to the setUp project.
	 */
	private List<DatabaseInstance> search(InstanceSearchCriteria criteria) throws SQLException {
		List<DatabaseInstance> found = new ArrayList<DatabaseInstance>();
		AbstractDatabaseIterator<DatabaseInstance> i = db.searchInstances(project, criteria);
		while (i.hasNext())
			found.add(i.next());
		i.close();
		return found;
	}
}

package se.belbezo.newdb.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.math.common.DistributionParser;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;

/**
 * Runs the model on an embedded Derby database created in a temporary folder.
 */
public class DefaultDatabaseModelTest {

	static {
		// Derby's log goes to the temporary folder, not the working directory.
		System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby.log").getPath());
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String url;

	private BelbezoDatabase db;

	private DatabaseProject project;

	@Before
	public void setUp() throws SQLException {
		url = "jdbc:derby:" + new File(folder.getRoot(), "db").getAbsolutePath();
		db = BelbezoDatabase.getDatabase();
		db.connect(url + ";create=true", "", "");
		project = db.addProject("Project", "Test project");
	}

	@After
	public void tearDown() throws SQLException {
		db.disconnect();
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby reports a successful shutdown as an exception.
		}
	}

	@Test
	public void updateReferenceReportsThePositionInTheReferenceList() throws Exception {
		DefaultDatabaseModel model = new DefaultDatabaseModel();
		model.addReference(db.createReference(project, "First", "First reference"));
		DatabaseReference second = db.createReference(project, "Second", "Second reference");
		model.addReference(second);
		List<DatabaseEvent> events = new ArrayList<DatabaseEvent>();
		model.addDatabaseListener(events::add);
		model.updateReference(second, "Renamed", "Second reference");
		SwingUtilities.invokeAndWait(() -> { }); // events fired off the event thread are posted there
		assertEquals(1, events.size());
		assertEquals(1001, events.get(0).getType());
		assertEquals(1, events.get(0).getIndex());
	}

	/** The model has no database distribution registered for the entry's distribution. */
	@Test
	public void updateEntryWithAnUnregisteredDistribution() throws Exception {
		DatabaseEntry entry = new DatabaseEntry(1, null, null, null, null);
		new DefaultDatabaseModel().updateEntry(entry, DistributionParser.getInstance().parse("Norm(0.5, 0.1)"),
				new HashMap<DatabaseValueType, DatabaseValue>());
		assertNull(entry.getDistribution());
	}
}

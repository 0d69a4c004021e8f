/*
 * Acts as the single process-wide access point to the relational store. It holds one JDBC
 * connection, a set of per-entity caches and a pool of reserved id blocks, and most public methods
 * forward to the matching cache. Callers get it through getDatabase() and call connect() to store
 * the url and credentials; after that, getConnection() reconnects on demand whenever the link is
 * no longer valid. Every reconnect rebuilds all caches through read(), each cache getting a
 * back-reference through setDatabase, so a cache obtained before a reconnect is no longer the one
 * the getters return. Changes of connection state are published to ChangeListeners.
 */
package se.belbezo.newdb.domain.sql;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.event.ChangeListener;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseAttachment;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseHistory;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabasePropertyType;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.InstanceSearchCriteria;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Singleton: the constructor is private and getDatabase() creates the one instance, so every cache
 * and the id pool share one connection and one set of credentials.
 */
public class BelbezoDatabase {
	
	/**
	 * Hands out integer ids from a block reserved in the database, reserving a new block of 1000
	 * only when the current one is used up.
	 */
	private class IdPool {

		/**
		 * A value of -1 in all three fields means no block is held, which makes the next
		 * generateId() reserve one.
		 */
		long start = -1;
		long end = -1;
		long cursor = -1;

		/**
		 * Synchronized on the pool, so two threads never get the same id from one block.
		 */
		public synchronized int generateId() throws SQLException {
			// Reserves a block on the first call and after the last id of the block has been
			// handed out. With a block of 5000..5999, the ids 5000 to 5999 are returned, and the
			// call after that sees cursor 6000 > 5999 and reserves again.
			if (cursor > end || cursor == -1) {
				try {
					allocate(1000);
				} catch (SQLException e) {
					e.printStackTrace();
					// Resetting to -1 makes the next call retry the reservation instead of handing
					// out ids from a block that was never confirmed.
					start = -1;
					end = -1;
					cursor = -1;
					throw e;
				}
			}
			// Returns the current cursor, then advances it, so both start and end of the block are
			// handed out.
			long tmp = cursor;
			cursor++;
			// The id is narrowed from long to int here, matching the int ids used by the rest of
			// the API.
			return (int) tmp;
		}

		/**
		 * The parameters n, minId and maxId are bound by position (1, 2, 3), which every JDBC
		 * driver supports; binding by name is refused by embedded Derby. getConnection() may
		 * reconnect first, and reconnecting rebuilds every cache but not this pool, so the current
		 * block survives a reconnect.
		 */
		private void allocate(long n) throws SQLException {
			// The procedure takes the block size as input and returns the first and last id of the
			// reserved range as two output parameters.
			String sql = "{call usp_AllocateIds(?,?,?)}";
			// Goes through the singleton rather than the outer instance, so this call may trigger
			// a reconnect before the statement is prepared.
			final CallableStatement allocateIdsStmt = BelbezoDatabase.getDatabase().getConnection().prepareCall(sql);
			try {
				allocateIdsStmt.setLong(1, n);
				allocateIdsStmt.registerOutParameter(2, Types.BIGINT);
				allocateIdsStmt.registerOutParameter(3, Types.BIGINT);
				allocateIdsStmt.execute();
				long minId = allocateIdsStmt.getLong(2);
				long maxId = allocateIdsStmt.getLong(3);
				// The fields are only updated after the call succeeds; on failure they stay as
				// they were and generateId() resets them.
				start = minId;
				end = maxId;
				cursor = start;
			} finally {
				allocateIdsStmt.close();
			}
		}

	}
	
	
	/**
	 * Set once by getDatabase(); read directly by code in this package.
	 */
	static BelbezoDatabase instance;

	/**
	 * Static, but assigned in the constructor, which getDatabase() runs only once.
	 */
	static IdPool idPoolInstance;
	
	/**
	 * Lazy creation under the class lock, so concurrent first callers still get the same instance.
	 */
	public synchronized static BelbezoDatabase getDatabase() {
		if (instance == null) {
			instance = new BelbezoDatabase();
		}
		return instance;
	}

	/**
	 * Replaced by each reconnect; the previous connection is closed first.
	 */
	private Connection con;

	/**
	 * Notifies registered listeners whenever setState changes the state.
	 */
	private final ChangeSupport changeSupport;

	private ValueTypeCache valueTypeCache;

	private PropertyTypeCache propertyTypeCache;

	private EventTypeCache eventTypeCache;

	private CollectionCache collectionCache;

	private HistoryCache historyCache;

	private RoleCache roleCache;

	private ProjectCache projectCache;

	private UnitCache unitCache;

	private CommentCache commentCache;

	private CategoryCache categoryCache;

	private ReferenceCache referenceCache;

	private AttachmentCache attachmentCache;

	private IndexCache indexCache;

	private IndexListCache indexListCache;

	private TagCache tagCache;

	private DefinitionCache definitionCache;

	private InstanceCache instanceCache;

	private EntryCache entryCache;

	private ValueCache valueCache;

	private PropertyValueCache propertyValueCache;

	private UsabilityTypeCache usabilityTypeCache;

	private UserCache userCache;

	private ReviewCache reviewCache;

	private DistributionCache distributionCache;
	
	private DistributionArgumentCache distributionArgumentCache;

	private DistributionNameCache distributionNameCache;

	/**
	 * Lifecycle of the connection as reported to listeners: CONNECTING during reconnect, CONNECTED
	 * once the connection validates, DISCONNECTING and DISCONNECTED during disconnect.
	 */
	enum State {
		CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
	};

	private String url;

	private String user;

	private String password;

	/**
	 * Memo for createDistributionName, created on first use.
	 */
	private HashMap<FunctionDistributionMetadata, String> metadataToDistributionName;

	/**
	 * Builds the caches before any connection exists, so getters never return null even while
	 * disconnected.
	 */
	private BelbezoDatabase() {
		idPoolInstance = new IdPool();
		read();
		changeSupport = new ChangeSupport(this);
	}

	

	/**
	 * Starts DISCONNECTED, so the first setState(CONNECTING) in reconnect fires an event.
	 */
	private State state = State.DISCONNECTED;


	/**
	 * Takes the url and credentials from the application preferences.
	 */
	public synchronized void connect() throws SQLException {

		Properties props = readPreferences();
		connect(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
	}

	/**
	 * Stores the credentials before connecting, since getConnection() later reuses them for
	 * automatic reconnects.
	 */
	public synchronized void connect(String url, String user, String password) throws SQLException {
		this.url = url;
		this.user = user;
		this.password = password;
		reconnect();
	}

	/**
	 * Reads the three database preferences and packs them under the keys url, user and password
	 * that connect() reads back.
	 */
	public Properties readPreferences() {
		String url = Resources.getStringPreference("db.url");
		String user = null;
		String password = null;
		user = Resources.getStringPreference("db.server.username");
		password = Resources.getStringPreference("db.server.password");
		Properties props = new Properties();
		props.put("url", url);
		props.put("user", user);
		props.put("password", password);
		return props;
	}

	/**
	 * Generate a new ID
	 */
	public int generateId() throws SQLException {
		return idPoolInstance.generateId();
	}

	/**
	 * Checks a url with a fixed user name and password.
	 */
	public synchronized static boolean test(String url) throws SQLException, ClassNotFoundException {
		return test(url, "user", "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Opens a throwaway connection through the SQL Server driver only to check it, and closes it
	 * in the finally block whatever the outcome.
	 */
	public synchronized static boolean test(String url, String user, String pass) throws ClassNotFoundException, SQLException {
		Connection con = null;
		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			con = DriverManager.getConnection(url, user, pass);
			// A timeout of 0 asks the driver to validate without a time limit.
			if (con != null && con.isValid(0)) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Synchronized with connect, disconnect and getConnection, so only one thread rebuilds the
	 * connection and caches at a time.
	 */
	public synchronized void reconnect() throws SQLException {
		// When the state is not CONNECTED or the link no longer validates, the old connection is
		// still closed here, and a failure to close is only printed so the new connection can
		// still be opened.
		if (isConnected()) {
			disconnect();
		} else if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Listeners learn of the attempt before the driver call, which may block or throw.
		setState(State.CONNECTING);
		System.out.println("Connecting to database...");
		// Load the SQLServerDriver class, build the
		// connection string, and get a connection
		try {
			// A missing driver class is only printed; DriverManager may still find a driver
			// registered some other way.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		con = DriverManager.getConnection(url, user, password);
		// Schema creation runs only for embedded Derby urls; the short-circuit keeps createSchema
		// from being called for any other url. The flag records whether the schema was newly
		// created.
		boolean created = url.startsWith("jdbc:derby:") && DatabaseUtil.createSchema(con);
		// The state ends up CONNECTED only if the driver returned a connection that validates;
		// otherwise listeners see DISCONNECTED.
		if (con != null && con.isValid(0)) {
			setState(State.CONNECTED);
		} else {
			setState(State.DISCONNECTED);
		}
		// All caches are rebuilt after every connection attempt, so state cached against an
		// earlier connection is dropped.
		read();
		// Runs after read(), because getDistributionCache() must return the freshly built cache.
		// Parser distributions are added only when the schema was just created.
		if (created)
			getDistributionCache().addParserDistributions();
		System.out.println("Done.");
	}

	/**
	 * Fires only on a real change, so repeated calls with the same state notify listeners once.
	 */
	private void setState(State newState) {
		if (this.state != newState) {
			this.state = newState;
			fireChangeEvent();
		}
	}

	private void fireChangeEvent() {
		changeSupport.fireStateChange();
	}

	public void addChangeListener(ChangeListener listener) {
		changeSupport.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeSupport.removeChangeListener(listener);
	}

	public State getState() {
		return state;
	}

	/**
	 * Creates a new instance of every cache and links each one back to this database through
	 * setDatabase. Any cache a caller still holds from before is no longer reachable through the
	 * getters.
	 */
	public synchronized void read() {
		valueTypeCache = new ValueTypeCache();
		valueTypeCache.setDatabase(this);
		propertyTypeCache = new PropertyTypeCache();
		propertyTypeCache.setDatabase(this);
		collectionCache = new CollectionCache();
		collectionCache.setDatabase(this);
		eventTypeCache = new EventTypeCache();
		eventTypeCache.setDatabase(this);
		roleCache = new RoleCache();
		roleCache.setDatabase(this);
		usabilityTypeCache = new UsabilityTypeCache();
		usabilityTypeCache.setDatabase(this);
		distributionNameCache = new DistributionNameCache();
		distributionNameCache.setDatabase(this);
		distributionArgumentCache = new DistributionArgumentCache();
		distributionArgumentCache.setDatabase(this);
		distributionCache = new DistributionCache();
		distributionCache.setDatabase(this);
		projectCache = new ProjectCache();
		projectCache.setDatabase(this);
		unitCache = new UnitCache();
		unitCache.setDatabase(this);
		indexCache = new IndexCache();
		indexCache.setDatabase(this);
		indexListCache = new IndexListCache();
		indexListCache.setDatabase(this);
		tagCache = new TagCache();
		tagCache.setDatabase(this);
		categoryCache = new CategoryCache();
		categoryCache.setDatabase(this);
		definitionCache = new DefinitionCache();
		definitionCache.setDatabase(this);
		instanceCache = new InstanceCache();
		instanceCache.setDatabase(this);
		entryCache = new EntryCache();
		entryCache.setDatabase(this);
		valueCache = new ValueCache();
		valueCache.setDatabase(this);
		propertyValueCache = new PropertyValueCache();
		propertyValueCache.setDatabase(this);
		historyCache = new HistoryCache();
		historyCache.setDatabase(this);
		userCache = new UserCache();
		userCache.setDatabase(this);
		reviewCache = new ReviewCache();
		reviewCache.setDatabase(this);
		commentCache = new CommentCache();
		commentCache.setDatabase(this);
		referenceCache = new ReferenceCache();
		referenceCache.setDatabase(this);
		attachmentCache = new AttachmentCache();
		attachmentCache.setDatabase(this);
	}

	public synchronized void store() {
	}


	/**
	 * Deserializes a cache from the cache folder under the application directory. Any failure
	 * while opening or reading is printed and yields null, while a failure to close the stream
	 * still propagates.
	 */
	@SuppressWarnings("unchecked")
	private AbstractDatabaseCache<?> readCache(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
		File file = new File(Resources.getApplicationDir() + "/cache", fileName);
		AbstractDatabaseCache<?> cache = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			cache = (AbstractDatabaseCache<?>) ois.readObject();
		} catch (Exception e) {
			System.out.println("Failed to read cache " + fileName + " " + e.getMessage());
		} finally {
			if (ois != null) {
				ois.close();
			}
		}
		return cache;
	}

	/**
	 * Creates the cache folder if needed and serializes the cache into it, overwriting any
	 * existing file of that name. The stream is closed even when writing fails.
	 */
	private void storeCache(String fileName, AbstractDatabaseCache<?> cache) throws FileNotFoundException, IOException, ClassNotFoundException {
		File file = new File(Resources.getApplicationDir() + "/cache", fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			oos.writeObject(cache);
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}

	/**
	 * Listeners see DISCONNECTING then DISCONNECTED. The connection is closed only if it was fully
	 * connected, and a failing close propagates with the state left at DISCONNECTING.
	 */
	public synchronized void disconnect() throws SQLException {
		// Checked before the state change, since isConnected() requires the CONNECTED state
		boolean connected = isConnected();
		setState(State.DISCONNECTING);
		if (connected) {
			con.close();
		}
		setState(State.DISCONNECTED);
	}

	/**
	 * All three conditions must hold: a connection object exists, the state is CONNECTED, and the
	 * driver validates it. A driver error during validation counts as not connected.
	 */
	public boolean isConnected() {
		try {
			return con != null && state == State.CONNECTED && con.isValid(0);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Memoizes one generated name per metadata, so the lookup depends on
	 * FunctionDistributionMetadata's equals and hashCode. A second request with equal metadata
	 * returns the stored name without calling DatabaseUtil again.
	 */
	public String createDistributionName(FunctionDistributionMetadata metadata) {
		if (metadataToDistributionName == null) {
			metadataToDistributionName = new HashMap<FunctionDistributionMetadata, String>();
		}
		String name = metadataToDistributionName.get(metadata);
		if (name == null) {
			name = DatabaseUtil.createDistributionName(metadata);
			metadataToDistributionName.put(metadata, name);
		}
		return name;
	}

	/**
	 * Maps stored type ids to IndexListType: 0 to NONE, 1 to SUBSET, 2 to MAPPED; any other id
	 * gives null.
	 */
	public static DatabaseIndexList.IndexListType getIndexListType(int typeId) {
		switch (typeId) {
		case 0:
			return DatabaseIndexList.IndexListType.NONE;
		case 1:
			return DatabaseIndexList.IndexListType.SUBSET;
		case 2:
			return DatabaseIndexList.IndexListType.MAPPED;
		}
		return null;
	}

	/**
	 * Reconnects with the stored url and credentials when the link is not usable, so connect()
	 * must have run at least once before this is called. A reconnect here also rebuilds every
	 * cache.
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (!isConnected()) {
			reconnect();
		}
		return con;
	}

	public ProjectCache getProjectCache() {
		return projectCache;
	}

	public UnitCache getUnitCache() {
		return unitCache;
	}

	public IndexCache getIndexCache() {
		return indexCache;
	}

	public IndexListCache getIndexListCache() {
		return indexListCache;
	}

	public TagCache getTagCache() {
		return tagCache;
	}

	public CategoryCache getCategoryCache() {
		return categoryCache;
	}

	public DefinitionCache getDefinitionCache() {
		return definitionCache;
	}

	public InstanceCache getInstanceCache() {
		return instanceCache;
	}

	public DistributionCache getDistributionCache() {
		return distributionCache;
	}

	public DistributionNameCache getDistributionNameCache() {
		return distributionNameCache;
	}

	public ValueTypeCache getValueTypeCache() {
		return valueTypeCache;
	}

	public PropertyTypeCache getPropertyTypeCache() {
		return propertyTypeCache;
	}

	public EventTypeCache getEventTypeCache() {
		return eventTypeCache;
	}

	public HistoryCache getHistoryCache() {
		return historyCache;
	}

	public CommentCache getCommentCache() {
		return commentCache;
	}

	public ReferenceCache getReferenceCache() {
		return referenceCache;
	}

	public AttachmentCache getAttachmentCache() {
		return attachmentCache;
	}

	public PropertyValueCache getPropertyValueCache() {
		return propertyValueCache;
	}

	public CollectionCache getCollectionCache() {
		return collectionCache;
	}

	public RoleCache getRoleCache() {
		return roleCache;
	}

	public UserCache getUserCache() {
		return userCache;
	}

	public ReviewCache getReviewCache() {
		return reviewCache;
	}

	public UsabilityTypeCache getUsabilityTypeCache() {
		return usabilityTypeCache;
	}

	public DistributionArgumentCache getDistributionArgumentCache() {
		return distributionArgumentCache;
	}
	
	public EntryCache getEntryCache() {
		return entryCache;
	}

	public ValueCache getValueCache() {
		return valueCache;
	}

	/**
	 * The methods from here on forward to the cache that owns each kind of object.
	 */
	public DatabaseValueType addValueType(String name, Class<?> clazz, String description) throws SQLException {
		return valueTypeCache.add(name, clazz, description);
	}

	public DatabaseDefinition addDefinition(DatabaseUser user, DatabaseProject project, String name, DatabaseUnit unit, List<DatabaseIndexList> dependencies,
			Map<String, Object> properties) throws SQLException {
		return getDefinitionCache().add(user, project, name, unit, dependencies, properties);
	}

	public DatabaseProject addProject(String name, String description) throws SQLException {
		return projectCache.add(name, description);
	}

	public void clearProject(DatabaseProject project) throws SQLException {
		projectCache.clear(project);
	}

	public void updateDefinition(DatabaseDefinition definition, DatabaseUser user, String name, DatabaseUnit unit, List<DatabaseIndexList> dependencies,
			Map<String, Object> properties) throws SQLException {
		getDefinitionCache().update(definition, user, name, unit, dependencies, properties);
	}

	public AbstractDatabaseIterator<DatabaseTag> getTags(Set<DatabaseTag> tags) throws SQLException {
		return tagCache.search(tags);
	}

	public DatabaseTag addTag(DatabaseProject project, String tag) throws SQLException {
		return tagCache.add(project, tag);
	}

	public DatabaseCategory addCategory(DatabaseProject project, String name, String description) throws SQLException {
		return categoryCache.add(project, name, description);
	}

	public DatabaseUnit addUnit(DatabaseProject project, String name) throws SQLException {
		return unitCache.add(project, name);
	}

	public DatabaseInstance addInstance(DatabaseDefinition definition, GUID guid, List<DatabaseTag> tags, DatabaseUser user) throws SQLException {
		return instanceCache.add(definition, guid, tags, user);
	}

	public void updateInstance(DatabaseInstance instance, List<DatabaseTag> tags) throws SQLException {
		instanceCache.update(instance, tags);
	}

	public void deleteInstance(DatabaseUser currentUser, DatabaseInstance instance) throws SQLException {
		instanceCache.delete(currentUser, instance);
	}

	public void deleteDefinition(DatabaseUser currentUser, DatabaseDefinition definition) throws SQLException {
		definitionCache.delete(currentUser, definition);
	}

	public void updateEntry(DatabaseEntry entry, DatabaseDistribution distribution, Map<DatabaseValueType, DatabaseValue> values) throws SQLException {
		entryCache.updateEntry(entry, distribution, values);
	}

	public DatabaseIndex createIndex(DatabaseProject project, String name) throws SQLException {
		return indexCache.add(project, name);
	}

	/**
	 * Two steps: the index is created in the list's own project, then linked to the list by its
	 * id.
	 */
	public DatabaseIndex addIndex(DatabaseIndexList list, String name) throws SQLException {
		DatabaseIndex index = createIndex(list.getProject(), name);
		indexListCache.add(list.getId(), index);
		return index;
	}

	public DatabaseIndexList addIndexList(DatabaseProject project, String name, DatabaseIndexList.IndexListType type, DatabaseIndexList parent, String description,
			List<DatabaseIndex> indices) throws SQLException {
		return indexListCache.add(project, name, type, parent, description, indices);
	}

	public void updateIndexList(DatabaseIndexList indexList, List<DatabaseIndex> indices) throws SQLException {
		indexListCache.update(indexList, indices);
	}

	/**
	 * A null instance gives an empty immutable list instead of reaching the cache.
	 */
	public List<DatabaseValueType> getValueTypes(DatabaseInstance instance) throws SQLException {
		if (instance == null) {
			return Collections.emptyList();
		}
		return instanceCache.getValueTypes(instance);
	}

	public ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance) throws SQLException {
		return entryCache.iterateEntries(instance);
	}

	public AbstractDatabaseIterator<DatabaseInstance> searchInstances(DatabaseProject project, InstanceSearchCriteria criteria) throws SQLException {
		return instanceCache.search(project, criteria);
	}

	/**
	 * The project must not be null, since its id is read directly.
	 */
	public AbstractDatabaseIterator<DatabaseHistory> searchHistory(DatabaseProject databaseProject) throws SQLException {
		return historyCache.iterateByProject(databaseProject.getId());
	}

	public ClosableIterator<DatabaseReview> searchReviews(DatabaseInstance instance) throws SQLException {
		return getReviewCache().search(instance);
	}

	public DatabaseUser addUser(String login, String pass, String name, String organisation, String email, boolean god) throws SQLException {
		return getUserCache().add(login, pass, name, organisation, email, god);
	}

	public DatabaseUser getUser(String login, String password) throws SQLException {
		return getUserCache().getByNameAndPassword(login, password);
	}

	public void addUserToProject(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		projectCache.addUserToProject(user, project, role);
	}

	/**
	 * Returns whatever the user cache reports for this pair, which may be null when the user has
	 * no role in the project.
	 */
	public DatabaseRole getRole(DatabaseUser user, DatabaseProject project) throws SQLException {
		DatabaseRole role = null;
		role = getUserCache().getUserRole(user, project);
		return role;
	}

	public Collection<DatabaseDefinition> getDefinitionsForProject(int id) throws SQLException {
		return getDefinitionCache().getByProject(id);
	}

	public AbstractDatabaseIterator<DatabaseDefinition> searchDefinitionsForProject(int id) throws SQLException {
		return getDefinitionCache().iterateByProject(id);
	}

	public Collection<DatabaseIndexList> getIndexListsForProject(int id) throws SQLException {
		return getIndexListCache().getByProject(id);
	}

	public Collection<DatabaseTag> getTagsForProject(int id) throws SQLException {
		return getTagCache().getByProject(id);
	}

	public Collection<DatabaseCategory> getCategoriesForProject(int id) throws SQLException {
		return getCategoryCache().getByProject(id);
	}

	public Collection<DatabaseUnit> getUnitsForProject(int id) throws SQLException {
		return getUnitCache().getByProject(id);
	}

	public Collection<DatabaseUser> getReviewersForProject(int id) throws SQLException {
		return getUserCache().getReviewers(id);
	}

	public DatabaseEntry getEntryFor(DatabaseInstance instance, DatabaseIndex[] indices) throws SQLException {
		return getEntryCache().getByInstanceAndIndices(instance, indices);
	}

	public DatabaseEntry createEntryFor(DatabaseInstance instance, DatabaseIndex[] indices) throws SQLException {
		return getEntryCache().add(instance, indices);
	}

	/**
	 * The result is keyed by the value container's IndexKey, so callers can look up each new entry
	 * by its index combination.
	 */
	public Map<DefaultValueContainer.IndexKey, DatabaseEntry> createEntriesFor(DatabaseInstance instance) throws SQLException {
		return getEntryCache().createEntriesFor(instance);
	}

	public DatabaseDistribution getDistribution(String name, int version) {
		return getDistributionCache().getByNameAndVersion(name, version);
	}

	public DatabaseComment addComment(DatabaseProject project, AbstractDatabaseObject object, String text, DatabaseUser user) throws Exception {
		return getCommentCache().add(project, object, text, user);
	}

	public void updateComment(DatabaseComment comment, String text, DatabaseUser reviewer) throws Exception {
		getCommentCache().update(comment, text);
	}

	public void removeComment(AbstractDatabaseObject review, DatabaseComment comment, DatabaseUser reviewer) throws Exception {
		getCommentCache().remove(review, comment);
	}

	/**
	 * Usability status codes used in this class: draft 1, sendToRevision 2, returnFromRevision 3,
	 * reject 4, accept 5. Each instance is set to status 2 and then gets a new review for the
	 * given reviewer. Instances are handled one at a time, so an exception stops the loop with
	 * earlier instances already changed.
	 */
	public List<DatabaseReview> sendToRevision(DatabaseInstance[] instances, DatabaseUser currentUser, DatabaseUser reviewer) throws Exception {
		List<DatabaseReview> reviews = new ArrayList<DatabaseReview>();
		for (DatabaseInstance instance : instances) {
			getInstanceCache().setUsabilityStatus(2, instance, currentUser);
			reviews.add(getReviewCache().add(instance, reviewer));
		}
		return reviews;
	}

	public DatabaseReview getCurrentReview(DatabaseInstance instance) throws SQLException {
		return getReviewCache().getCurrentReview(instance);
	}

	/**
	 * Records the same verdict on every review in the array, one call per review.
	 */
	public void giveExpertOpinion(DatabaseReview[] reviews, boolean approve) throws Exception {
		for (DatabaseReview review : reviews) {
			getReviewCache().updateReview(review, approve);
		}
	}

	/**
	 * For each review, the review is closed first and then its instance is set to status 3 by the
	 * current user.
	 */
	public void returnFromRevision(DatabaseReview[] reviews, DatabaseUser currentUser) throws Exception {
		for (DatabaseReview review : reviews) {
			DatabaseInstance instance = review.getInstance();
			getReviewCache().closeReview(review);
			getInstanceCache().setUsabilityStatus(3, instance, currentUser);
		}
	}

	/**
	 * Sets status 5 on each instance in turn, recording the current user.
	 */
	public void accept(DatabaseInstance[] instances, DatabaseUser currentUser) throws Exception {
		for (DatabaseInstance instance : instances) {
			getInstanceCache().setUsabilityStatus(5, instance, currentUser);
		}
	}

	/**
	 * Sets status 4 on each instance in turn.
	 */
	public void reject(DatabaseInstance[] instances, DatabaseUser currentUser) throws Exception {
		for (DatabaseInstance instance : instances) {
			getInstanceCache().setUsabilityStatus(4, instance, currentUser);
		}
	}

	/**
	 * Sets status 1 on each instance in turn.
	 */
	public void draft(DatabaseInstance[] instances, DatabaseUser currentUser) throws Exception {
		for (DatabaseInstance instance : instances) {
			getInstanceCache().setUsabilityStatus(1, instance, currentUser);
		}
	}

	public List<DatabaseComment> getComments(List<Integer> commentIds) throws SQLException {
		return getCommentCache().getComments(commentIds);
	}

	public List<DatabaseComment> getLatestComments(DatabaseProject project, int n) throws SQLException {
		return getCommentCache().getLatestComments(project, n);
	}

	public DatabaseComment createComment(DatabaseProject project, AbstractDatabaseObject object, String text, DatabaseUser user) throws SQLException {
		return getCommentCache().add(project, object, text, user);
	}
	
	public void removeComment(AbstractDatabaseObject object, DatabaseComment comment) throws SQLException {
		getCommentCache().remove(object, comment);
	}
	
	public List<DatabaseComment> getComments(DatabaseProject currentProject) throws SQLException {
		return getCommentCache().getByProject(currentProject.getId());
	}

	public List<DatabaseReference> getReferences(int id) throws SQLException {
		return getReferenceCache().getByProject(id);
	}
	
	public List<DatabaseReference> getReferences(List<Integer> refIds) throws SQLException {
		return getReferenceCache().getReferences(refIds);
	}

	public DatabaseReference createReference(DatabaseProject project, String name, String description) throws SQLException {
		return getReferenceCache().add(project, name, description);
	}

	public void updateReference(DatabaseReference reference, String name, String description) throws SQLException {
		getReferenceCache().update(reference, name, description);
	}

	public void deleteReference(DatabaseReference reference) throws SQLException {
		getReferenceCache().delete(reference);
	}

	public void setReferences(AbstractDatabaseObject object, List<DatabaseReference> references, DatabaseUser currentUser) throws SQLException {
		getReferenceCache().setReferencesForObject(object, references, currentUser);
	}

	public List<DatabaseAttachment> getAttachments(List<Integer> attachmentIds) throws SQLException {
		return getAttachmentCache().getAttachments(attachmentIds);
	}

	public DatabaseAttachment createAttachment(DatabaseProject project, String fileName, String description, File file) throws SQLException, FileNotFoundException {
		return getAttachmentCache().add(project, fileName, description, file);
	}

	public void setAttachments(AbstractDatabaseObject object, List<DatabaseAttachment> attachments, DatabaseUser currentUser) throws SQLException {
		getAttachmentCache().setAttachmentsForObject(object, attachments, currentUser);
	}

	public void readAttachment(DatabaseAttachment attachment, FileOutputStream fos) throws SQLException, IOException {
		getAttachmentCache().readFile(attachment, fos);
	}

	/**
	 * Fills in one object's comment, reference and attachment id lists and its property values,
	 * with one lookup per kind. The list variant below reads all of them in batches per kind.
	 */
	public void readInformation(AbstractDatabaseObject entry) throws SQLException {
		List<Integer> commentIds = getDatabase().getCommentCache().getCommentIdsForObject(entry);
		entry.setCommentIds(commentIds);
		List<Integer> refIds = getDatabase().getReferenceCache().getReferenceIdsForObject(entry);
		entry.setReferenceIds(refIds);
		List<Integer> attachmentIds = getDatabase().getAttachmentCache().getAttachmentIdsForObject(entry);
		entry.setAttachmentIds(attachmentIds);
		Map<String, DatabasePropertyValue> propertyValues = getDatabase().getPropertyValueCache().getPropertyValuesForObject(entry);
		entry.setPropertyValues(propertyValues);
	}

	/**
	 * Each reader gets the whole list, so there is one call per kind of information rather than
	 * one per object.
	 */
	public void readInformation(List<? extends AbstractDatabaseObject> entries) throws SQLException {
		getDatabase().getCommentCache().readCommentIdsForObjects(entries);
		getDatabase().getReferenceCache().readReferenceIdsForObjects(entries);
		getDatabase().getAttachmentCache().readAttachmentIdsForObjects(entries);
		getDatabase().getPropertyValueCache().readPropertyValuesForObjects(entries);
	}

	public DatabaseValue addValue(DatabaseEntry editedObject, DatabaseValueType type, Object value) throws SQLException {
		return getValueCache().add(editedObject, type, value);
	}

	/**
	 * A null role removes the user's role in the project. Otherwise an existing role is checked
	 * first, so a new role is added once and later calls overwrite it.
	 */
	public void setRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		if (role == null) {
			getUserCache().removeRole(user, project);
		} else {
			if (getUserCache().getUserRole(user, project) == null) {
				getUserCache().addRole(user, project, role);
			} else {
				getUserCache().setRole(user, project, role);
			}
		}
	}

	public DatabasePropertyValue createPropertyValue(DatabasePropertyType type, Object value) throws SQLException {
		return getPropertyValueCache().add(type, value);
	}

	public List<DatabasePropertyValue> getPropertyValues(List<Integer> valueIds) throws SQLException {
		return getPropertyValueCache().getPropertyValues(valueIds);
	}

	public void setPropertyValues(AbstractDatabaseObject editedObject, Collection<DatabasePropertyValue> values, DatabaseUser currentUser) throws SQLException {
		getPropertyValueCache().setPropertiesForObject(editedObject, values, currentUser);
	}

	/**
	 * The cache takes the name before the class, so the arguments are passed in a different order
	 * from this method's parameters.
	 */
	public DatabasePropertyType addPropertyType(DatabaseProject project, Class<?> clazz, String name, String description) throws SQLException {
		return getPropertyTypeCache().add(project, name, clazz, description);
	}

	public Collection<DatabasePropertyType> getPropertyTypesForProject(int id) throws SQLException {
		return getPropertyTypeCache().getByProject(id);
	}

	/**
	 * The project must not be null, since its id is read directly.
	 */
	public List<DatabaseUser> getUsers(DatabaseProject currentProject) throws SQLException {
		return getUserCache().getByProject(currentProject.getId());
	}

	

}

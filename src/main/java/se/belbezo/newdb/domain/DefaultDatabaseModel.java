/*
 * Acts as the single application-wide model for one database session, placing the shared
 * BelbezoDatabase behind the inherited cached lists and event firing. Most operations wrap their
 * database call in searchStarted and searchEnded, show any exception in a dialog and return null
 * or nothing, and on success update the inherited caches and fire a database event so listeners
 * see the change. Logging in connects if needed and resolves the user. It then loads the projects,
 * users and roles into local lists and a per-user role map, and picks a current project. Setting a
 * project caches the user's role for it and reloads that project's definitions, index lists, tags,
 * units, categories, reviewers, property types and references with progress reporting.
 */
package se.belbezo.newdb.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.sql.AbstractDatabaseIterator;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.domain.sql.BelbezoDatabase;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * This implementation handles all database communication via
 * the {@code BelbezoDatabase} class. It also collects information
 * such as lists of {@code DatabaseUser} and {@code DatabaseProject}
 * not commonly accessible via {@code AbstractDatabaseModel}.
 */
public class DefaultDatabaseModel extends AbstractDatabaseModel {
	
	/**
	 * Projects from the project cache's unfiltered iterate, refilled at each successful login and
	 * appended to by addProject; unlike the inherited projects list, it is not limited to the
	 * current user.
	 */
	private final List<DatabaseProject> allProjects;
	private final List<DatabaseUser> allUsers;
	/**
	 * Role of each user in each project, built at login from one database.getRole call per user
	 * and project pair and then kept in step by setRole; getRole(user, project) reads only this
	 * map, never the database.
	 */
	private final Map<DatabaseUser, Map<DatabaseProject,DatabaseRole>> userRoles;
	/**
	 * Values of the role cache, taken at login; getRole(int) indexes this list by position, not by
	 * role id.
	 */
	private final List<DatabaseRole> roles;
	/**
	 * The concrete database connection
	 */
	BelbezoDatabase database = BelbezoDatabase.getDatabase(); 
	
	/**
	 * This impl always caches current role
	 */
	private DatabaseRole currentRole;
	
	/**
	 * We support only one instance of this implementation...
	 */
	static DefaultDatabaseModel model;

	/**
	 * Constructor
	 *
	 */
	public DefaultDatabaseModel() {
		// Only the local lists are created here; they stay empty until a successful login fills
		// them.
		allProjects = new ArrayList<DatabaseProject>();
		allUsers = new ArrayList<DatabaseUser>();
		userRoles = new HashMap<DatabaseUser, Map<DatabaseProject,DatabaseRole>>();
		roles = new ArrayList<DatabaseRole>();
	}

	/**
	 * Simply ensures that we only have one database model per context
	 * as it handles connectivity as well as caching.
	 * @return
	 */
	public synchronized static DefaultDatabaseModel getModel() {
		// Creates the shared instance lazily on first use; the method is synchronized so two
		// threads calling it first get the same object.
		if ( model == null ) {
			model = new DefaultDatabaseModel();
		}
		return model;
	}
	
	/**
	 * Convenience for checking the state of the model
	 * @return
	 */
	public static boolean isLoggedIn() {
		// Reads the static field without creating a model, so this is false before getModel has
		// ever run; a connected database with no user logged in is also false.
		return 	model != null &&
				model.database != null &&
				model.database.isConnected() &&
				model.currentUser != null;
	}

	@Override
	public void disconnect() {
		// Project state and caches are cleared before the connection is closed, and store runs
		// even when disconnect throws, because it comes after the catch.
		try {
			clearCurrentProject();
			clear();
			database.disconnect();
		} catch (SQLException e) {
			Dialogs.exception(e);
		} 
		database.store();
	}
	
	@Override
	public List<DatabaseUsabilityType> getUsabilityTypesForCurrentUser() {
		// The decision rests on the role cached for the current project. Administrators get every
		// usability type; otherwise the first match among operator, reviewer and guest decides.
		// For example, a role that reports both operator and reviewer gets the five types with ids
		// 1 to 5, because operator is tested first. A null role, or one matching none of these,
		// gives an empty list.
		DatabaseRole role = getCurrentRole();
		List<DatabaseUsabilityType> types = new ArrayList<DatabaseUsabilityType>();
		if ( role != null ) {
			if ( role.isAdministrator() ) {
				types.addAll(getUsabilityTypes());
			} else {
				if ( role.isOperator() ) {
					types.add(getUsabilityType(1));
					types.add(getUsabilityType(2));
					types.add(getUsabilityType(3));
					types.add(getUsabilityType(4));
					types.add(getUsabilityType(5));
				} else if ( role.isReviewer() ) {
					types.add(getUsabilityType(2));
				} else if ( role.isGuest() ) {
					types.add(getUsabilityType(5));
				}
			}
		} 
		return types;
	}
	
	@Override
	public DatabaseValueType createValueType(String name, Class<?> clazz, String description) {
		// searchStarted is always paired with searchEnded in finally, so the busy state ends even
		// when the insert fails; the type enters the local cache only after the database insert
		// succeeded, and no event is fired here.
		searchStarted();
		try {
			DatabaseValueType type = database.addValueType(name, clazz, description);
			addValueType(type);
			return type;
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseDefinition createDefinition(
			String name,
			DatabaseUnit unit,
			List<DatabaseIndexList> dependencies,
			Map<String, Object> properties
	) {
		searchStarted();
		try {
			// The definition is stamped with the current user and project, so both should be set
			// before this is called.
			DatabaseDefinition definition = database.addDefinition(getCurrentUser(), getCurrentProject(), name, unit, dependencies, properties);
			addDefinition(definition);
			return definition;
		} catch ( Exception e ){
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void updateDefinition(
			DatabaseDefinition definition, 
			String name,
			DatabaseUnit unit, 
			List<DatabaseIndexList> dependencies,
			Map<String, Object> properties
	) {
		searchStarted();
		try {
			database.updateDefinition(definition, getCurrentUser(), name, unit, dependencies, properties);
			// The event position is looked up by id in the cached definitions list after the
			// update, and the same object is passed as both old and new value.
			int index = DatabaseUtil.indexOf(getDefinitions(), definition.getId());
			fireDatabaseEvent(1, index, definition, definition);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
		
	}

	@Override
	public DatabaseTag createTag(String name) {
		searchStarted();
		try {
			// Uses the currentProject field directly; the event carries a null old value and the
			// tag's position in getAllTags, found after addTag has cached it.
			DatabaseTag tag = database.addTag(currentProject, name);
			addTag(tag);
			int index = DatabaseUtil.indexOf(getAllTags(), tag.getId());
			fireDatabaseEvent(100, index, null, tag);
			return tag;
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public DatabaseUnit createUnit(String name) {
		searchStarted();
		try {
			// Same sequence as createTag: insert, cache, locate by id, then fire with a null old
			// value.
			DatabaseUnit unit = database.addUnit(currentProject, name);
			addUnit(unit);
			int index = DatabaseUtil.indexOf(getUnits(), unit.getId());
			fireDatabaseEvent(200, index, null, unit);
			return unit;
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public DatabaseCategory createCategory(String name, String description) {
		searchStarted();
		try {
			// Same sequence as createTag, with the description stored alongside the name.
			DatabaseCategory category = database.addCategory(currentProject, name, description);
			addCategory(category);
			int index = DatabaseUtil.indexOf(getCategories(), category.getId());
			fireDatabaseEvent(300, index, null, category);
			return category;
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseInstance createInstance(
			DatabaseDefinition definition,
			GUID guid,
			List<DatabaseTag> tags,
			DatabaseUser owner
	) {
		searchStarted();
		DatabaseInstance instance = null;
		try {
			// A null owner falls back to the current user. Instances have no cached list here, so
			// the event position is -1. Only SQLException is caught; other exceptions propagate
			// after searchEnded has run.
			instance = database.addInstance(definition, guid, tags, owner == null ? getCurrentUser() : owner);
			fireDatabaseEvent(6,-1, null, instance);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return instance;
		} finally {
			searchEnded();
		}
		return instance;
	}
	
	@Override
	public void removeInstance(DatabaseInstance instance) {
		searchStarted();
		try {
			// The event fires only after the delete succeeded, with the removed instance as the
			// new value.
			database.deleteInstance(getCurrentUser(), instance);
			fireDatabaseEvent(8, -1, null,instance);
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public void removeDefinition(DatabaseDefinition definition) {
		searchStarted();
		try {
			// The database delete comes first, so the cached definition is dropped only when the
			// delete succeeded.
			database.deleteDefinition(getCurrentUser(), definition);
			super.removeDefinition(definition);
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public void updateInstance(DatabaseInstance instance, List<DatabaseTag> tags, DatabaseUser user) {
		searchStarted();
		try {
			// Only the tags are passed to the database; the event carries a null old value and
			// position -1.
			database.updateInstance(instance, tags);
			fireDatabaseEvent(7, -1, null, instance);
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void updateEntry(DatabaseEntry entry, DatabaseDistribution distribution, Map<DatabaseValueType, DatabaseValue> values) {
		searchStarted();
		try {
			// The same entry object is passed as old and new value, since the update changes it in
			// place.
			database.updateEntry(entry, distribution, values);
			fireDatabaseEvent(5, -1, entry, entry);
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public DatabaseIndex createIndex(String name) {
		searchStarted();
		try {
			// The new index is neither cached nor announced by an event; the caller is responsible
			// for placing it, for example through addIndex or addIndexList.
			return database.createIndex(getCurrentProject(), name);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseIndex addIndex(DatabaseIndexList list, String name) {
		searchStarted();
		try {
			return database.addIndex(list, name);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseIndexList addIndexList(
			String name, 
			DatabaseIndexList.IndexListType type,
			DatabaseIndexList parent,
			String description,
			List<DatabaseIndex> indices
	) {
		searchStarted();
		try {
			// The list is created in the current project and then cached and announced through
			// addIndexListImpl.
			DatabaseIndexList list = database.addIndexList(getCurrentProject(), name, type, parent, description, indices);
			return addIndexListImpl(list);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	private DatabaseIndexList addIndexListImpl(DatabaseIndexList indexList) {
		addIndexList(indexList);
		// The reported position is the last element of getIndexLists after the add, worked out as
		// size minus one.
		fireDatabaseEvent(2, getIndexLists().size() - 1, null, indexList);
		return indexList;
	}

	@Override
	public void updateIndexList(DatabaseIndexList indexList, List<DatabaseIndex> indices) {
		searchStarted();
		try {
			// Only SQLException is caught here; any other exception propagates after searchEnded
			// has run.
			database.updateIndexList(indexList, indices);
			int index = DatabaseUtil.indexOf(getIndexLists(), indexList.getId());
			fireDatabaseEvent(3, index, indexList, indexList);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public ClosableIterator<DatabaseTag> getTags(Set<DatabaseTag> currentTags) {
		searchStarted();
		try {
			// searchEnded runs as soon as the iterator is returned, not when iteration finishes;
			// the caller owns the iterator and should close it.
			return database.getTags(currentTags);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseEntry getEntry(DatabaseInstance instance, DatabaseIndex[] indices) {
		searchStarted();
		try {
			return database.getEntryFor(instance, indices);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public ClosableIterator<DatabaseReview> iterateReviews(DatabaseInstance instance) {
		// Unlike most operations this does not mark a search, and on failure it returns null after
		// the dialog, so callers must check for null before iterating.
		ClosableIterator<DatabaseReview> i = null;
		try {
			i = database.searchReviews(instance);
		} catch (Exception e) {
			Dialogs.exception(e);
		}
		return i;
	}
	
	@Override
	public ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance) {
		ClosableIterator<List<DatabaseEntry>> i = null;
		try {
			// Entries are read through the entry cache rather than queried on the database object
			// directly; failures give null.
			i = database.getEntryCache().iterateEntries(instance);
		} catch (Exception e) {
			Dialogs.exception(e);
		}
		return i;
	}
	
	@Override
	public ClosableIterator<DatabaseInstance> iterateInstances(InstanceSearchCriteria criteria) {
		ClosableIterator<DatabaseInstance> i = null;
		try {
			// The search is limited to the current project, so with no project set the results
			// depend on how searchInstances handles a null project.
			i = database.searchInstances(getCurrentProject(), criteria);
		} catch (Exception e) {
			Dialogs.exception(e);
		}
		return i;
	}
	
	@Override
	public ClosableIterator<DatabaseHistory> iterateHistory() {
		ClosableIterator<DatabaseHistory> i = null;
		try {
			i = database.searchHistory(getCurrentProject());
		} catch (Exception e) {
			Dialogs.exception(e);
		}
		return i;
	}

	@Override
	public boolean login(String login, String password) {
		// Passing null keeps whatever progress support is already installed.
		return login(login, password, null);
	}
	
	/**
	 * 
	 * @param login
	 * @param password
	 * @param progressSupport Any preferred ProgressSupport implementation
	 * 				or null
	 * @return
	 */
	public boolean login(String login, String password, IProgressSupport progressSupport) {
		// The previous user is kept for the login event, and currentUser is cleared first, so a
		// rejected login or an SQLException leaves no user logged in and the method returns false.
		DatabaseUser old = currentUser;
		if ( progressSupport != null ) {
			// A supplied progress support replaces the stored one and stays in place after login
			// ends.
			this.progressSupport = progressSupport;
		}
		currentUser = null;
		try {
            searchStarted();
			if ( !database.isConnected() ) {
				// Connects without initializing, because initialize runs below only once the
				// credentials are accepted.
				connect(false);
			}
			// A null result means the credentials were rejected.
			currentUser = database.getUser(login, password);
			//Populate all users lists and roles hashmap
			allProjects.clear();
			allUsers.clear();
			userRoles.clear();
			roles.clear();
			if ( currentUser != null ) {
				// Reloads the shared usability types, value types and distributions before any
				// project data is read.
				initialize();
				{
					Iterator<DatabaseProject> pri = database.getProjectCache().iterate();
					while ( pri.hasNext() ) {
						DatabaseProject project = pri.next();
						allProjects.add(project);
					}
				} 
				{
					Iterator<DatabaseUser> usi = database.getUserCache().iterate();
					while ( usi.hasNext() ) {
						DatabaseUser user = usi.next();
						allUsers.add(user);
					}				
				} 
				{
					roles.addAll(database.getRoleCache().getValues());			
				} 
				
				// One role lookup per user and project pair; with 10 users and 4 projects this
				// makes 40 getRole calls, and the map then answers getRole without touching the
				// database.
				for ( DatabaseUser user : allUsers ) {
					userRoles.put(user, new HashMap<DatabaseProject, DatabaseRole>());
					for ( DatabaseProject project : allProjects ) {
						DatabaseRole role = database.getRole(user, project);
						userRoles.get(user).put(project, role);
					}
				}
				if ( currentUser != null ) {
					// The inherited projects list receives only the projects the user may open,
					// from the user-filtered iterate.
					projects.clear();
					synchronized( projects ) {
						{
							Iterator<DatabaseProject> pri = database.getProjectCache().iterate(currentUser);
							while ( pri.hasNext() ) {
								DatabaseProject project = pri.next();
								projects.add(project);
							}
						} 
						DatabaseProject project = null;
						if ( projects.size() > 0 ) {
							// setCurrentProject stores the last chosen project's name under this
							// preference. If the stored name is empty or the lookup yields null,
							// for example because the user no longer has that project, the first
							// project in the list is used.
							String lastProject = Resources.getStringPreference("db.project", "");
							if ( !StringUtil.isEmpty(lastProject) ) {
								project = DomainUtil.getByName(lastProject, projects);
							} 
							if ( project == null ) {
								project = projects.get(0);
							}
						}
						if ( project != null ) {
							// With no accessible projects, setCurrentProject is not called, so no
							// role or project lists are loaded.
							setCurrentProject(project);
						}
					}
				}
			}
		} catch ( SQLException e ) {
			Dialogs.exception(e);
		} finally {
			searchEnded();
		}
		// Fires for every attempt, successful or not, after searchEnded, with the previous and the
		// new user; a failed attempt reports null as the new user.
		fireDatabaseEvent(20, 0, old, currentUser);
		return currentUser != null;
	}
	
	@Override
	public void setCurrentProject(DatabaseProject currentProject) {
		// Holds the same lock as login's listing of projects, so a switch cannot interleave with
		// that list being rebuilt.
		synchronized( projects ) {
			// The comparison is by identity; setting the project that is already current does
			// nothing and does not reload the lists.
			if ( this.currentProject != currentProject ) {
				DatabaseProject old = this.currentProject;
				this.currentProject = currentProject;
				if ( currentProject != null ) {
					// Stores the name so the next login can reopen this project.
					Resources.putStringPreference("db.project", currentProject.getName());
					//Set role for project too
					searchStarted();
					try {
						// The role comes from the database, not from the userRoles map built at
						// login, and is cached for getUsabilityTypesForCurrentUser.
						currentRole = database.getRole(currentUser, currentProject);
					} catch (SQLException e) {
						Dialogs.exception(e);
					} finally {
						searchEnded();
					}
				} else {
					try {
						// Without a project, the role with id 0 from the role cache is used; a
						// failure here is only printed, not shown in a dialog.
						currentRole = database.getRoleCache().getById(0);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// A null project is reported at position -1.
				int index = currentProject == null ? -1 : projects.indexOf(currentProject);
				fireDatabaseEvent(12, index, old, currentProject);
				// Listeners receive the project change before the project's lists are reloaded.
				updateLists();
			}
		}
	}

	/**
	 * Reloads the cached lists for the current project
	 */
	private void updateLists() {
		// The old project's lists are always cleared, so a null project leaves them empty.
		clearCurrentProject();
		if ( currentProject != null ) {
			int id = currentProject.getId();
			
			searchStarted();
			// The previous silent setting is restored in finally, so a caller that was already
			// silent stays silent after the bulk load.
			boolean wasSilent = isSilent();
			try {
				setSilent(true);
				
				int noDefinitions = BelbezoDatabase.getDatabase().getDefinitionCache().readCount(id);
				int noIndexLists = BelbezoDatabase.getDatabase().getIndexListCache().readCount(id);
				int noTags = BelbezoDatabase.getDatabase().getTagCache().readCount(id);
				int noUnits = BelbezoDatabase.getDatabase().getUnitCache().readCount(id);
				int noCategories = BelbezoDatabase.getDatabase().getCategoryCache().readCount(id);
				// Reviewers count as a single progress step, whatever their number.
				int noReviewers = 1;
				int noPropertyTypes = BelbezoDatabase.getDatabase().getPropertyTypeCache().readCount(id);
				int noReferences = BelbezoDatabase.getDatabase().getReferenceCache().readCount(id);
				
				// Total steps for the progress bar. For example, 3 definitions, 2 index lists, 5
				// tags, 1 unit, 2 categories, 1 reviewer step, 0 property types and 4 references
				// give n = 18. i then reaches 3, 5, 10, 11, 13, 14, 14 and finally 18 as each
				// group is passed.
				int n = noDefinitions + noIndexLists + noTags + noUnits + noReviewers + noPropertyTypes + noCategories + noReferences;
				int i = 0; 
				
				this.notifyStarted();
				// Definitions advance progress one by one with their own names, and the iterator
				// is closed in finally even if adding a definition throws.
				AbstractDatabaseIterator<DatabaseDefinition> iDef = BelbezoDatabase.getDatabase().searchDefinitionsForProject(id);
                try {
                    while ( iDef.hasNext() ) {
                        DatabaseDefinition def = iDef.next();
                        addDefinition(def);
                        notifyProgress(
                                i++,
                                n,
                                String.format(BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingDefinitionsProgressMessage"), def.getName()) //$NON-NLS-1$
                        );
                    }
                } finally {
                    // Closing here releases the definition search before the other groups are
                    // read.
                    iDef.close();
                }
				// The remaining groups move progress forward by their whole count before being
				// read, so each message covers one group rather than one item.
				notifyProgress(
						i += noIndexLists, 
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingIndicesProgressMessage") //$NON-NLS-1$
						);
				for ( DatabaseIndexList def : BelbezoDatabase.getDatabase().getIndexListsForProject(id) ) {
					addIndexList(def);
				}

				notifyProgress(
						i += noTags,
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingTagsProgressMessage") //$NON-NLS-1$
				);
				for ( DatabaseTag tag : BelbezoDatabase.getDatabase().getTagsForProject(id) ) {
					addTag(tag);
				}
				
				notifyProgress(
						i += noUnits,
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingUnitsProgressMessage") //$NON-NLS-1$
				);
				for ( DatabaseUnit unit : BelbezoDatabase.getDatabase().getUnitsForProject(id) ) {
					addUnit(unit);
				}

				notifyProgress(
						i += noCategories,
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingCategoriesProgressMessage") //$NON-NLS-1$
				);
				for ( DatabaseCategory cat : BelbezoDatabase.getDatabase().getCategoriesForProject(id) ) {
					addCategory(cat);
				}
				
				// Advances by exactly one, matching the single reviewer step counted in n.
				notifyProgress(
						++i,
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingReviewersProgressMessage") //$NON-NLS-1$
				);
				for ( DatabaseUser user : BelbezoDatabase.getDatabase().getReviewersForProject(id) ) {
					addReviewerForCurrentProject(user);
				}
				
				notifyProgress(
						i += noPropertyTypes,
						n,
						BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingPropertyTypesProgressMessage") //$NON-NLS-1$
				);
				for ( DatabasePropertyType type : BelbezoDatabase.getDatabase().getPropertyTypesForProject(id) ) {
					addPropertyType(type);
				}
				
				// This step's message is a literal string, while the other steps read theirs from
				// BelbezoLibMessages.
				notifyProgress(
						i += noReferences,
						n,
						"Reading references"
				);
				for ( DatabaseReference ref : BelbezoDatabase.getDatabase().getReferences(id) ) {
					addReference(ref);
				}
				
				notifyFinished();
				
			} catch ( Exception e ) {
				Dialogs.exception(e);
			} finally {
				searchEnded();
				setSilent(wasSilent);
			}
		}
	}
	
	@Override
	public void connect() throws SQLException {
		// Connecting through this method also initializes the shared caches; login uses
		// connect(false) and initializes only after the credentials are checked.
		connect(true);
	}

	public void connect(boolean initialize) throws SQLException {
		searchStarted();
		try {
			// Shows a fixed step 0 of 10 while the connection is opened.
			notifyProgress(0, 10, Labels.dottify(Labels.CONNECTING));
			database.connect();
			if ( initialize ) {
				initialize();
			}
		} finally {
			searchEnded();
		}
	}
	

	@Override
	public void initialize() throws SQLException {
		//Clear current caches
		clear();
		Clock clock = new Clock();
		clock.start();
		//Set needed caches
		int noDistributions = database.getDistributionCache().getCount();
		int noValueTypes = database.getValueTypeCache().getCount();
		int noUsabilityTypes = database.getUsabilityTypeCache().getCount();
		int progress = 0;
		// Progress runs across all three loops, usability types first. With 4 distributions, 6
		// value types and 2 usability types, total is 12 and the reported step goes from 0 to 11.
		int total = noValueTypes + noDistributions + noUsabilityTypes;
		
		{
			Iterator<DatabaseUsabilityType> uti = database.getUsabilityTypeCache().iterate();
			while ( uti.hasNext() ) {
				DatabaseUsabilityType dist = uti.next();
				addUsabilityType(dist);
				notifyProgress(progress++, total,
						String.format(BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingUsabilityTypesProgressMessage"), dist)); //$NON-NLS-1$
			}
		} { 
			Iterator<DatabaseValueType> vti = database.getValueTypeCache().iterate();
			while ( vti.hasNext() ) {
				DatabaseValueType dist = vti.next();
				addValueType(dist);
				notifyProgress(progress++, total,
						String.format(BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingValueTypesProgressMessage"), dist)); //$NON-NLS-1$
			}
		} {
			Iterator<DatabaseDistribution> dsi = database.getDistributionCache().iterate();
			while ( dsi.hasNext() ) {
				DatabaseDistribution dist = dsi.next();
				addDistribution(dist);
				notifyProgress(progress++, total,
						String.format(BelbezoLibMessages.getString("DefaultDatabaseModel.ReadingDistributionsProgressMessage"), dist)); //$NON-NLS-1$
			}
		}
	}

	@Override
	public List<DatabaseValueType> getValueTypes(DatabaseInstance instance) {
		try {
			// Unlike most lookups here, a failure gives an empty list, not null, after the dialog.
			return database.getValueTypes(instance);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return Collections.emptyList();
		}
	}
	
	@Override
	public DatabaseEntry createEntryFor(DatabaseInstance instance, DatabaseIndex[] indices) {
		searchStarted();
		DatabaseEntry entry = null;
		try {
			 // A failure shows the dialog and returns the null entry; searchEnded runs on both
			 // paths.
			 entry = database.createEntryFor(instance, indices);
		} catch (Exception e) {
			Dialogs.exception(e);
			return entry;
		} finally {
			searchEnded();
		}
		return entry;
	}
	
	@Override
	public Map<DefaultValueContainer.IndexKey, DatabaseEntry> createEntriesFor(DatabaseInstance instance) {
		searchStarted();
		try {
			// Builds entries for all index combinations of the instance, keyed by index key; a
			// failure gives null.
			return database.createEntriesFor(instance);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	
	@Override
	public DatabaseInstance getInstance(int id) {
		searchStarted();
		try {
			// Lookup by numeric id in the instance cache; an SQLException gives null after the
			// dialog.
			return database.getInstanceCache().getById(id);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseInstance getInstance(GUID guid) {
		searchStarted();
		try {
			// Same as the id lookup, but keyed by GUID.
			return database.getInstanceCache().getByGuid(guid);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public List<DatabaseInstance> getInstances(DatabaseDefinition dbDef) {
		searchStarted();
		try {
			// Returns the definition's instances from the instance cache, or null on an
			// SQLException.
			return database.getInstanceCache().getByDefinition(dbDef);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public List<DatabaseInstance> getInstances(DatabaseDefinition dbDef, List<String> tags, boolean strict) {
		searchStarted();
		try {
			// The strict flag is passed straight to the cache's tag matching.
			return database.getInstanceCache().getByTags(dbDef, tags, strict);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	public DatabaseReview[] getCurrentReviews(DatabaseInstance[] instances) {
		// The result is aligned with the input by position; each instance is looked up separately,
		// so a failed lookup leaves null at its position and shows its own dialog, and an empty
		// array gives an empty array.
		DatabaseReview[] reviews = new DatabaseReview[instances.length];
		for ( int i = 0; i < instances.length; i++ ) {
			reviews[i] = getCurrentReview(instances[i]);
		}
		return reviews;
	}
	
	@Override
	public DatabaseReview getCurrentReview(DatabaseInstance instance) {
		searchStarted();
		try {
			return database.getCurrentReview(instance);
		} catch (SQLException e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	public void sendToRevision(DatabaseInstance[] instances, DatabaseUser reviewer) {
		searchStarted();
		try {
			// Fires an event for each instance first, then one for each review the database
			// created.
			List<DatabaseReview> reviews = database.sendToRevision(instances, getCurrentUser(), reviewer);
			for ( DatabaseInstance instance : instances ) {
				fireDatabaseEvent(7, -1, instance, instance);
			} 
			for ( DatabaseReview review : reviews ) {
				fireDatabaseEvent(2000, -1, null, review);
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	public void giveExpertOpinion(DatabaseReview[] reviews, Boolean accepted) {
		searchStarted();
		try {
			// The accepted flag is passed straight through; one event fires per review after the
			// database call.
			database.giveExpertOpinion(reviews, accepted);
			for ( DatabaseReview review : reviews ) {
				fireDatabaseEvent(2001, -1, null, review);
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	public void returnFromRevision(DatabaseReview[] reviews) {
		searchStarted();
		try {
			// Each review triggers two events, one for the review and one for its instance, since
			// both change state.
			database.returnFromRevision(reviews, getCurrentUser());
			for ( DatabaseReview review : reviews ) {
				fireDatabaseEvent(2001, -1, null, review);
				fireDatabaseEvent(7, -1, null, review.getInstance());
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	/**
	 * accept, reject and draft share one shape: the state change is recorded with the current
	 * user, then one event fires per instance with a null old value.
	 */
	public void accept(DatabaseInstance[] instances) {
		searchStarted();
		try {
			database.accept(instances, getCurrentUser());
			for ( DatabaseInstance instance : instances ) {
				fireDatabaseEvent(7, -1, null, instance);
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	public void reject(DatabaseInstance[] instances) {
		searchStarted();
		try {
			database.reject(instances, getCurrentUser());
			for ( DatabaseInstance instance : instances ) {
				fireDatabaseEvent(7, -1, null, instance);
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}		
	}
	
	public void draft(DatabaseInstance[] instances) {
		searchStarted();
		try {
			database.draft(instances, getCurrentUser());
			for ( DatabaseInstance instance : instances ) {
				fireDatabaseEvent(7, -1, null, instance);
			}
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}		
	}

	@Override
	public List<DatabaseComment> getComments(List<Integer> commentIds) {
		searchStarted();
		try {
			// An empty id list returns an empty list without a database call; searchEnded still
			// runs through finally.
			if ( CollectionUtil.isEmpty(commentIds) ) {
				return Collections.emptyList();
			}
			return database.getComments(commentIds);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	@Override
	public List<DatabaseComment> getComments() {
		searchStarted();
		try {
			// Returns the comments of the current project.
			return database.getComments(getCurrentProject());
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabaseComment addComment(AbstractDatabaseObject object, String text) {
		searchStarted();
		try {
			// The comment is stamped with the current project and user.
			return database.addComment(getCurrentProject(), object, text, getCurrentUser());
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void updateComment(DatabaseComment comment, String text) {
		searchStarted();
		try {
			// The current user is recorded along with the new text.
			database.updateComment(comment, text, getCurrentUser());
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void removeComment(AbstractDatabaseObject object, DatabaseComment comment) {
		searchStarted();
		try {
			// Both the commented object and the comment are passed so the database can detach the
			// comment from that object.
			database.removeComment(object, comment, getCurrentUser());
		} catch (Exception e) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	@Override
	public List<DatabaseReference> getReferences(List<Integer> commentIds) {
		searchStarted();
		try {
			// An empty id list returns an empty list without a database call.
			if ( CollectionUtil.isEmpty(commentIds) ) {
				return Collections.emptyList();
			}
			return database.getReferences(commentIds);
		} catch (Exception e) {
			// Failures are shown in a dialog and give null.
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	public DatabaseReference createReference(String description) {
		String name = description;
		// Names of 40 characters or more are cut to their first 40 characters plus "...". A
		// 45-character description becomes a 43-character name, while a 39-character one is kept
		// whole; the full text stays as the description.
		if ( name.length() >= 40 ) {
			name = name.substring(0, 40) + "...";
		}
		return createReference(name, description);
	}
	

	@Override
	public DatabaseReference createReference(String name, String description) {
		searchStarted();
		try {
			// The reference is created in the current project and cached only after the insert
			// succeeded.
			DatabaseReference ref = database.createReference(getCurrentProject(), name, description);
			addReference(ref);
			return ref;
		} catch (Exception e) {
			// Prints the name and description to standard output before showing the dialog.
			System.out.println(name + " " + description);
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void deleteReference(DatabaseReference ref) {
		searchStarted();
		try {
			// The cached reference is removed only after the database delete succeeded.
			database.deleteReference(ref);
			removeReference(ref);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}


	@Override
	public void setReferences(AbstractDatabaseObject object, List<DatabaseReference> references) {
		searchStarted();
		try {
			database.setReferences(object, references, getCurrentUser());
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void updateReference(DatabaseReference ref, String name, String description) {
		searchStarted();
		try {
			// The name index is keyed by name, so the entry is removed under the old name and put
			// back under the new one once the database update returns.
			referencesByName.remove(ref.getName());
			database.updateReference(ref, name, description);
			referencesByName.put(name, ref);
			int index = DatabaseUtil.indexOf(getReferences(), ref.getId());
			fireDatabaseEvent(1001, index, ref, ref);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	

	/**
	 * Appends to the object's existing references and writes the whole list back, because
	 * setReferences replaces the full set. If reading the existing references fails, nothing is
	 * written, so the object does not lose them. A reference that is already attached is added a
	 * second time.
	 */
	public void addReference(AbstractDatabaseObject object, DatabaseReference ref) {
		List<DatabaseReference> refs = new ArrayList<DatabaseReference>();
		if ( !CollectionUtil.isEmpty(object.getReferenceIds())) {
			List<DatabaseReference> existing = getReferences(object.getReferenceIds());
			if ( existing == null ) {
				return;
			}
			refs.addAll(existing);
		}
		refs.add(ref);
		setReferences(object, refs);
	}

	@Override
	public DatabasePropertyType createPropertyType(String name, Class<?> clazz, String description) {
		searchStarted();
		try {
			// The database call takes the class before the name, the reverse of this method's
			// parameter order.
			DatabasePropertyType type = database.addPropertyType(getCurrentProject(), clazz, name, description);
			addPropertyType(type);
			return type;
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public DatabasePropertyValue createPropertyValue(DatabasePropertyType type, Object value) {
		searchStarted();
		try {
			// The value is created for the given type; nothing is cached here.
			return database.createPropertyValue(type, value);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	@Override
	public void setPropertyValues(AbstractDatabaseObject editedObject, Collection<DatabasePropertyValue> values) {
		searchStarted();
		try {
			// The whole collection is written with the current user.
			database.setPropertyValues(editedObject, values, getCurrentUser());
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}

	@Override
	public List<DatabaseAttachment> getAttachments(List<Integer> commentIds) {
		searchStarted();
		try {
			// An empty id list returns an empty list without a database call.
			if ( CollectionUtil.isEmpty(commentIds) ) {
				return Collections.emptyList();
			}
			return database.getAttachments(commentIds);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	public DatabaseAttachment createAttachment(String fileName, String description, File file) {
		searchStarted();
		try {
			// The attachment belongs to the current project; the file's content is handed to the
			// database with the given name and description.
			return database.createAttachment(getCurrentProject(), fileName, description, file);
		} catch (Exception e) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}
	
	public void setAttachments(AbstractDatabaseObject object, List<DatabaseAttachment> attachments) {
		searchStarted();
		try {
			// The full list is written with the current user.
			database.setAttachments(object, attachments, getCurrentUser());
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return;
		} finally {
			searchEnded();
		}
	}
	
	/**
	 * Unlike the other operations, failures propagate to the caller instead of showing a dialog;
	 * the caller supplies and owns the output stream.
	 */
	public void readAttachment(DatabaseAttachment attachment, FileOutputStream fos) throws Exception {
		searchStarted();
		try {
			database.readAttachment(attachment, fos);
		} finally {
			searchEnded();
		}
	}
	
	public DatabaseValue addValue(DatabaseEntry editedObject, DatabaseValueType type, Object value) {
		searchStarted();
		try {
			// Adds a value of the given type to the entry; a failure gives null after the dialog.
			return database.addValue(editedObject, type, value);
		} catch ( Exception e ) {
			Dialogs.exception(e);
			return null;
		} finally {
			searchEnded();
		}
	}

	public List<DatabaseUser> getAllUsers() {
		// Returns the live list, so changes made by a caller also change the model.
		return allUsers;
	}
	
	public List<DatabaseProject> getAllProjects() {
		// Returns the live list of every project read at login, not a copy.
		return allProjects;
	}
	
	public DatabaseRole getRole(DatabaseUser user, DatabaseProject project) {
		// Answers from the login-time map: an unknown user gives null, and so does a project with
		// no stored role.
		Map<DatabaseProject, DatabaseRole> roles = userRoles.get(user);
		if ( roles != null ) {
			return roles.get(project);
		}
		return null;
	}

	@Override
	public DatabaseRole getRole(DatabaseUser user) {
		// Uses the current project, so with no project set the lookup is for a null key.
		return getRole(user, currentProject);
	}
	
	@Override
	public List<DatabaseUser> getUsers(DatabaseRole role) {
		if ( role != null ) {
			// Roles are compared by identity, keeping users whose role in the current project is
			// this exact object; a null role falls back to every user with any role.
			return allUsers.stream()
					.filter(u -> getRole(u, getCurrentProject()) == role)
					.collect(Collectors.toList());
		}
		return getUsers();
	}
	
	@Override
	public List<DatabaseUser> getUsers() {
		// Keeps only users that hold a role in the current project.
		return allUsers.stream()
				.filter(u -> getRole(u, getCurrentProject()) != null)
				.collect(Collectors.toList());		
	}

	@Override
	public DatabaseRole getRole(int role) {
		// Looks up by position in the roles list, so an index at or past its size throws
		// IndexOutOfBoundsException; an empty or unloaded list gives null.
		return !CollectionUtil.isEmpty(roles) ? roles.get(role) : null;
	}

	public void addProject(String name, String description) throws SQLException {
		// Exceptions propagate to the caller. The new project gets no entries in userRoles, so
		// getRole for it returns null until setRole or the next login.
		DatabaseProject project = database.addProject(name, description);
		allProjects.add(project);
	}

	public void addUser(String login, String passwd, String name, String org, String email, boolean god) 
		throws SQLException  {
		// Exceptions propagate. The new user has no entry in userRoles until setRole adds one.
		DatabaseUser user = database.addUser(login, passwd, name, org, email, god);
		allUsers.add(user);
	}

	public void setRole(DatabaseUser user, DatabaseProject project, DatabaseRole role) throws SQLException {
		// The database is written first, so the map changes only when that succeeds; a user with
		// no entry yet gets a new inner map.
		database.setRole(user, project, role);
		Map<DatabaseProject, DatabaseRole> roles = userRoles.get(user);
		if ( roles == null ) {
			roles = new HashMap<DatabaseProject, DatabaseRole>();
			userRoles.put(user, roles);
		}
		roles.put(project, role);
	}

	public List<DatabaseRole> getRoles() {
		return roles;
	}

	public void clearProject(DatabaseProject project) throws SQLException {
		// Changes only the database; the model's cached lists are not reloaded here.
		database.clearProject(project);
	}
	
	/**
	 * Simple convenience method so we don't need to check
	 * every single time we want to give information about
	 * progress...
	 * @param i
	 * @param n
	 * @param message
	 */
	public void notifyProgress(int i, int n, String message) {
		// Every progress call is guarded, so the model can run without any progress support
		// installed.
		if ( progressSupport != null ) {
			progressSupport.notifyProgress(i, n, message);
		}		
	}

	public void notifyStarted() {
		if ( progressSupport != null ) {
			progressSupport.notifyStarted();
		}
	}
	
	public void notifyFinished() {
		if ( progressSupport != null ) {
			progressSupport.notifyFinished();
		}		
	}

	public Collection<DatabaseUser> getOperatorForCurrentProject() {
		try {
			// Any failure, including a null current project, gives an empty list without a dialog.
			return database.getUserCache().getByRole(
					currentProject.getId(), 
					1
			);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}
}

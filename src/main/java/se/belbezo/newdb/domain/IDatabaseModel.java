/*
 * Declares the operations a client uses to work with a project database: connecting and logging
 * in, reading and creating definitions, instances, entries, index lists, tags, units, categories,
 * references, comments, property values and attachments, and watching for changes. Queries that
 * may return many rows come back as ClosableIterator, which the shown caller
 * InstanceSearchListModel closes in a finally block. Change notification works through registered
 * DatabaseListener objects. The search-result getters return list and table models, and
 * InstanceSearchListModel in turn registers a listener on an IDatabaseModel and calls
 * iterateInstances to fill itself.
 */
package se.belbezo.newdb.domain;

import com.jgoodies.validation.ValidationResult;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.gui.view.values.EntrySearchTableModel;

public interface IDatabaseModel {

	/**
	 * Opening and initialising the connection can fail with SQLException, while disconnect
	 * declares no checked exception.
	 */
	void connect() throws SQLException;
	
	void initialize() throws SQLException;

	void disconnect();
	
	/**
	 * Both login overloads report the outcome as a boolean instead of throwing.
	 */
	boolean login();

	boolean login(String username, String password);

	Collection<DatabaseUser> getUsers();

	List<DatabaseProject> getProjects();

	/**
	 * InstanceSearchListModel starts its default search only when this returns non-null, so a null
	 * result suppresses that initial search.
	 */
	DatabaseProject getCurrentProject();
	void setCurrentProject(DatabaseProject project);

	DatabaseValueType createValueType(String name, Class<?> valueClass, String unit);
	List<DatabaseValueType> getValueTypes();

	/**
	 * Overload scoped to a single instance, unlike the no-argument form.
	 */
	List<DatabaseValueType> getValueTypes(DatabaseInstance instance);

	DatabasePropertyType createPropertyType(String name, Class<?> clazz, String attribute);
	DatabasePropertyType getPropertyType(String name);

	List<DatabaseUsabilityType> getUsabilityTypes();
	List<DatabaseUsabilityType> getUsabilityTypesForCurrentUser();

	DatabaseValueType getValueType(String name);
	DatabaseValueType addValueType(DatabaseValueType valueType);

	List<DatabaseUnit> getUnits();

	List<String> getParameterNames();

	/**
	 * Returns all categories.
	 */
	List<DatabaseCategory> getCategories();

	DatabaseDefinition getDefinition(String nominalParameter);
	List<DatabaseDefinition> getDefinitions();

	/**
	 * Deprecated; the non-deprecated createDefinition takes name, unit and index lists the same
	 * way but passes other attributes through a properties map.
	 */
	@Deprecated
	DatabaseDefinition addDefinition(String name, String code, String description, DatabaseUnit unit,
			ISymbol symbol, List<DatabaseIndexList> indexLists, String note, DatabaseCategory category,
			String comment);

	DatabaseDefinition createDefinition(String name, DatabaseUnit unit,
			List<DatabaseIndexList> indexLists, Map<String, Object> properties);

	/**
	 * Deprecated counterpart of the map-based updateDefinition below.
	 */
	@Deprecated
	void updateDefinition(DatabaseDefinition definition, String name, String alias, String description,
			String comment, DatabaseCategory category, DatabaseUnit unit, ISymbol symbol,
			List<DatabaseIndexList> indexLists);

	void updateDefinition(DatabaseDefinition definition, String name, DatabaseUnit unit,
			List<DatabaseIndexList> indexLists, Map<String, Object> properties);

	boolean isDefinitionUnique(String name);

	DatabaseTag createTag(String name);
	Set<DatabaseTag> getAllTags();
	/**
	 * The ClosableIterator result is meant to be closed after use, as InstanceSearchListModel does
	 * with iterateInstances.
	 */
	ClosableIterator<DatabaseTag> getTags(Set<DatabaseTag> tags);

	DatabaseUnit createUnit(String name);

	DatabaseCategory createCategory(String name, String description);
	
	DatabaseInstance getInstance(int id);
	DatabaseInstance getInstance(GUID guid);

	/**
	 * Takes a GUID, the same key type getInstance(GUID) looks instances up by.
	 */
	DatabaseInstance createInstance(DatabaseDefinition definition, GUID guid, List<DatabaseTag> tags,
			DatabaseUser user);

	void updateInstance(DatabaseInstance instance, List<DatabaseTag> tags, DatabaseUser user);

	List<DatabaseInstance> getInstances(DatabaseDefinition definition);

	/**
	 * Search for instances matching the search terms.
	 * 
	 * @param exactMatch If true the search terms are matched exactly, otherwise we do a wildcard search on each search term.
	 * @return List of all instances matching the search terms.
	 */
	List<DatabaseInstance> getInstances(DatabaseDefinition nominalParameter, List<String> searchTerms,
			boolean exactMatch);

	/**
	 * Entries are addressed by an instance plus an array of indexes, the same pair createEntryFor
	 * takes to make a new one.
	 */
	DatabaseEntry getEntry(DatabaseInstance instance, DatabaseIndex[] multiIndexes);

	/**
	 * Update an entry for an instance.
	 */
	void updateEntry(DatabaseEntry databaseEntry, IDistribution distribution,
			Map<DatabaseValueType, DatabaseValue> values);

	/**
	 * Update the distribution of the given entry.
	 */
	void updateEntry(DatabaseEntry entry, DatabaseDistribution distribution,
			Map<DatabaseValueType, DatabaseValue> values);

	DatabaseIndexList getIndexList(String indexProperties);

	/**
	 * dependency is another DatabaseIndexList, the type InstanceSearchCriteria.dependencies uses
	 * to filter instances.
	 */
	DatabaseIndexList addIndexList(String name, DatabaseIndexList.IndexListType type, DatabaseIndexList dependency,
			String description, List<DatabaseIndex> indexes);

	List<DatabaseIndexList> getIndexLists();

	void updateIndexList(DatabaseIndexList indexList, List<DatabaseIndex> indexes);

	boolean isIndexListUnique(String indexProperties);

	DatabaseIndex addIndex(DatabaseIndexList indexList, String name);

	DatabaseIndex createIndex(String name);

	/**
	 * These validators return a JGoodies ValidationResult that collects messages instead of
	 * throwing, so callers inspect it for errors.
	 */
	ValidationResult validateName(String name);

	ValidationResult validateDefinitionName(String defName);

	ValidationResult validateIndexListName(String name);

	/**
	 * Iterates over the entries of the given instance.
	 */
	ClosableIterator<List<DatabaseEntry>> iterateEntries(DatabaseInstance instance);

	/**
	 * InstanceSearchListModel reads at most criteria.getMaxHits() items from this iterator, stops
	 * early when its task is aborted, and closes it in a finally block.
	 */
	ClosableIterator<DatabaseInstance> iterateInstances(InstanceSearchCriteria criteria);

	ClosableIterator<DatabaseHistory> iterateHistory();

	ClosableIterator<DatabaseReview> iterateReviews(DatabaseInstance instance);

	IDistribution createDistribution(DatabaseEntry entry);

	/**
	 * Produces a map keyed by DatabaseValueType, the same shape both updateEntry overloads accept.
	 */
	Map<DatabaseValueType, DatabaseValue> getDistributionValues(DatabaseDistribution dist,
			IDistribution sample);

	DatabaseDistribution getDistribution(IDistribution sample);

	DatabaseDistribution getDistribution(String uniformName, int i);

	DatabaseUser getCurrentUser();
	DatabaseRole getCurrentRole();
	DatabaseRole getRole(int id);
	DatabaseRole getRole(DatabaseUser user);
	
	List<DatabaseUser> getUsers(DatabaseRole role);

	/**
	 * create a new entry for this instance with the given index
	 * combination
	 */
	DatabaseEntry createEntryFor(DatabaseInstance instance, DatabaseIndex[] multiIndexes);

	DatabaseUnit getUnit(String unitName);

	DatabaseCategory getCategory(String categoryName);

	DatabaseTag getTag(String tagName);

	Set<String> getTagNames();

	DatabaseTag[] getTags(String[] tags);

	DatabaseReference getReference(String controller);

	DatabaseReference createReference(String target, String name);

	void deleteReference(DatabaseReference reference);

	List<DatabaseReference> getReferences();

	/**
	 * Retrieves the references for the given ids.
	 */
	List<DatabaseReference> getReferences(List<Integer> ids);

	/**
	 * References, comments and property values can be attached to any AbstractDatabaseObject.
	 */
	void setReferences(AbstractDatabaseObject object, List<DatabaseReference> references);

	DatabaseComment addComment(AbstractDatabaseObject object, String message);

	void updateComment(DatabaseComment comment,
			String message);

	void removeComment(AbstractDatabaseObject object, DatabaseComment comment);

	/**
	 * Retrieves all comments from the given ids.
	 */
	List<DatabaseComment> getComments(List<Integer> ids);

	DatabasePropertyValue createPropertyValue(DatabasePropertyType propertyType, Object value);
	/**
	 * Set the given property values.
	 */
	void setPropertyValues(AbstractDatabaseObject propertyObject,
			Collection<DatabasePropertyValue> propertyValues);

	/**
	 * Retrieves all attachments from the database with the given ids.
	 */
	List<DatabaseAttachment> getAttachments(List<Integer> ids);
	
	/**
	 * InstanceSearchListModel registers here and reads each event's getType and getNewValue to
	 * refresh one row or rerun its last search.
	 */
	void addDatabaseListener(DatabaseListener l);
	void removeDatabaseListener(DatabaseListener l);

	void addProgressListener(IProgressListener progressListener);

	DatabaseReview getCurrentReview(DatabaseInstance instance);

	EEditPermission getPermissions(AbstractDatabaseObject object);

	/**
	 * The returned type runs iterateInstances in a background SwingWorker task and adds the
	 * results as it publishes them.
	 */
	InstanceSearchListModel getInstanceSearchResults();

	ReviewSearchListModel getReviewSearchResults();

	EntrySearchTableModel getEntrySearchResults();

}

/*
 * Keeps an in-memory model of a database: project-scoped content (definitions, references, index
 * lists, tags, units, categories, reviewers, property types) and shared lookup data
 * (distributions, value types, usability types). Where lookup by name is needed, a list is paired
 * with a sorted name map, and the mutators update both together. Changes to definitions and
 * references, and project clears, are announced as DatabaseEvents to registered listeners on the
 * Swing event thread unless the model is silent. A separate property-change channel reports when
 * any search is running. The class also validates names, converts between IDistribution objects
 * and stored distributions, and decides edit permissions.
 */
package se.belbezo.newdb.domain;

import com.jgoodies.validation.ValidationResult;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.gui.view.values.EntrySearchTableModel;
import se.belbezo.newdb.util.DatabaseUtil;

public abstract class AbstractDatabaseModel implements IDatabaseModel
{
	/** Property for when database is changing state from searching or not searching. */
	public static final String PROPERTY_SEARCHING_DATABASE = "searching";

	/**
	 * Receives the monitors registered through addProgressListener and removeProgressListener.
	 */
	IProgressSupport progressSupport = new DefaultProgressSupport();

	/**
	 * In this class it carries only the PROPERTY_SEARCHING_DATABASE change fired by searchStarted
	 * and searchEnded.
	 */
	PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);

	/**
	 * Counter that increases for each database search started, default 0. Change
	 * events are sent when the counter switch between 1 and 0.
	 */
	int searchCounter;

	protected final List<DatabaseProject> projects;

	protected final List<DatabaseDefinition> definitions;

	/**
	 * Mirrors definitions, keyed by name. addDefinition and removeDefinition keep the two in step;
	 * with duplicate names the map holds only the latest one added.
	 */
	private final Map<String, DatabaseDefinition> definitionsByName;

	protected final List<DatabaseReference> references;

	private final List<DatabaseValueType> valueTypes;

	private final Map<String, DatabasePropertyType> propertyTypes;

	private final List<DatabaseIndexList> indexLists;

	private final Map<String, DatabaseIndexList> indexListsByName;

	/**
	 * Ordered by name. A tag whose name compares equal to one already in the set is not added
	 * here, although addTag still replaces the entry in tagsByName.
	 */
	private final Set<DatabaseTag> tags;

	private final List<DatabaseUsabilityType> usabilityTypes;

	private final List<DatabaseDistribution> distributions;

	private final List<DatabaseUnit> units;

	private final Map<String, DatabaseUnit> unitsByName;

	private final List<DatabaseCategory> categories;

	private final Map<String, DatabaseCategory> categoryByName;

	private final Map<String, DatabaseTag> tagsByName;

	/**
	 * Kept in step with references; updateReference re-keys the entry when a reference is renamed.
	 */
	protected final Map<String, DatabaseReference> referencesByName;
		
	protected final DefaultListModel<DatabaseEntry> entrySearchListModel = new DefaultListModel<DatabaseEntry>();

	List<DatabaseUser> reviewers;

	/**
	 * Created on the first addDatabaseListener call; while it is null, fireDatabaseEvent does
	 * nothing.
	 */
	private List<DatabaseListener> listeners;

	DatabaseProject currentProject;

	DatabaseUser currentUser = null;

	/**
	 * While true, fireDatabaseEvent drops events outright; they are not queued for later.
	 */
	private boolean silent;

	private InstanceSearchListModel instancesSearchResults;

	private ReviewSearchListModel reviewSearchResults;

	private EntrySearchTableModel entrySearchResults;

	public AbstractDatabaseModel()
	{
		projects = new ArrayList<DatabaseProject>();
		definitions = new ArrayList<DatabaseDefinition>();
		references = new ArrayList<DatabaseReference>();
		indexLists = new ArrayList<DatabaseIndexList>();
		// A TreeSet with a name comparator, so getAllTags iterates tags alphabetically by name.
		tags = new TreeSet<DatabaseTag>(DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
		valueTypes = new ArrayList<DatabaseValueType>();
		propertyTypes = new HashMap<String, DatabasePropertyType>();
		usabilityTypes = new ArrayList<DatabaseUsabilityType>();
		units = new ArrayList<DatabaseUnit>();
		categories = new ArrayList<DatabaseCategory>();
		categoryByName = new HashMap<String, DatabaseCategory>();
		distributions = new ArrayList<DatabaseDistribution>();
		reviewers = new ArrayList<DatabaseUser>();

		definitionsByName = new TreeMap<String, DatabaseDefinition>();
		indexListsByName = new TreeMap<String, DatabaseIndexList>();
		tagsByName = new TreeMap<String, DatabaseTag>();
		unitsByName = new TreeMap<String, DatabaseUnit>();
		referencesByName = new TreeMap<String, DatabaseReference>();
	}

	public boolean isSilent()
	{
		return silent;
	}

	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	@Override
	public void disconnect()
	{
	}

	/**
	 * Empties only the project-scoped collections. Projects, distributions, value types and
	 * usability types survive; clear() handles the last three.
	 */
	public void clearCurrentProject()
	{
		definitions.clear();
		definitionsByName.clear();
		indexLists.clear();
		indexListsByName.clear();
		tags.clear();
		tagsByName.clear();
		units.clear();
		unitsByName.clear();
		categories.clear();
		categoryByName.clear();
		reviewers.clear();
		propertyTypes.clear();
		references.clear();
		referencesByName.clear();

		// Sends a type 150 event with index -1 and no objects, so listeners can reset everything
		// they show.
		fireDatabaseEvent(150, -1, null, null);
	}

	/**
	 * Fires no event, unlike clearCurrentProject.
	 */
	public void clear()
	{
		distributions.clear();
		valueTypes.clear();
		usabilityTypes.clear();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(String propertyName,
	        PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Returns a copy under the model's lock; most other getters return the live collection.
	 */
	@Override
	public synchronized List<DatabaseProject> getProjects()
	{
		return new ArrayList<DatabaseProject>(projects);
	}

	public List<DatabaseUser> getReviewersForCurrentProject()
	{
		return reviewers;
	}

	public void addReviewerForCurrentProject(DatabaseUser user)
	{
		reviewers.add(user);
	}

	@Override
	public List<DatabaseValueType> getValueTypes()
	{
		return valueTypes;
	}

	/**
	 * The event index comes from indexOf, which gives the first equal element; for a new
	 * definition that is the last slot.
	 */
	public void addDefinition(DatabaseDefinition definition)
	{
		definitions.add(definition);
		definitionsByName.put(definition.getName(), definition);
		fireDatabaseEvent(0, definitions
				.indexOf(definition), null, definition);
	}

	/**
	 * Index and name key are read before the list removal, so the event reports the former
	 * position; after removal indexOf would give -1. Instances are removed first through
	 * removeInstance, which does nothing in this class.
	 */
	public void removeDefinition(DatabaseDefinition definition)
	{
		for (DatabaseInstance instance : getInstances(definition))
		{
			removeInstance(instance);
		}
		int index;
		index = definitions.indexOf(definition);
		definitionsByName.remove(definition.getName());
		definitions.remove(definition);

		fireDatabaseEvent(101, index, definition,
				null);
	}

	@Override
	public DatabaseDefinition getDefinition(String name)
	{
		return definitionsByName.get(name);
	}

	@Override
	public List<DatabaseDefinition> getDefinitions()
	{
		return definitions;
	}

	public int getIndex(DatabaseDefinition definition)
	{
		return definitions.indexOf(definition);
	}

	/**
	 * The new reference is last in the list, so its index is size() - 1.
	 */
	public void addReference(DatabaseReference definition)
	{
		references.add(definition);
		referencesByName.put(definition.getName(), definition);
		fireDatabaseEvent(1000, references
				.size() - 1, null, definition);
	}

	/**
	 * The old name key is removed before the rename; otherwise the map would keep a stale key
	 * still pointing at this reference.
	 */
	public void updateReference(DatabaseReference definition, String name,
			String description)
	{
		referencesByName.remove(definition.getName());
		definition.setName(name);
		definition.setDescription(description);
		referencesByName.put(name, definition);
		fireDatabaseEvent(1001, references
				.indexOf(definition), null, definition);
	}

	public void removeReference(DatabaseReference definition)
	{
		int index = references.indexOf(definition);
		references.remove(definition);
		referencesByName.remove(definition.getName());
		fireDatabaseEvent(1002, index, definition,
				null);
	}

	@Override
	public List<DatabaseReference> getReferences()
	{
		return references;
	}

	@Override
	public DatabaseReference getReference(String name)
	{
		return referencesByName.get(name);
	}

	/**
	 * No event is fired for index lists.
	 */
	public void addIndexList(DatabaseIndexList list)
	{
		indexLists.add(list);
		indexListsByName.put(list.getName(), list);
	}

	@Override
	public DatabaseIndexList getIndexList(String name)
	{
		return indexListsByName.get(name);
	}

	/**
	 * Linear scan by name; a null name matches nothing and yields null.
	 */
	@Override
	public DatabaseValueType getValueType(String name)
	{
		for (DatabaseValueType type : valueTypes)
		{
			if (type.getName().equals(name))
				return type;
		}
		return null;
	}

	/**
	 * Deduplicates by name: if a type named "X" exists, that existing object is returned and the
	 * argument is discarded, so callers must use the return value.
	 */
	@Override
	public DatabaseValueType addValueType(DatabaseValueType valueType)
	{
		DatabaseValueType type = getValueType(valueType.getName());
		if (type == null)
		{
			valueTypes.add(valueType);
			type = valueType;
		}

		return type;
	}

	/**
	 * No deduplication here, unlike addValueType and addUsabilityType.
	 */
	public DatabaseDistribution addDistribution(DatabaseDistribution dist)
	{
		distributions.add(dist);
		return dist;
	}

	@Override
	public List<DatabaseUsabilityType> getUsabilityTypes()
	{
		return usabilityTypes;
	}

	/**
	 * Returns the same full list as getUsabilityTypes, with no per-user filtering.
	 */
	@Override
	public List<DatabaseUsabilityType> getUsabilityTypesForCurrentUser()
	{
		return usabilityTypes;
	}

	public DatabaseUsabilityType getUsabilityType(int typeNo)
	{
		for (DatabaseUsabilityType type : usabilityTypes)
		{
			if (type.getId() == typeNo)
				return type;
		}
		return null;
	}

	/**
	 * Deduplicates by id and returns whichever object is stored for that id.
	 */
	public DatabaseUsabilityType addUsabilityType(
			DatabaseUsabilityType usabilityType)
	{
		DatabaseUsabilityType type = getUsabilityType(usabilityType.getId());
		if (type == null)
		{
			usabilityTypes.add(usabilityType);
			type = usabilityType;
		}

		return type;
	}

	@Override
	public List<DatabaseUnit> getUnits()
	{
		return units;
	}

	@Override
	public List<DatabaseCategory> getCategories()
	{
		return categories;
	}

	/**
	 * Names come out in the order of the definitions list.
	 */
	@Override
	public List<String> getParameterNames()
	{
		List<String> names = new ArrayList<String>();
		for (DatabaseDefinition p : definitions)
		{
			names.add(p.getName());
		}

		return names;
	}

	/**
	 * Looks up the stored distribution by the metadata group and the version the parser reports
	 * for it; a null distribution gives null.
	 */
	@Override
	public DatabaseDistribution getDistribution(IDistribution d)
	{
		if (d != null)
		{
			FunctionDistributionMetadata metadata = d.getMetadata();
			int version = DistributionParser.getInstance().getVersion(metadata);
			String metadataName = metadata.getGroup();
			return getDistribution(metadataName, version);
		}
		return null;
	}

	/**
	 * The caller's map is mutated: argument values from d overwrite any entries with the same
	 * keys. The delegate call runs even when no stored distribution matches, with dist null.
	 */
	@Override
	public void updateEntry(DatabaseEntry entry, IDistribution d,
			Map<DatabaseValueType, DatabaseValue> values)
	{
		DatabaseDistribution dist = getDistribution(d);
		if (dist != null)
			values.putAll(getDistributionValues(dist, d));

		updateEntry(entry, dist, values);
	}

	/**
	 * Truncation bounds are matched by argument name and read from the trMin and trMax getters;
	 * every other argument is read by its symbol. Each value gets id -1 and a fresh GUID, so it is
	 * keyed as a new value.
	 */
	@Override
	public Map<DatabaseValueType, DatabaseValue> getDistributionValues(
			DatabaseDistribution dbDist, IDistribution d)
	{
		Map<DatabaseValueType, DatabaseValue> values = new HashMap<DatabaseValueType, DatabaseValue>();
		for (DatabaseDistributionArgument arg : dbDist.getArguments())
		{
			Object value;
			if (arg.getName().equals(
					AbstractDistribution.TR_MIN_METADATA.getName()))
			{
				value = d.getTrMin();
			}
			else if (arg.getName().equals(
					AbstractDistribution.TR_MAX_METADATA.getName()))
			{
				value = d.getTrMax();
			}
			else
			{
				value = d.getPar(arg.getSymbol());
				if (arg.getType() == DatabaseCollection.class)
				{
					// Collection arguments are wrapped in a database collection.
					value = new DatabaseCollection(value);
				}
			}

			DatabaseValue dbValue = new DatabaseValue(-1, arg, value, GUID
					.create());
			values.put(arg, dbValue);
		}

		return values;
	}

	/**
	 * Builds one entry for each index combination of the instance's definition, keyed by an
	 * IndexKey that wraps that index array.
	 */
	public Map<DefaultValueContainer.IndexKey, DatabaseEntry> createEntriesFor(
			DatabaseInstance instance)
	{
		Map<DefaultValueContainer.IndexKey, DatabaseEntry> entries = new HashMap<DefaultValueContainer.IndexKey, DatabaseEntry>();
		Iterator<DatabaseIndex[]> iterator = DatabaseUtil.iterateIndices(
				instance.getDefinition(), true);
		while (iterator.hasNext())
		{
			DatabaseIndex[] indices = iterator.next();
			entries.put(new DefaultValueContainer.IndexKey((Object[]) indices), createEntryFor(instance,
					indices));
		}
		return entries;
	}

	/**
	 * Returns the first distribution whose full name and version both match.
	 */
	@Override
	public DatabaseDistribution getDistribution(String fullName, int version)
	{
		for (DatabaseDistribution dist : distributions)
		{
			if (dist.getFullName().equals(fullName)
					&& dist.getVersion() == version)
				return dist;
		}
		return null;
	}

	@Override
	public List<DatabaseIndexList> getIndexLists()
	{
		return indexLists;
	}

	/**
	 * Case-sensitive scan; a null name throws NullPointerException.
	 */
	@Override
	public boolean isDefinitionUnique(String name)
	{
		for (DatabaseDefinition parameter : definitions)
		{
			if (name.equals(parameter.getName()))
				return false;
		}
		return true;
	}

	@Override
	public boolean isIndexListUnique(String name)
	{
		for (DatabaseIndexList list : indexLists)
		{
			if (name.equals(list.getName()))
				return false;
		}
		return true;
	}

	/**
	 * At most one error is added, because the loop stops at the first offending character. For
	 * example, "2abc" gets the first-letter error and "ab-c" the invalid-characters error. The
	 * emptiness test trims the name, but the character checks do not, so " a" fails on its first
	 * character.
	 */
	@Override
	public ValidationResult validateName(String name)
	{
		ValidationResult result = new ValidationResult();
		if (name.trim().length() == 0)
		{
			result.addError(BelbezoLibMessages
					.getString("AbstractDatabaseModel.NameEmptyErrorMessage"));
		}
		else
		{
			for (int i = 0; i < name.length(); i++)
			{
				char c = name.charAt(i);
				if (i == 0)
				{
					if (!StringUtil.isEnglishLetter(c))
					{
						result
								.addError(BelbezoLibMessages
										.getString("AbstractDatabaseModel.WrongFirstLetterErrorMessage"));
						break;
					}
				}
				else
				{
					if (!(StringUtil.isEnglishLetter(c) || StringUtil
							.isNumber(c))
							&& c != '_')
					{
						result
								.addError(BelbezoLibMessages
										.getString("AbstractDatabaseModel.InvalidCharactersErrorMessage"));
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A taken name returns only the name-taken error. Warnings are checked only when the result
	 * has no messages at all.
	 */
	@Override
	public ValidationResult validateDefinitionName(String name)
	{
		ValidationResult result = null;
		if (!isDefinitionUnique(name))
		{
			result = new ValidationResult();
			result.addError(BelbezoLibMessages
					.getString("AbstractDatabaseModel.NameTakenErrorMessage"));
		}
		else
		{
			result = validateName(name);
		}

		if (result.isEmpty())
		{
			// Words are split on '_'. A name such as "a__b" produces an empty word, which the
			// length checks below guard against.
			String[] words = name.split("_");

			// Check for similar name first
			for (DatabaseDefinition def : definitions)
			{
				String defName = def.getName();
				int index = defName.indexOf('_');
				String firstWord = index == -1 ? defName : defName.substring(0,
						index);
				// Warns when a first word differs only in case from an existing first word. For
				// example, existing "Flow_rate" and new "flow_x" give a warning quoting "Flow".
				// The loop stops after the first match.
				if (!words[0].equals(firstWord)
						&& firstWord.toLowerCase().equals(
								words[0].toLowerCase()))
				{
					result.addWarning(String.format(BelbezoLibMessages
							.getString("AbstractDatabaseModel.SimilarParameterWarningMessage"),
							firstWord));
					break;
				}
			}

			for (int i = 0; i < words.length; i++)
			{

				// One warning can be added per word. "ABC" (all upper case, longer than two
				// letters) triggers the first branch; "ab_Cd" triggers the second, because "Cd" is
				// only two letters but is a later word starting upper case.
				if (words[i].length() > 2
						&& words[i].equals(words[i].toUpperCase()))
				{
					result
							.addWarning(BelbezoLibMessages
									.getString("AbstractDatabaseModel.UpperCaseWarningMessage"));
				}
				else if (i > 0 && words[i].length() > 0
						&& Character.isUpperCase(words[i].charAt(0)))
				{
					result
							.addWarning(BelbezoLibMessages
									.getString("AbstractDatabaseModel.UpperCaseSecondWordWarningMessage"));
				}
			}
		}
		return result;
	}

	/**
	 * Uses the opposite convention to definition names: every word should start upper case. "abc"
	 * gets the lower-case warning, "ABC" the upper-case warning, and "Abc" no warning.
	 */
	@Override
	public ValidationResult validateIndexListName(String name)
	{
		ValidationResult result = null;
		if (!isIndexListUnique(name))
		{
			result = new ValidationResult();
			result.addError(BelbezoLibMessages
					.getString("AbstractDatabaseModel.NameTakenErrorMessage"));
		}
		else
		{
			result = validateName(name);
		}

		if (result.isEmpty())
		{
			String[] words = name.split("_");
			for (String word : words)
			{
				if (word.length() > 0 && !Character.isUpperCase(word.charAt(0)))
				{
					result
							.addWarning(BelbezoLibMessages
									.getString("AbstractDatabaseModel.LowerCaseSecondWordWarningMessage"));
				}
				else if (word.length() > 2 && word.equals(word.toUpperCase()))
				{
					result
							.addWarning(BelbezoLibMessages
									.getString("AbstractDatabaseModel.UpperCaseWarningMessage"));
				}
			}
		}
		return result;
	}

	@Override
	public Set<DatabaseTag> getAllTags()
	{
		return tags;
	}

	/**
	 * The event is built once and shared by all listeners. The listener list is copied before the
	 * loop, so a listener may add or remove listeners during its callback without a
	 * ConcurrentModificationException.
	 */
	protected void fireDatabaseEvent(final int type, final int index,
			final AbstractDatabaseObject old,
			final AbstractDatabaseObject object)
	{
		if (listeners != null && !silent)
		{
			final DatabaseEvent event = new DatabaseEvent(type, index, old,
					object);
			if (EventQueue.isDispatchThread())
			{
				List<DatabaseListener> listeners = new ArrayList<DatabaseListener>(this.listeners);
				for (DatabaseListener listener : listeners)
				{
					listener.databaseChanged(event);
				}
			}
			else
			{
				// Off the event thread, delivery is deferred. The copy is taken when the task
				// runs, so listeners registered in the meantime also receive the event.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						List<DatabaseListener> listeners = new ArrayList<DatabaseListener>(AbstractDatabaseModel.this.listeners);
						for (DatabaseListener listener : listeners)
						{
							listener.databaseChanged(event);
						}
					}
				});
			}
		}
	}

	@Override
	public void addDatabaseListener(DatabaseListener databaseHandler)
	{
		if (listeners == null)
			listeners = new ArrayList<DatabaseListener>();
		listeners.add(databaseHandler);
	}

	@Override
	public void removeDatabaseListener(DatabaseListener databaseHandler)
	{
		if (listeners != null)
			listeners.remove(databaseHandler);
	}

	@Override
	public void addProgressListener(IProgressListener monitor)
	{
		progressSupport.addProgressListener(monitor);
	}

	public void removeProgressListener(IProgressListener monitor)
	{
		progressSupport.removeProgressListener(monitor);
	}

	/**
	 * Reads the stored username and password preferences and passes them to the two-argument
	 * login.
	 */
	@Override
	public boolean login()
	{
		return login(Resources.getStringPreference("db.username"),
				Resources.getStringPreference("db.password"));
	}

	@Override
	public DatabaseUser getCurrentUser()
	{
		return currentUser;
	}

	@Override
	public DatabaseProject getCurrentProject()
	{
		return currentProject;
	}

	@Override
	public DatabaseRole getCurrentRole()
	{
		return getRole(getCurrentUser());
	}

	/**
	 * Returns null in this class, so getCurrentRole returns null unless this method is overridden.
	 */
	@Override
	public DatabaseRole getRole(DatabaseUser user)
	{
		return null;
	}

	/**
	 * Rebuilds an IDistribution from a stored entry. Argument symbols are passed to the parser,
	 * and each argument's stored value is then set by symbol. A parse failure prints its stack
	 * trace and returns null, as does an entry without a distribution.
	 */
	@Override
	public IDistribution createDistribution(DatabaseEntry entry)
	{
		DatabaseDistribution distribution = entry.getDistribution();
		if (distribution != null)
		{
			List<DatabaseDistributionArgument> args = distribution
					.getArguments();
			// String arrays hash by identity, so every pair is kept, even with repeated symbols.
			Set<String[]> argNames = new HashSet<String[]>();
			for (int i = 0; i < args.size(); i++)
				argNames.add(new String[] { args.get(i).getSymbol(), null });
			try
			{
				IDistribution dist = DistributionParser.getInstance()
						.createDistribution(distribution.getSymbol(), argNames);
				for (int i = 0; i < args.size(); i++)
				{
					String symbol = args.get(i).getSymbol();
					Object value = entry.getObject(args.get(i));
					dist.setPar(value, symbol);

					// Truncation arguments must hold Double values; a null value means unbounded,
					// giving negative or positive infinity.
					if (symbol.equals(AbstractDistribution.TR_MIN_METADATA
							.getKey()))
					{
						dist
								.setTrMin(value != null ? ((Double) value)
										.doubleValue() : Double.NEGATIVE_INFINITY);
					}

					if (symbol.equals(AbstractDistribution.TR_MAX_METADATA
							.getKey()))
					{
						dist
								.setTrMax(value != null ? ((Double) value)
										.doubleValue() : Double.POSITIVE_INFINITY);
					}
				}
				return dist;
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public DatabaseUnit getUnit(String unitText)
	{
		return unitsByName.get(unitText);
	}

	@Override
	public DatabaseCategory getCategory(String catText)
	{
		return categoryByName.get(catText);
	}

	public void addUnit(DatabaseUnit unit)
	{
		units.add(unit);
		unitsByName.put(unit.getName(), unit);
	}

	public void addCategory(DatabaseCategory cat)
	{
		categories.add(cat);
		categoryByName.put(cat.getName(), cat);
	}

	@Override
	public DatabaseTag getTag(String name)
	{
		return tagsByName.get(name);
	}

	public void addTag(DatabaseTag tag)
	{
		tags.add(tag);
		tagsByName.put(tag.getName(), tag);
	}

	/**
	 * Returns a live key view of tagsByName, sorted by name, that reflects later additions.
	 */
	@Override
	public Set<String> getTagNames()
	{
		return tagsByName.keySet();
	}

	/**
	 * Unknown names leave null slots, so the result always has the same length as tagNames.
	 */
	@Override
	public DatabaseTag[] getTags(String[] tagNames)
	{
		DatabaseTag[] tags = new DatabaseTag[tagNames.length];
		for (int i = 0; i < tagNames.length; i++)
		{
			tags[i] = getTag(tagNames[i]);
		}
		return tags;
	}

	public List<DatabaseComment> getComments()
	{
		return Collections.emptyList();
	}

	/**
	 * A null tag list is replaced by an empty one, and each new instance gets a fresh GUID.
	 */
	public DatabaseInstance addInstance(DatabaseDefinition definition,
			List<DatabaseTag> tags, DatabaseUser owner)
	{
		if (tags == null)
			tags = Collections.emptyList();
		return createInstance(definition, GUID.create(), tags, owner);
	}

	public void removeInstance(DatabaseInstance instance)
	{
	}

	/**
	 * Packs the descriptive fields into a property map through DatabaseUtil and passes it to the
	 * property-based createDefinition.
	 */
	@Deprecated
	@Override
	public DatabaseDefinition addDefinition(String name, String fullName,
			String description, DatabaseUnit unit, ISymbol symbol,
			List<DatabaseIndexList> dependencies, String author,
			DatabaseCategory category, String reference)
	{
		return createDefinition(name, unit, dependencies,
				DatabaseUtil.getProperties(fullName, description, author,
						category, reference, symbol));
	}

	@Override
	public void updateDefinition(DatabaseDefinition definition, String name,
			String fullName, String description, String author,
			DatabaseCategory category, DatabaseUnit unit, ISymbol symbol,
			List<DatabaseIndexList> dependencies)
	{
		// Passes null as the reference field when building the property map.
		updateDefinition(definition, name, unit, dependencies, DatabaseUtil
				.getProperties(fullName, description, author, category, null,
						symbol));
	}

	/**
	 * Objects other than instances and entries depend only on the current role id: 3 gives OPEN
	 * and anything else LOCKED. Entries take the usability type of their owning instance.
	 * Usability id 2 gives COMMENTS_ONLY, ids 3 to 5 give LOCKED, and any other id gives OPEN.
	 */
	@Override
	public EEditPermission getPermissions(AbstractDatabaseObject object)
	{
		if (!(object instanceof DatabaseInstance)
				&& !(object instanceof DatabaseEntry))
		{
			if (getCurrentRole().getId() == 3)
				return EEditPermission.OPEN;
			else
				return EEditPermission.LOCKED;
		}

		DatabaseUsabilityType usability = null;
		if (object instanceof DatabaseInstance)
		{
			usability = ((DatabaseInstance) object).getUsabilityType();
		}
		else
		{
			usability = ((DatabaseEntry) object).getInstance()
					.getUsabilityType();
		}

		switch (usability.getId())
		{
		case 2:
			return EEditPermission.COMMENTS_ONLY;
		case 3:
		case 4:
		case 5:
			return EEditPermission.LOCKED;
		default:
			return EEditPermission.OPEN;
		}
	}

	/**
	 * A type with the same name replaces the earlier one.
	 */
	public void addPropertyType(DatabasePropertyType type)
	{
		propertyTypes.put(type.getName(), type);
	}

	public void setPropertyValues(AbstractDatabaseObject object,
			Map<String, DatabasePropertyValue> values)
	{
		// A null map is ignored; otherwise only the map's values are passed on.
		if (values != null)
			setPropertyValues(object, values.values());
	}

	@Override
	public DatabasePropertyType getPropertyType(String name)
	{
		return propertyTypes.get(name);
	}

	/**
	 * Only the 0 to 1 transition fires. With two overlapping searches, the sequence start, start,
	 * end, end fires true once and false once. Synchronization keeps the counter consistent across
	 * threads.
	 */
	public synchronized void searchStarted()
	{
		searchCounter++;
		if (searchCounter == 1)
			changeSupport.firePropertyChange(PROPERTY_SEARCHING_DATABASE, false, true);
	}

	public synchronized void searchEnded()
	{
		searchCounter--;
		if (searchCounter == 0)
			changeSupport.firePropertyChange(PROPERTY_SEARCHING_DATABASE, true, false);
    }
	
	public synchronized boolean isSearching()
	{
		return searchCounter > 0;
	}

	/**
	 * Created lazily on the first call and reused afterwards; the same holds for the two search
	 * result getters below.
	 */
	@Override
	public InstanceSearchListModel getInstanceSearchResults()
	{
		if (instancesSearchResults == null)
			instancesSearchResults = new InstanceSearchListModel(this);
		return instancesSearchResults;
	}

	@Override
	public ReviewSearchListModel getReviewSearchResults()
	{
		if (reviewSearchResults == null)
			reviewSearchResults = new ReviewSearchListModel(this);
		return reviewSearchResults;
	}

	@Override
	public EntrySearchTableModel getEntrySearchResults()
	{
		if (entrySearchResults == null)
			entrySearchResults = new EntrySearchTableModel(this);
		return entrySearchResults;
	}
}

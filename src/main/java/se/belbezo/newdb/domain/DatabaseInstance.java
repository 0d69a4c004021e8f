/*
 * Describes one value set of a definition: its tags, a GUID, an owner and a usability state. The
 * definition is fixed, while the rest can be replaced. The PropertyInfo constants give keys for
 * reading these fields as properties.
 */
package se.belbezo.newdb.domain;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.math.common.PropertyInfo;

/**
 * One set of values of a definition, told apart from the other sets by its tags.
 */
@SuppressWarnings("serial")
public class DatabaseInstance extends AbstractDatabaseObject {

	/**
	 * A raw PropertyInfo is used because List<DatabaseTag>.class cannot be written; the unchecked
	 * conversion is suppressed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final PropertyInfo<List<DatabaseTag>> TAGS = new PropertyInfo("Tags", "Tags", List.class, "Tags of the value set");

	public static final PropertyInfo<String> DBGUID = new PropertyInfo<String>("DBGUID", "DBGUID", String.class, "Database identifier of the value set");

	public static final PropertyInfo<DatabaseUser> OWNER = new PropertyInfo<DatabaseUser>("owner", "Owner", DatabaseUser.class, "Owner of the value set");

	private final DatabaseDefinition definition;

	private List<DatabaseTag> tags;

	private GUID guid;

	private DatabaseUser owner;

	private DatabaseUsabilityType usabilityType;

	/**
	 * A new instance not stored yet (id -1), without definition.
	 */
	public DatabaseInstance() {
		// Starts with a mutable empty tag list, so tags can be added before storing; GUID, owner
		// and usability state stay null.
		this(-1, null, new ArrayList<DatabaseTag>());
	}

	public DatabaseInstance(int id, DatabaseDefinition definition, List<DatabaseTag> tags) {
		super(id);
		this.definition = definition;
		this.tags = tags;
	}

	/**
	 * Delegates the required fields to the short constructor, then sets the three optional ones,
	 * which callers may pass as null.
	 */
	public DatabaseInstance(int id, DatabaseDefinition definition, List<DatabaseTag> tags, GUID guid, DatabaseUser owner,
			DatabaseUsabilityType usabilityType) {
		this(id, definition, tags);
		this.guid = guid;
		this.owner = owner;
		this.usabilityType = usabilityType;
	}

	public DatabaseDefinition getDefinition() {
		return definition;
	}

	/**
	 * Without a definition, a new empty list is returned instead of null.
	 */
	public List<DatabaseIndexList> getDependencies() {
		return definition != null ? definition.getIndexLists() : new ArrayList<DatabaseIndexList>();
	}

	public List<DatabaseTag> getTags() {
		return tags;
	}

	public void setTags(List<DatabaseTag> tags) {
		this.tags = tags;
	}

	public GUID getGuid() {
		return guid;
	}

	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	public DatabaseUser getOwner() {
		return owner;
	}

	public void setOwner(DatabaseUser owner) {
		this.owner = owner;
	}

	public DatabaseUsabilityType getUsabilityType() {
		return usabilityType;
	}

	public void setUsabilityType(DatabaseUsabilityType usabilityType) {
		this.usabilityType = usabilityType;
	}

	@Override
	public String toString() {
		// For a definition named "Dose" with tags [a, b] this gives "Dose [a, b]"; without a
		// definition it gives " [a, b]".
		return (definition != null ? definition.getName() : "") + " " + tags;
	}
}

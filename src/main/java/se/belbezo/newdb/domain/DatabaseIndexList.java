package se.belbezo.newdb.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of indices that definitions depend on. A SUBSET list takes its indices from its
 * parent list; a MAPPED list maps each of its indices to one of the parent's.
 */
@SuppressWarnings("serial")
public class DatabaseIndexList extends AbstractDatabaseObject {

	public enum IndexListType {
		NONE, SUBSET, MAPPED
	}

	private final DatabaseProject project;

	private final String name;

	private final IndexListType type;

	private final DatabaseIndexList parent;

	private final String description;

	private List<DatabaseIndex> indices;

	/**
	 * A new, empty list not stored yet (id -1).
	 */
	public DatabaseIndexList() {
		this(-1, null, null, IndexListType.NONE, null, null, new ArrayList<DatabaseIndex>());
	}

	public DatabaseIndexList(int id, DatabaseProject project, String name, IndexListType type, DatabaseIndexList parent, String description,
			List<DatabaseIndex> indices) {
		super(id);
		this.project = project;
		this.name = name;
		this.type = type;
		this.parent = parent;
		this.description = description;
		this.indices = indices;
	}

	public DatabaseProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	public IndexListType getType() {
		return type;
	}

	public DatabaseIndexList getParent() {
		return parent;
	}

	public String getDescription() {
		return description;
	}

	public List<DatabaseIndex> getIndices() {
		return indices;
	}

	public void setIndices(List<DatabaseIndex> indices) {
		this.indices = indices;
	}

	public DatabaseIndex getIndexByName(String name) {
		for (DatabaseIndex index : indices) {
			if (index.getName().equals(name))
				return index;
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}

package se.belbezo.ecolego.ui.workbench.views.relationships;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * A relation between two objects of the model shown in the relationship graph: from refers to,
 * transfers to or connects to to. The type ("Reference", "Transfer", "Connector") selects the edge
 * style. Equal when both ends and the type are.
 */
public class Relation {
	private final IDataObject from;
	private final IDataObject to;
	private final String type;

	public Relation(IDataObject from, IDataObject to, String type) {
		this.from = from;
		this.to = to;
		this.type = type;
	}

	public IDataObject getFrom() {
		return from;
	}

	public IDataObject getTo() {
		return to;
	}

	public String getType() {
		return type;
	}

	/** The id of the relation's edge in the graph. */
	public String getId() {
		return type + ":" + from.getId() + "->" + to.getId();
	}

	@Override
	public int hashCode() {
		return (31 * from.hashCode() + to.hashCode()) * 31 + type.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Relation)) {
			return false;
		}
		Relation other = (Relation) obj;
		return from.equals(other.from) && to.equals(other.to) && type.equals(other.type);
	}

	@Override
	public String toString() {
		return "";
	}
}

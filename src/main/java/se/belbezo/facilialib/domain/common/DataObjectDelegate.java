package se.belbezo.facilialib.domain.common;

/**
 * A data object that an owner forwards its data object members to. Events, validation and
 * visits name the owner as their source, so listeners see the owner.
 */
public class DataObjectDelegate extends DefaultDataObject {

	private final IDataObject owner;

	public DataObjectDelegate(IDataObject owner) {
		super((GUID) null, null, null);
		this.owner = owner;
		useOwnerAsSource();
	}

	public DataObjectDelegate(GUID guid, String name, IDataObject owner) {
		super(guid, name, null);
		this.owner = owner;
		useOwnerAsSource();
	}

	private void useOwnerAsSource() {
		if (owner != null) {
			changeSupport = new se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport(owner);
		}
	}

	public IDataObject getOwner() {
		return owner;
	}

	@Override
	protected Object getEventSource() {
		return owner != null ? owner : this;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}

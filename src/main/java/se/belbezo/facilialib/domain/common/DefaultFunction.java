/*
 * Wraps a function's metadata in a data object, so that a metadata change is sent to listeners as
 * a property change, and an update from another function copies its metadata.
 */
package se.belbezo.facilialib.domain.common;

import java.beans.PropertyVetoException;

import se.belbezo.math.common.FunctionMetadata;

/**
 * A function described by its metadata.
 */
public class DefaultFunction extends DefaultDataObject implements IFunction {

	private FunctionMetadata metadata;

	public DefaultFunction(String name, FunctionMetadata metadata) {
		super(name);
		this.metadata = metadata;
	}

	public DefaultFunction(DefaultFunction other) {
		super(other);
	}

	@Override
	public FunctionMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(FunctionMetadata metadata) {
		FunctionMetadata old = this.metadata;
		this.metadata = metadata;
		firePropertyChange("metadata", old, metadata);
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		// The base state is taken over first; the metadata is replaced only when the other object
		// is a function, and otherwise stays as it was.
		super.update(o);
		if (o instanceof IFunction) {
			setMetadata(((IFunction) o).getMetadata());
		}
	}
}

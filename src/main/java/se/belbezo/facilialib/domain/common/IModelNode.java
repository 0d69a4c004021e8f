package se.belbezo.facilialib.domain.common;

import se.belbezo.facilialib.domain.IValidateable;

/**
 * A node in the model tree: it has a parent, an identity, can be visited and validated, and is
 * told when it is added to or removed from a model.
 */
public interface IModelNode extends IValidateable, IGUIDIdentifiable {

	IModelNode getParent();

	void setParent(IModelNode parent);

	void accept(IVisitor v);

	/**
	 * Called when the node has been added to a model.
	 */
	void addNotify();

	/**
	 * Called when the node is removed from a model.
	 */
	void removeNotify();

	void notifyModified();

	long getModificationDate();
}

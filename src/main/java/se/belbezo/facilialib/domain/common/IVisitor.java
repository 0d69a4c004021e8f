package se.belbezo.facilialib.domain.common;

/**
 * Visits the nodes of a model tree.
 */
public interface IVisitor {

	void visit(IModelNode node);
}

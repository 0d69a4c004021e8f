/*
 * Marks model nodes for revalidation in one pass, as chosen by the command: ALL invalidates every
 * node visited, and INVALID invalidates only nodes whose state is not OK.
 */
package se.belbezo.ecolego.domain.model;

import com.jgoodies.validation.Severity;

import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;

/**
 * Single pass (re-)validator.
 */
public class InvalidatorVisitor implements IVisitor {
	
	private final ERevalidationCommand command;
	
	public InvalidatorVisitor( ERevalidationCommand command ) {
		this.command = command;
	}
	
	@Override
	public void visit( IModelNode node ) {
		switch ( command ) {
		case ALL:
			node.invalidate();
			break;
		case INVALID:
			if ( node.getValidationState() != Severity.OK ) {
				node.invalidate();
			}
			break;
		default:
			// Any other command value leaves the node untouched.
			break;
		}
	}

}

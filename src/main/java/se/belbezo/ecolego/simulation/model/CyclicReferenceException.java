/*
 * Builds an error message from a dependency path: a localized template filled with the path's
 * first object, followed by the ids along the path joined by arrows.
 */
package se.belbezo.ecolego.simulation.model;

import java.util.Iterator;
import java.util.Stack;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.resources.EcolegoMessages;

public class CyclicReferenceException extends Exception {

	private static String createMessage(Stack<EntryDataObject<ValueContainerEntry>> stack) {
		StringBuilder message = new StringBuilder(String.format(EcolegoMessages
				.getString("CyclicReferenceException.CyclicReferenceErrorMessage"), stack.get(0)));
		// Stack iteration runs from bottom to top, that is, from root to repeat. A path [R, A, B,
		// A] gives the ids R -> A -> B -> A.
		Iterator<EntryDataObject<ValueContainerEntry>> iterator = stack.iterator();
		while(iterator.hasNext()) {
			message.append(iterator.next().getId());
			if(iterator.hasNext()) {
				message.append(" -> ");
			}
		}
		return message.toString();
	}
	
	public CyclicReferenceException(Stack<EntryDataObject<ValueContainerEntry>> stack) {
		super(createMessage(stack));
	}


}

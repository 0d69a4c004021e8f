/*
 * Finds circular dependencies among model objects with a depth-first walk. test takes each
 * implicitly enabled entry object from the model's finder as a root, and check follows that
 * object's dependencies while keeping the current path on a stack. If an object shows up again on
 * that path, check throws CyclicReferenceException. Objects whose walk finished without a loop go
 * into a set and are skipped from then on. The finder lives in a field only while test runs, so
 * check works only when reached through test.
 */
package se.belbezo.ecolego.simulation.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;

@SuppressWarnings("unchecked")
public class AlgebraichLoopChecker {
	/**
	 * Objects whose dependencies were fully walked without a loop; check returns at once for them.
	 */
	Set<EntryDataObject<ValueContainerEntry>> clearedObjects = new HashSet<EntryDataObject<ValueContainerEntry>>();
	/**
	 * Path from the current root to the object being checked, in visiting order.
	 */
	Stack<EntryDataObject<ValueContainerEntry>> visitedObjects = new Stack<EntryDataObject<ValueContainerEntry>>();
	EntryDataObject<ValueContainerEntry> root;
	DataObjectFinder finder;
	
	public void test(DataModel model) throws CyclicReferenceException {
		finder = model.getFinder();
		try {
			for(EntryDataObject entryDataObject : model.getFinder().getEntryDataObjects().values()) {
				// Start each root with an empty path.
				visitedObjects.clear();
				// Disabled objects are not roots, but they are still checked when an enabled
				// object refers to them.
				if(entryDataObject.isImplicitlyEnabled()) {
					check(entryDataObject);
				}
			}
		} finally {
			finder = null;
		}
	}

	/**
	 * Parameters and compartments end the walk, so their own references are never followed.
	 */
	private void check(EntryDataObject dataObject) throws CyclicReferenceException {
		if(dataObject instanceof EcolegoParameter)
			return;
		if(dataObject instanceof Compartment)
			return;
		
		if(!clearedObjects.contains(dataObject)) {
			
			// The object is pushed even when it is already on the path. For A referring to B and B
			// back to A, the stack becomes [A, B, A], which gives a closed path for the message.
			boolean loopDetected = visitedObjects.contains(dataObject);
			visitedObjects.add(dataObject);
			
			if(loopDetected) {
				throw new CyclicReferenceException(visitedObjects);
			}
			
			if(dataObject instanceof GeneralVariable) {
				// Check the other object:
				GeneralVariable variable = (GeneralVariable)dataObject;
				EntryDataObject<?> ref = variable.getSelectedObject();
				if(ref != null) {
					check(ref);
				}
			} else if(finder.isConnectedInput(dataObject)) {
				// Check the output objects:
				List<EntryDataObject<?>> outputs = finder.getOutputsForInput(dataObject);
				for(EntryDataObject<?> output:outputs) {
					check(output);
				}
			} else {
				List<Equation> equations = new ArrayList<Equation>(dataObject.getSize());
				// Walks every token of every equation that getEquations returns. Only identified
				// inventory references lead to further checks.
				for(Iterator iterator = DataObjectFinder.getEquations(equations, dataObject).iterator(); iterator.hasNext();) {
					Equation equation = (Equation) iterator.next();
					for(Object token:equation.getTokens()) {
						if(token instanceof InventoryReference) {
							IDataObject inventory = ((InventoryReference)token).getInventory();
							if(!(inventory instanceof UnidentifiedInventory)) {
								check((EntryDataObject) inventory);
							}
						}
					}
				}
			}
			// The object is popped and marked cleared only after all its dependencies pass. A
			// thrown exception skips both steps, but its message has already been built from the
			// stack.
			visitedObjects.remove(dataObject);
			clearedObjects.add(dataObject);
		}
	}


}

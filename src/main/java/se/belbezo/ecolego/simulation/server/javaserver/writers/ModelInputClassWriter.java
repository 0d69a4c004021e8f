/*
 * Generates the calculate method for a model input. Its value is the sum of every output connected
 * to that input. Each term is written either as an input reference or as a call that passes the
 * input's own arguments through. No cache code is written.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.math.common.IArgumentable;

public class ModelInputClassWriter extends
		EntryDataObjectClassWriter<EntryDataObject<?>> {

	@Override
	public boolean addCache()
	{
		// Caching is always off for inputs.
		return false;
	}
	
	@Override
	public void writeMethods() {
		writeCalculateMethod();
		writeGetResultMethod();
	}

	private void writeCalculateMethod() {
		writeMethodStartForCachedObject();
		List<EntryDataObject<?>> outputs = getProject().getDataModel()
				.getFinder().getOutputsForInput(getObject());

		writeCacheEquals();
		for (Iterator<EntryDataObject<?>> i = outputs.iterator(); i
				.hasNext();) {
			InventoryReference ref = new InventoryReference(i.next());
			if (isInput(ref)) {
				print(getInput(ref));
			} else {
				print(getReference(ref));
				// For an input that supports arguments, arg0 to argN-1 are passed on, separated by
				// commas, and the call's closing parenthesis is printed after them.
				if (getObject().getSupportsArguments()) {
					IArgumentable arg= (IArgumentable) getObject();
					int nArgs = arg.getNumberOfArguments();
					for (int argIndex = 0; argIndex < nArgs; argIndex++) {
						print("arg" + argIndex);
						if (argIndex < nArgs - 1) {
							print(",");
						}
					}
					print(")");
				}
			}
			// Terms are joined with "+", so no sign follows the last one.
			if (i.hasNext()) {
				print("+");
			}
		}
		println(";");
		writeMethodEndForCachedObject();
	}

}

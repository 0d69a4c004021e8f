/*
 * Looks up a value through an IValueMapper by trying the given indices and then ever smaller
 * subsets of them, returning the first non-null result. Index arrays of length 0 to 3 are kept as
 * fields and reused across calls, so one instance must not serve overlapping calls.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import se.belbezo.ecolego.domain.EntryDataObject;

public class ScenarioCounter {
	
	/**
	 * Reusable buffers sized 0, 1, 2 and 3; longer index lists get a fresh array on each call.
	 */
	private final Object[] scalarIndices = new Object[0];
	private final Object[] vectorIndices = new Object[1];
	private final Object[] matrixIndices = new Object[2];
	private final Object[] tensorIndices = new Object[3];

	public Object getValue(IValueMapper mapper, EntryDataObject<?> edo, Object ... indices) {

		Object[] lookupIndices;
		switch (indices.length) {
		case 0:
			lookupIndices = scalarIndices;
			break;
		case 1:
			lookupIndices = vectorIndices;
			break;
		case 2:
			lookupIndices = matrixIndices;
			break;
		case 3:
			lookupIndices = tensorIndices;
			break;
		default:
			lookupIndices = new Object[indices.length];
			break;
		}
		
		
		// Try each subset of the indices; a set bit in index drops the
		// index at that position, starting with the full set
		int size = 1 << indices.length;
		for (int index = 0; index < size; index++) {
			int count = 0;
			int divider = 0;
			for (int i = 0; i < indices.length; i++) {
				// Bit i of index decides whether indices[i] is kept. For (a, b, c) the order tried
				// is (a,b,c), (b,c), (a,c), (c), (a,b), (b), (a), then ().
				int bit = (index >> divider) & 1;
				divider++;
				if (bit == 0) lookupIndices[count++] = indices[i];
			}
			Object value;
			// A subset must be passed in an array of exactly its length, so the kept values are
			// copied into the buffer of that size.
			if (count != indices.length) {
				Object[] subIndices;
				switch (count) {
				case 0:
					subIndices = scalarIndices;
					break;
				case 1:
					subIndices = vectorIndices;
					break;
				case 2:
					subIndices = matrixIndices;
					break;
				case 3:
					subIndices = tensorIndices;
					break;
				default:					
					subIndices = new Object[count];
					break;
				}
				System.arraycopy(lookupIndices, 0, subIndices, 0, count);
				value = mapper.getValue(edo, subIndices);
			} else {
				value = mapper.getValue(edo, lookupIndices);
			}
			// The first non-null value wins; the empty subset is tried last.
			if (value != null) return value;
		}
		
		return null;
	}
}

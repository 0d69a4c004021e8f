/*
 * Looks up a value from a value container through a mapper, trying ever fewer indices until a
 * lookup returns a non-empty value. Preallocated index arrays for zero to six indices are reused
 * between calls.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import java.util.Collection;
import java.util.Map;

import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;

public class DefaultCounter {

	/**
	 * These arrays are overwritten on each call, so one instance must not serve overlapping calls.
	 */
	private final Object[] scalarIndices = new Object[0];
	private final Object[] vectorIndices = new Object[1];
	private final Object[] matrixIndices = new Object[2];
	private final Object[] tensorIndices = new Object[3];
	private final Object[] fourDIndices  = new Object[4];
	private final Object[] fiveDIndices  = new Object[5];
	private final Object[] sixDIndices 	 = new Object[6];

	public Object getValue(IValueMapper mapper, IValueContainer<?, ?> edo, Object... indices) {

		Object[] lookupIndices;
		switch(indices.length) {
			case 0: lookupIndices = scalarIndices; break;
			case 1: lookupIndices = vectorIndices; break;
			case 2: lookupIndices = matrixIndices; break;
			case 3: lookupIndices = tensorIndices; break;
			case 4: lookupIndices = fourDIndices;  break;
			case 5: lookupIndices = fiveDIndices;  break;
			case 6: lookupIndices = sixDIndices;   break;
			default: lookupIndices = new Object[indices.length]; break;
		}

		// Each bit set in the mask drops the corresponding index from the lookup
		int size = 1 << indices.length;
		// With indices (a, b): i=0 looks up (a, b), i=1 drops a and looks up (b), i=2 looks up
		// (a), and i=3 looks up ().
		for(int i = 0; i < size; ++i) 	{
			int maskIndex = 0;
			int count = 0;

			for(int index = 0; index < indices.length; ++index)	{
				int mask = (i >> maskIndex) & 0x1;
				++maskIndex;

				if(mask == 0)
					lookupIndices[count++] = indices[index];
			}

			Object value;
			// When some indices were dropped, the kept ones are copied into an array whose length
			// matches the count, so the mapper sees the exact number of indices.
			if (count != indices.length) {
				Object[] ii;
				switch(count) {
				case 0: ii = scalarIndices; break;
				case 1: ii = vectorIndices; break;
				case 2: ii = matrixIndices; break;
				case 3: ii = tensorIndices; break;
				case 4: ii = fourDIndices;  break;
				case 5: ii = fiveDIndices;  break;
				case 6: ii = sixDIndices;   break;
				default: ii = new Object[count]; break;
				}
				System.arraycopy(lookupIndices, 0, ii, 0, count);
				value = mapper.getValue(edo,ii);
			}
			else
				value = mapper.getValue(edo,lookupIndices);

			// The first non-empty result wins, so the full index list takes priority over any
			// reduced one.
			if(!isEmpty(value))
				return value;
		}

		// Reached only when every subset, including the empty one, gave null or an empty value.
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isEmpty(Object o) {
		if(o == null)
			return true;
		else if(o instanceof Collection)
			return ((Collection)o).isEmpty();
		else if(o instanceof CharSequence)
			return ((CharSequence)o).length() == 0;
		else if(o instanceof Map)
			return ((Map)o).isEmpty();
		else
			return false;
	}
}

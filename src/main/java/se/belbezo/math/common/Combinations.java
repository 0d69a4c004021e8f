package se.belbezo.math.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the k-element combinations of an array in lexicographic order of positions; each
 * element is an Object[] of length k. Example: [a, b, c] with k = 2 gives [a, b], [a, c], [b, c].
 */
public class Combinations implements Enumeration<Object[]> {
	private final Object[] elements;
	private final int[] positions;
	private boolean more;

	public Combinations(final Object[] elements, final int k) {
		this.elements = elements;
		this.positions = new int[k];
		for (int i = 0; i < k; i++) {
			positions[i] = i;
		}
		more = k <= elements.length;
	}

	@Override
	public boolean hasMoreElements() {
		return more;
	}

	@Override
	public Object[] nextElement() {
		if (!more) {
			throw new NoSuchElementException();
		}
		final int k = positions.length;
		final Object[] combination = new Object[k];
		for (int i = 0; i < k; i++) {
			combination[i] = elements[positions[i]];
		}
		// advance: the rightmost position that can still move moves, those after it follow it
		int i = k - 1;
		while (i >= 0 && positions[i] == elements.length - k + i) {
			i--;
		}
		if (i < 0) {
			more = false;
		} else {
			positions[i]++;
			for (int j = i + 1; j < k; j++) {
				positions[j] = positions[j - 1] + 1;
			}
		}
		return combination;
	}
}

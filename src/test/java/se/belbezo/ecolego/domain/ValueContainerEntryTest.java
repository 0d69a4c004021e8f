package se.belbezo.ecolego.domain;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * An entry stays findable in a hash set after its GUID is created on first read.
 */
public class ValueContainerEntryTest {

	@SuppressWarnings("deprecation")
	@Test
	public void entryStaysInHashSetAfterGuidIsCreated() {
		ValueContainerEntry entry = new ValueContainerEntry();
		Set<ValueContainerEntry> set = new HashSet<ValueContainerEntry>();
		set.add(entry);

		entry.getGUID();

		assertTrue(set.contains(entry));
	}
}

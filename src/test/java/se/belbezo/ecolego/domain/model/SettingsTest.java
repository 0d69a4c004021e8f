package se.belbezo.ecolego.domain.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.GUID;

/**
 * Settings made with a stored identifier keep that identifier.
 */
public class SettingsTest {

	@Test
	public void storedIdentifierIsKept() {
		GUID stored = GUID.create();

		assertEquals(stored, new Settings(stored.toString()).getGUID());
	}
}
